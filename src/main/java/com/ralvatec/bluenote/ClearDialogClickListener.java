/*
 * Dialog button handler that answers a click on any button, since which is not read, by asking the
 * main activity to show its pro dialog.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class ClearDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ClearDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProDialog();
    }
}
