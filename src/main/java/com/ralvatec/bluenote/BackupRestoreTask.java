/*
 * Runs a NoteBackup export or import off the UI thread and reports the outcome as a toast.
 * doInBackground passes its arguments to runBackupOrRestore, which returns a message string on
 * every path, and onPostExecute shows it on the main thread. A restore reads the fragment's
 * restorePath, so that field must be set before the task is executed.
 */
package com.ralvatec.bluenote;

import android.os.AsyncTask;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

class BackupRestoreTask extends AsyncTask {

    final SettingsFragment fragment;

    BackupRestoreTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw AsyncTask receives an Object array. Callers pass a String array as that array,
        // so the cast holds.
        return runBackupOrRestore((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    protected String runBackupOrRestore(String... strings) {
        String msg;
        NoteBackup noteBackup = new NoteBackup(fragment.getActivity());

        // Only the exact word "restore" selects an import. Any other first argument, including
        // "backup", runs an export.
        if (strings[0].equals("restore")) {
            //restore backup
            try {
                noteBackup.restore(fragment.restorePath);
                msg = "Import Successfully";
            } catch (JSONException e) {
                // Each failure is printed, logged to Crashlytics and turned into a message, so
                // showResult always gets text, though exception messages may be null.
                e.printStackTrace();
                Crashlytics.logException(e);
                msg = "Import Failed";
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                msg = "Can't read backup file";
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                msg = e.getMessage();
            }

        } else {
            //backup all notes
            try {
                noteBackup.backup();
                msg = "Backup Successful";
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                msg = e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                msg = e.getMessage();
            }
        }

        return msg;
    }

    protected void showResult(String msg) {
        Toast.makeText(fragment.getActivity(),
                msg,
                Toast.LENGTH_SHORT).show();
    }
}
