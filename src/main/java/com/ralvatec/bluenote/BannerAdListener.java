/*
 * Handles ad events for the note list's banner. Only a failed load does anything: it hides the
 * fragment's adView so that no empty slot is left on screen. The other callbacks are left empty.
 */
package com.ralvatec.bluenote;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {

    final NoteListFragment fragment;

    BannerAdListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        fragment.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }

}
