/*
 * Opens the file picker to choose a backup to restore. The picker is limited to one existing file.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;
import android.content.Intent;

import com.nononsenseapps.filepicker.FilePickerActivity;

class ImportConfirmListener implements DialogInterface.OnClickListener {

    final ImportClickListener parent;

    ImportConfirmListener(ImportClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(parent.fragment.getActivity(), FilePickerActivity.class);

        // Pick a single file, no directory creation
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);

        // Request code 7 is what SettingsFragment.onActivityResult checks before storing the
        // chosen file and starting the restore, so the two values must stay equal.
        parent.fragment.startActivityForResult(i, 7);
    }
}
