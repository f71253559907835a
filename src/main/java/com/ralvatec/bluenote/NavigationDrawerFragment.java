/*
 * Builds the navigation drawer: five section rows, a footer with pro, settings and about entries,
 * and an ActionBarDrawerToggle. The host activity must implement DrawerCallbacks, which onAttach
 * enforces, and must call setUp with its DrawerLayout. Every selection goes through selectItem,
 * which checks the row, closes the drawer and reports the position to the activity. The selected
 * position survives recreation through saved state, and the drawer opens on its own until
 * "navigation_drawer_learned" is true.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
	Typeface typeface;

	DrawerCallbacks callbacks;

	ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private View drawerContainer;
	/**
	 * While false, setUp opens the drawer on a fresh launch.
	 */
	boolean userLearnedDrawer;

	private ActionBarActivity activity;
	/**
	 * Set when state is restored, so a recreated activity does not open the drawer again.
	 */
	private boolean fromSavedInstanceState;
	private ListView drawerListView;
	private TextView proLabel;
	/**
	 * Index of the selected section. It is saved in onSaveInstanceState and restored in onCreate.
	 */
	private int currentPosition = 0;
	private ViewGroup footerView;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "robotoregular.ttf");

		activity = (ActionBarActivity) getActivity();
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("navigation_drawer_learned", false);

		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}

		// Runs before onCreateView and setUp, so the list and drawer layout are still null and
		// those steps are skipped. The callback, set in onAttach, still shows the default or
		// restored section.
		selectItem(currentPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		drawerListView = (ListView) view.findViewById(R.id.left_drawer);
		drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

		List<DrawerItem> drawerItems = new ArrayList<>();

		// The order of these rows defines positions 0 to 4 as handled in MainActivity.
		drawerItems.add(new DrawerItem(this, getString(R.string.title_section1), R.drawable.ic_nav_notes));
		drawerItems.add(new DrawerItem(this, getString(R.string.title_section2), R.drawable.ic_nav_star));
		drawerItems.add(new DrawerItem(this, getString(R.string.title_section3), R.drawable.ic_nav_cal));
		drawerItems.add(new DrawerItem(this, getString(R.string.title_section4), R.drawable.ic_nav_tag));
		drawerItems.add(new DrawerItem(this, getString(R.string.title_section5), R.drawable.ic_nav_trash));

		DrawerItemAdapter drawerAdapter = new DrawerItemAdapter(this,
				getActivity(), R.layout.custom_drawer_item, drawerItems);

		footerView = (ViewGroup) inflater.inflate(R.layout.nav_footer, drawerListView, false);

		// The footer is added before setAdapter, which ListView required before Android 4.4.
		drawerListView.addFooterView(footerView);

		proLabel = (TextView) footerView.findViewById(R.id.pro);
		proLabel.setOnClickListener(new DrawerButtonClickListener(this));

		// Pro users get the label removed outright. hideProLabel covers a purchase made while the
		// view already exists.
		if (isPro() && proLabel != null)
			footerView.removeView(proLabel);

		TextView settingsButton = (TextView) footerView.findViewById(R.id.action_settings);
		TextView aboutButton = (TextView) footerView.findViewById(R.id.about);

		settingsButton.setOnClickListener(new SettingsClickListener(this));
		aboutButton.setOnClickListener(new AboutClickListener(this));

		drawerListView.setAdapter(drawerAdapter);
		// Re-checks the restored or default row after the adapter is set.
		drawerListView.setItemChecked(currentPosition, true);

		return view;
	}

	public void hideProLabel() {
		proLabel.setVisibility(View.GONE);
	}

	private boolean isPro() {
		return preferences.getBoolean("IsPro", false);
	}

	public boolean isDrawerOpen() {
		// Stays false until setUp has supplied the layout.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The container is this fragment's own view in the activity layout, looked up by its id.
		drawerContainer = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		ActionBar actionBar = getActionBarInstance();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new NavigationDrawerToggle(this, getActivity(), this.drawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		// The drawer opens automatically only if the user has not marked it learned and this is
		// not a restored instance.
		if (!userLearnedDrawer && !fromSavedInstanceState)
			this.drawerLayout.openDrawer(drawerContainer);

		this.drawerLayout.post(new DrawerToggleSyncRunnable(this));

		// The toggle receives drawer open and close events to keep the home indicator in step.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * Each step is null-guarded because this runs from onCreate, before the views and the layout
	 * exist.
	 */
	final void selectItem(int position) {
		currentPosition = position;

		if (drawerListView != null)
			drawerListView.setItemChecked(position, true);

		if (drawerLayout != null)
			drawerLayout.closeDrawer(drawerContainer);

		if (callbacks != null)
			callbacks.onDrawerItemSelected(position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails early with a clear message when the host does not implement DrawerCallbacks.
			callbacks = (DrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a later selection does not call a detached activity.
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("selected_navigation_drawer_position", currentPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The toggle must hear configuration changes to keep its indicator in step.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Mirrors MainActivity: the fragment supplies the menu and the app-name title only while
		// the drawer is open.
		if (drawerLayout != null && isDrawerOpen()) {
			menuInflater.inflate(R.menu.main, menu);

			showGlobalContextActionBar();
		}

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home taps that open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBarInstance();

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBarInstance() {
		// Uses the activity cached in onCreate.
		return activity.getSupportActionBar();

	}
}
