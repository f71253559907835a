/*
 * Dialog button handler that starts the purchase flow for the pro product through the activity's
 * license checker, then records the upgrade click with the activity.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class ProDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ProDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.licenseChecker.purchase(activity, "com.ralvatec.bluenote.pro");
        activity.trackUpgradeClick();
    }
}
