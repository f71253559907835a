/*
 * Asks for confirmation before unlinking the Dropbox account. Only Ok, through
 * UnlinkConfirmListener, unlinks and swaps the entries.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.preference.Preference;

class UnlinkClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    UnlinkClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("Unlink Dropbox")
                .setMessage("是否断开与 Dropbox 账户的连接？")
                .setPositiveButton(R.string.ok, new UnlinkConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true marks the click as handled.
        return true;
    }
}
