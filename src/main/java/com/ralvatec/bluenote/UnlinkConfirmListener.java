/*
 * Unlinks the Dropbox account and puts the link entry back in place of the unlink entry. It then
 * sets the settings activity's result to RESULT_OK.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.content.DialogInterface;

class UnlinkConfirmListener implements DialogInterface.OnClickListener {

    final UnlinkClickListener parent;

    UnlinkConfirmListener(UnlinkClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.fragment.accountManager.unlink();
        parent.fragment.syncCategory.addPreference(parent.fragment.dropboxSyncPref);
        parent.fragment.syncCategory.removePreference(parent.fragment.unlinkPref);
        parent.fragment.getActivity().setResult(Activity.RESULT_OK);
    }
}
