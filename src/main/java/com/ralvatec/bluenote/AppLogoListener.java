package com.ralvatec.bluenote;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page from its logo.
 */
class AppLogoListener implements View.OnClickListener {

    final AboutActivity activity;

    AppLogoListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvatec.bluenote")));
    }
}
