/*
 * Wires the positive button once the dialog is shown, because getButton has no button to return
 * before then. Replacing the button's click listener removes the automatic dismiss, so
 * SaveAsClickListener can reject an empty name.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.widget.Button;
import android.widget.EditText;

class SaveAsShowListener implements OnShowListener {
    final SaveAsDialogFragment saveAsFragment;
    final AlertDialog dialog;
    final EditText fileNameEdit;

    SaveAsShowListener(SaveAsDialogFragment saveAsDialogFragment, AlertDialog alertDialog, EditText editText) {
        this.saveAsFragment = saveAsDialogFragment;
        this.dialog = alertDialog;
        this.fileNameEdit = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button b = this.dialog
                .getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new SaveAsClickListener(this));
    }
}
