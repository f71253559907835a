/*
 * Runnable that, when run, puts a new calendar fragment into the main container under the tag
 * calendar_fragment and commits the given transaction. A FragmentTransaction can be committed only
 * once, so each instance must run at most once.
 */
package com.ralvatec.bluenote;

import android.support.v4.app.FragmentTransaction;

class TransactionRunnable implements Runnable {

    final MainActivity activity;

    final FragmentTransaction transaction;

    TransactionRunnable(MainActivity activity, FragmentTransaction transaction) {
        this.activity = activity;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        transaction
                .replace(R.id.container, CalendarFragment.newInstance(), "calendar_fragment")
                .commit();
    }
}
