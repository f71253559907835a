/*
 * Shows the about screen from activity_about and gives each tappable view its own click listener:
 * the community and project links, the licenses button, the developer link and the app logo, each
 * listener built with this activity. The action bar's up arrow is enabled, and choosing it closes
 * the screen.
 */
package com.ralvatec.bluenote;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AboutActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout communityLink = (LinearLayout)findViewById(R.id.community_link);
        communityLink.setOnClickListener(new CommunityLinkListener(this));

        LinearLayout projectLink = (LinearLayout)findViewById(R.id.jovie_link);
        projectLink.setOnClickListener(new ProjectLinkListener(this));

        Button licensesButton = (Button) findViewById(R.id.open);
        licensesButton.setOnClickListener(new LicensesClickListener(this));

        LinearLayout devLink = (LinearLayout) findViewById(R.id.dev);
        devLink.setOnClickListener(new DevLinkListener(this));

        ImageView appLogo = (ImageView) findViewById(R.id.app_logo);
        appLogo.setOnClickListener(new AppLogoListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            // finish() only ends this activity; the item is still passed to the superclass below,
            // and its return value is what gets reported.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
