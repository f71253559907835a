/*
 * Settings screen that applies the light or dark theme from preferences, hosts the settings
 * fragment and closes on the Up button. The theme is set before super.onCreate and setContentView
 * so the views are inflated with it; setting it later would leave them in the default theme.
 */
package com.ralvatec.bluenote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class SettingsActivity extends ActionBarActivity {

    public static String THEME_KEY = "app_theme";
    /**
     * Static, and reassigned to the default preferences on every onCreate.
     */
    static SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useDarkTheme = prefs.getBoolean(THEME_KEY, false);
        setTheme(useDarkTheme ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace keeps a single settings fragment in the container rather than stacking a new one
        // on each creation.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all pending Crouton messages when the screen is destroyed, so none stay queued.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();

    }
}
