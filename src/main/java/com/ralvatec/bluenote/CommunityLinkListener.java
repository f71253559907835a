package com.ralvatec.bluenote;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the community page of the app.
 */
class CommunityLinkListener implements View.OnClickListener {

    final AboutActivity activity;

    CommunityLinkListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/ralvatec/bluenote/community")));
    }
}
