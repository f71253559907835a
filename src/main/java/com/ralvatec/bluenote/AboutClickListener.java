/*
 * Opens the about screen when its view is clicked, starting it from the drawer fragment's host
 * activity.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {

	final NavigationDrawerFragment fragment;

	AboutClickListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), AboutActivity.class);
		fragment.startActivity(intent);
	}
}
