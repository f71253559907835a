/*
 * Starts the export once the backup dialog is confirmed. It runs a BackupRestoreTask with the
 * single argument "backup" on a background thread.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class BackupConfirmListener implements DialogInterface.OnClickListener {

    final BackupClickListener parent;

    BackupConfirmListener(BackupClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupRestoreTask backupRestoreTask = new BackupRestoreTask(parent.fragment);
        backupRestoreTask.execute(new String[]{"backup"});
    }
}
