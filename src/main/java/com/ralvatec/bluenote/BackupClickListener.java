/*
 * Answers the backup preference with a confirmation dialog that names NoteBackup.BACKUP_FILE. Only
 * Ok, through BackupConfirmListener, starts the export.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.preference.Preference;

class BackupClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    BackupClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("Export Backup")
                .setMessage("Export all notes to " + NoteBackup.BACKUP_FILE)
                .setPositiveButton("Ok", new BackupConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true marks the click as handled.
        return true;
    }
}
