/*
 * Asks the drawer's callbacks to refresh on click; nothing happens while the fragment has no
 * callbacks set.
 */
package com.ralvatec.bluenote;

import android.view.View;

class DrawerButtonClickListener implements View.OnClickListener {

	final NavigationDrawerFragment fragment;

	DrawerButtonClickListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.callbacks != null) {
			fragment.callbacks.refresh();
		}
	}
}
