/*
 * Drawer toggle that refreshes the host activity's options menu whenever the drawer opens or
 * closes, and records in default shared preferences, the first time the drawer opens, that the
 * user has learned it. Both callbacks first let the base toggle update its own state, then stop if
 * the fragment is no longer added, because the fragment may then have no activity to reach.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class NavigationDrawerToggle extends ActionBarDrawerToggle {

	final NavigationDrawerFragment fragment;

	NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.fragment = fragment;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		if (!this.fragment.isAdded()) {
			return;
		}
		this.fragment.getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		if (!this.fragment.isAdded()) {
			return;
		}
		// The in-memory flag guards the write, so the preference is saved at most once per
		// fragment instance; apply writes it asynchronously.
		if (!this.fragment.userLearnedDrawer) {
			this.fragment.userLearnedDrawer = true;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this.fragment.getActivity());
			sp.edit()
					.putBoolean(
							"navigation_drawer_learned",
							true).apply();
		}
		this.fragment.getActivity().invalidateOptionsMenu();
	}
}
