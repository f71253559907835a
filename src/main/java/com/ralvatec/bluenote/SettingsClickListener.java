/*
 * Opens the settings screen when the view is clicked, launched from the navigation drawer fragment
 * and its host activity.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {

	final NavigationDrawerFragment fragment;

	SettingsClickListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), SettingsActivity.class);
		fragment.startActivity(intent);
	}
}
