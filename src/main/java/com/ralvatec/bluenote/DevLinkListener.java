package com.ralvatec.bluenote;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page.
 */
class DevLinkListener implements View.OnClickListener {

    final AboutActivity activity;

    DevLinkListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/ralvatec")));
    }
}
