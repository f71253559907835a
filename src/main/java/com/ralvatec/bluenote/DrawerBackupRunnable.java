package com.ralvatec.bluenote;

class DrawerBackupRunnable implements Runnable {

	final NavigationDrawerFragment fragment;

	DrawerBackupRunnable(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.drawerToggle.syncState();
	}
}
