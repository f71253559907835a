/*
 * Contract the navigation drawer uses to ask its host to refresh, or to react to an item chosen by
 * position.
 */
package com.ralvatec.bluenote;

public interface DrawerCallbacks {

	public void refresh();

	public void onDrawerItemSelected(int position);
	
}
