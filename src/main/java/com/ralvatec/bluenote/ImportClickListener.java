/*
 * Answers the import preference with a confirmation dialog. Only Ok continues, through
 * ImportConfirmListener, to the file picker; Cancel just closes the dialog.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.preference.Preference;

class ImportClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    ImportClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("Select File")
                .setMessage("此操作将覆盖所有本地数据，是否继续？")
                .setPositiveButton("Ok", new ImportConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returns true so the click counts as handled.
        return true;
    }
}
