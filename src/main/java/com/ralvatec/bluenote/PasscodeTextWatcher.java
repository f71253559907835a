/*
 * Watches the passcode field and updates the activity as its length changes. At exactly four
 * characters it turns confirm mode on and checks the entry against the stored passcode preference;
 * at any other length it turns confirm mode off. Every change rebuilds the options menu so the
 * menu can follow confirmMode.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Acts once exactly 4 digits are typed. In "enter_pass" mode it checks the stored code; in
 * "remove_pass" mode it deletes it when the typed code matches.
 */
class PasscodeTextWatcher implements TextWatcher {

    final PasscodeActivity activity;

    PasscodeTextWatcher(PasscodeActivity passcodeActivity) {
        this.activity = passcodeActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Only a length of exactly 4 triggers a check. The text must be numeric here, since
        // Integer.parseInt is applied to it.
        if (s.length() == 4) {
            activity.confirmMode = true;

            if (activity.mode != null) {
                if (activity.mode.equals("enter_pass")) {
                    // The codes are compared as integers, so leading zeros drop out: "0123" parses
                    // to 123.
                    if (Integer.parseInt(activity.passcodeEditText.getText().toString()) ==
                            activity.prefs.getInt("passcode", 0)) {

                        // RESULT_OK tells the calling screen the check passed, and the activity
                        // then closes.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        activity.hintView.setText("Wrong Passcode");
                    }
                } else if (activity.mode.equals("remove_pass")) {
                    // On a match the stored passcode is removed with apply(), which writes
                    // asynchronously. The activity stays open in this mode.
                    if (Integer.parseInt(activity.passcodeEditText.getText().toString()) ==
                            activity.prefs.getInt("passcode", 0))
                        activity.prefs
                                .edit()
                                .remove(
                                        "passcode")
                                .apply();
                    else
                        activity.hintView.setText("Wrong Passcode");
                }


            }
            // Called in both branches so the menu is rebuilt whenever confirmMode is set.
            activity.invalidateOptionsMenu();

        } else {
            activity.confirmMode = false;
            activity.invalidateOptionsMenu();
        }


    }

}
