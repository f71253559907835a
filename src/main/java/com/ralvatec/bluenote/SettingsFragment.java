/*
 * Builds the settings screen from settings_preferences and wires its backup, import, link and
 * unlink entries to click listeners. Those listeners reach back into accountManager, syncCategory,
 * dropboxSyncPref, unlinkPref and restorePath. At creation it shows the link or the unlink entry
 * depending on whether an account is linked, and it opens a local datastore manager when no linked
 * one can be used. onActivityResult completes two flows: code 0 from account linking moves data to
 * the account and starts syncing, and code 7 from the file picker stores the chosen file and
 * starts a restore.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.crashlytics.android.Crashlytics;
import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxDatastoreManager;
import com.dropbox.sync.android.DbxException;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Either bound to the linked account or a local manager. onActivityResult migrates a local one
     * once an account is linked.
     */
    private DbxDatastoreManager datastoreManager;
    DbxAccountManager accountManager;
    /**
     * Set from the file picker's result just before a restore task starts. BackupRestoreTask reads
     * it on its background thread.
     */
    String restorePath;
    /**
     * The application object whose shared datastore onActivityResult closes and replaces.
     */
    private BluenoteApp app;
    /**
     * The link, unlink and linking-result paths add and remove dropboxSyncPref and unlinkPref in
     * syncCategory so that the entry matching the account state is listed.
     */
    PreferenceCategory syncCategory;
    Preference dropboxSyncPref, unlinkPref;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        // Get the custom preference
        syncCategory = (PreferenceCategory) findPreference("settings_category");
        dropboxSyncPref = findPreference("dropbox_sync");
        unlinkPref = findPreference("unlink_dropbox_sync");
        app = BluenoteApp.getInstance();

        // Get the account manager
        accountManager = DbxAccountManager.getInstance(getActivity().getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

        // Use the linked account if there is one
        if (accountManager.hasLinkedAccount()) {
            // If the stored token is no longer authorized, the exception is only logged. Both
            // entries stay listed, and the local manager below is used.
            try {
                DbxAccount account = accountManager.getLinkedAccount();
                datastoreManager = DbxDatastoreManager.forAccount(account);
                syncCategory.removePreference(dropboxSyncPref);
            } catch (final DbxException.Unauthorized ex) {
                // Linked token has been invalidated
                Crashlytics.logException(ex);
            }
        } else {
            syncCategory.removePreference(unlinkPref);
        }
        // This is reached with null both when no account is linked and when the linked one was
        // rejected above.
        if (datastoreManager == null) {
            datastoreManager = DbxDatastoreManager.localManager(accountManager);
        }

        // Wire up some clicks
        findPreference("backup").setOnPreferenceClickListener(new BackupClickListener(this));
        findPreference("import").setOnPreferenceClickListener(new ImportClickListener(this));
        dropboxSyncPref.setOnPreferenceClickListener(new DropboxSyncClickListener(this));
        // All four preference keys must exist in the XML, because the findPreference results are
        // used without null checks.
        unlinkPref.setOnPreferenceClickListener(new UnlinkClickListener(this));

        // The theme option is enabled only when the IsPro flag in SettingsActivity.prefs is true.
        CheckBoxPreference customizeDarkPref = (CheckBoxPreference) findPreference("app_theme");
        if (isPro()) customizeDarkPref.setEnabled(true);
        else customizeDarkPref.setEnabled(false);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    private boolean isPro() {
        return SettingsActivity.prefs.getBoolean("IsPro", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 matches the startLink call in DropboxSyncClickListener.
        if (requestCode == 0) {
            // Callback from dropbox linkage Activity
            if (resultCode == Activity.RESULT_OK) {
                de.keyboardsurfer.android.widget.crouton.Crouton.makeText(getActivity(), "账户已连接", de.keyboardsurfer.android.widget.crouton.Style.CONFIRM).show();
                syncCategory.removePreference(dropboxSyncPref);
                syncCategory.addPreference(unlinkPref);
                DbxAccount account = accountManager.getLinkedAccount();
                // The open datastore is closed, a local manager is migrated into the account, and
                // the account's default datastore is reopened into app.datastore, registered with
                // the app's sync listener and synced, in that order.
                try {
                    if (app.datastore != null) {
                        app.datastore.close();
                    }
                    if (datastoreManager.isLocal()) {
                        datastoreManager.migrateToAccount(account);
                    }
                    datastoreManager = DbxDatastoreManager.forAccount(account);
                    app.datastore = datastoreManager.openDefaultDatastore();
                    app.datastore.addSyncStatusListener(BluenoteApp.getInstance().syncListener);
                    app.datastore.sync();
                } catch (DbxException ex) {
                    // A Dropbox failure here is only logged. The unlink entry stays shown because
                    // the entries were swapped before these steps.
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            } else {
                de.keyboardsurfer.android.widget.crouton.Crouton.makeText(getActivity(), "失败，请重试", de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
            }
        }

        // Code 7 matches ImportConfirmListener; a cancelled picker skips the restore.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // Backup File Selected
            boolean multi = data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            if (multi) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                        }
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                    if (paths != null) {
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                        }
                    }
                }
            } else {
                // The picked file's URI string becomes restorePath. It must be set before the task
                // runs because the task reads it from this fragment.
                restorePath = data.getData().toString();
                BackupRestoreTask backupRestoreTask = new BackupRestoreTask(this);
                backupRestoreTask.execute(new String[]{"restore"});
            }
        } else {
            // Every result not handled as a successful pick, including code 0, also reaches the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
