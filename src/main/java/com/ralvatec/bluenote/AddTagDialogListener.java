/*
 * Callback through which the host receives the tag title picked in the dialog.
 */
package com.ralvatec.bluenote;

import android.app.DialogFragment;

public interface AddTagDialogListener {
    void onTagAdded(DialogFragment dialog, String tagString);
}
