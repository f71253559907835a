/*
 * Handles the save dialog's positive button. A non-empty file name is passed to the host
 * activity's onFileNameSaved and the dialog is dismissed. An empty name shows a toast instead and
 * keeps the dialog open.
 */
package com.ralvatec.bluenote;

import android.view.View;
import android.widget.Toast;

class SaveAsClickListener implements View.OnClickListener {
    final SaveAsShowListener showListener;

    SaveAsClickListener(SaveAsShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        if (!showListener.fileNameEdit.getText().toString().isEmpty()) {
            showListener.saveAsFragment.listener.onFileNameSaved(showListener.saveAsFragment,
                    showListener.fileNameEdit.getText().toString());
            showListener.dialog.dismiss();
        } else {
            Toast.makeText(showListener.saveAsFragment.getActivity(),
                    "File Name is empty", Toast.LENGTH_SHORT).show();
        }
    }
}
