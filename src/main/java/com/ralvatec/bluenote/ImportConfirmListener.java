package com.ralvatec.bluenote;

import android.content.DialogInterface;
import android.content.Intent;

import com.nononsenseapps.filepicker.FilePickerActivity;

/**
 * Opens the file picker for one backup file to restore.
 */
class ImportConfirmListener implements DialogInterface.OnClickListener {

    final ImportClickListener parent;

    ImportConfirmListener(ImportClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(parent.fragment.getActivity(), FilePickerActivity.class);

        // Pick a single file, no directory creation
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        // Mode 0 asks the picker for files instead of directories.
        i.putExtra("nononsense.intent.MODE", 0);

        // Request code 7 is matched in SettingsFragment.onActivityResult.
        parent.fragment.startActivityForResult(i, 7);
    }
}
