/*
 * Callback the host activity implements to receive the chosen file name.
 */
package com.ralvatec.bluenote;

import android.app.DialogFragment;

public interface SaveAsDialogListener {
    public void onFileNameSaved(DialogFragment dialog, String fileName);
}
