/*
 * Forwards a tap on a drawer list row to the fragment's selectItem with the row's position; the
 * row id and view are not used.
 */
package com.ralvatec.bluenote;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {

	final NavigationDrawerFragment fragment;

	DrawerItemClickListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		fragment.selectItem(position);

	}
}
