package com.dropbox.sync.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for the Dropbox Sync SDK's DbxAccountManager. Linking an account is signing in to
 * Dropbox, which this stand-in does not do: startLink links at once and reports success. The
 * linked state is kept in the "dropbox" preferences.
 */
public class DbxAccountManager {

    final Context context;
    private final SharedPreferences prefs;

    DbxAccountManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
    }

    /**
     * This stub ignores appKey and appSecret, which the SDK needs to identify the app.
     */
    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context.getApplicationContext());
    }

    public boolean hasLinkedAccount() {
        return prefs.getBoolean("linked", false);
    }

    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(this) : null;
    }

    public void startLink(Fragment fragment, int requestCode) {
        prefs.edit().putBoolean("linked", true).apply();
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    public void unlink() {
        prefs.edit().remove("linked").apply();
    }
}
