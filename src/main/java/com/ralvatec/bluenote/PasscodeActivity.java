/*
 * Screen where the user types a numeric passcode, with its title chosen by the passcode extra:
 * enter_pass and remove_pass ask to enter one, and any other value asks to set one. Setting takes
 * two entries through the done menu item. When both parse to the same int, it is stored under
 * passcode in the default shared preferences and the screen closes. In enter_pass mode, neither
 * the close item nor the back button leaves the screen. Which menu item shows depends on
 * confirmMode, which this class reads but never assigns.
 */
package com.ralvatec.bluenote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PasscodeActivity extends ActionBarActivity {

    EditText passcodeEditText;
    boolean confirmMode;
    String mode;

    SharedPreferences prefs;
    private int firstPasscode;
    private boolean firstEntered;
    private TextView titleView;
    TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; app_theme true picks the dark style.
        final boolean theme = prefs.getBoolean("app_theme", false);
        int resId = theme ? R.style.AppThemeDark : R.style.AppThemeLight;
        setTheme(resId);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_passcode);
        titleView = (TextView) findViewById(R.id.passcode_textView);
        hintView =  (TextView) findViewById(R.id.repasscode_textView);
        passcodeEditText = (EditText) findViewById(R.id.passcodEditText);
        passcodeEditText.addTextChangedListener(new PasscodeTextWatcher(this));

        mode = getIntent().getStringExtra("passcode");

        if (mode != null) {
            if (mode.equals("enter_pass") || mode.equals("remove_pass"))
                titleView.setText("Enter Passcode");
            else
                titleView.setText("Set Passcode");

        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_passcode, menu);
        MenuItem doneItem = menu.findItem(R.id.action_done);
        // Done starts hidden; onPrepareOptionsMenu then shows done or close according to
        // confirmMode.
        doneItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (confirmMode) {
            menu.findItem(R.id.action_done).setVisible(true);
            menu.findItem(R.id.action_close).setVisible(false);
        } else {
            menu.findItem(R.id.action_done).setVisible(false);
            menu.findItem(R.id.action_close).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // In enter_pass mode the tap is consumed without finishing. With a null mode, the item
        // falls through to the default handling.
        if (id == R.id.action_close && mode != null) {
            if (!mode.equals("enter_pass")) {
                finish();
            }
            return true;
        }
        if (id == R.id.action_done) {
            if (!firstEntered) {
                firstEntered = true;
                // parseInt drops leading zeros, so 0012 is kept as 12. Empty text or a value
                // beyond int range throws NumberFormatException.
                firstPasscode = Integer.parseInt(passcodeEditText.getText().toString());
                passcodeEditText.setText("");
                hintView.setText("Please enter passcode again");
            } else {
                int secondPasscode = Integer.parseInt(passcodeEditText.getText().toString());
                // On a mismatch nothing changes: firstEntered stays true, so the next done
                // compares against the same first entry.
                if (firstPasscode == secondPasscode) {
                    Toast.makeText(PasscodeActivity.this, "Passcode match", Toast.LENGTH_SHORT).show();
                    // apply saves in the background; finish does not wait for it.
                    prefs.edit().putInt("passcode", secondPasscode).apply();
                    finish();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no mode extra, back behaves normally.
        if (mode != null) {
            // while a passcode must be entered, back does nothing
            if (!mode.equals("enter_pass")) {
                finish();
            }
            return;
        }
        super.onBackPressed();
    }

}
