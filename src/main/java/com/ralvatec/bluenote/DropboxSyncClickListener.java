/*
 * Starts Dropbox account linking from the settings screen. Request code 0 routes the result back
 * to SettingsFragment.onActivityResult, which updates the sync entries.
 */
package com.ralvatec.bluenote;

import android.preference.Preference;

class DropboxSyncClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    DropboxSyncClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.accountManager.startLink(fragment, 0);
        return true;
    }
}
