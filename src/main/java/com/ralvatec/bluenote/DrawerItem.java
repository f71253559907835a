package com.ralvatec.bluenote;

/**
 * One entry of the navigation drawer: its title and icon.
 */
class DrawerItem {

	final NavigationDrawerFragment fragment;
	private final String title;
	private final int iconRes;

	DrawerItem(NavigationDrawerFragment fragment, String title, int iconRes) {
		this.fragment = fragment;
		this.title = title;
		this.iconRes = iconRes;
	}

	String getTitle() {
		return title;
	}

	int getIconRes() {
		return iconRes;
	}
}
