/*
 * Runs the app's main screen. onCreate applies the preference defaults and theme, wires the
 * navigation drawer, seeds demo data on the first run, opens and syncs a Dropbox datastore kept on
 * the shared application object, and routes launch intents to NoteActivity. Drawer taps arrive in
 * onDrawerItemSelected, which sets the action bar title and swaps the fragment in the container;
 * position 2 opens only when the "IsPro" preference is set. The billing processor is created in
 * onCreate, used in onResume and onActivityResult, and released in onDestroy, which also closes
 * the shared datastore. A theme change sets a flag, and the activity recreates itself on the next
 * resume.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxDatastoreManager;
import com.dropbox.sync.android.DbxException;
import com.google.android.gms.analytics.HitBuilders;

import java.util.UUID;

/**
 * Activity controlling the {@link NoteListFragment}, {@link FavoritesFragment}, and {@link TrashFragment}.
 * This starts by loading the default preferences from the preferences xml file to ensure that all of the preferences
 * are initialized before the user gets a chance to check them out. Additionally, the SharedPreferences class
 * is used to track when the first run is occurring for this app.
 */
public class MainActivity extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener, DrawerCallbacks {
	/**
	 * Utility object for checking if the user has purchased this app
	 */
	com.anjlab.android.iab.v3.BillingProcessor licenseChecker;
	/**
	 * Accessor object for the application preferences
	 */
	SharedPreferences preferences;
	/**
	 * Shared application object. Its datastore and syncListener fields outlive this activity, so a
	 * later instance reuses an open datastore until onDestroy clears it.
	 */
	public BluenoteApp app;
	/**
	 * Tied to the linked Dropbox account, or local when no account is linked. onDestroy shuts it
	 * down after closing the datastore.
	 */
	private DbxDatastoreManager datastoreManager;
	private DbxAccountManager accountManager;
	/**
	 * Last title chosen by updateTitle. It is applied again every time refreshActionBar runs,
	 * including on each menu creation.
	 */
	private CharSequence title;
	private NavigationDrawerFragment navigationDrawerFragment;
	/**
	 * Set when the theme preference changes. The theme can only take effect before super.onCreate,
	 * so onResume calls recreate instead.
	 */
	private boolean needsRecreate = false;
	/**
	 * While this is false, both refresh and the get_pro menu item show a failure toast instead of
	 * the purchase dialog.
	 */
	boolean billingReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With readAgain false, defaults are written only on first use and never overwrite user
		// choices. This must run before the reads below so keys like "app_theme" have values.
		PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);

		// setTheme must come before super.onCreate and setContentView so views inflate with the
		// chosen theme; "app_theme" true selects the dark theme.
		setTheme(preferences.getBoolean("app_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight);
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);

		setContentView(R.layout.activity_main);

		b.a.a.a_2.a(this, 1, 3);

		licenseChecker = new com.anjlab.android.iab.v3.BillingProcessor(this, "YOUR_LICENSE_KEY", new PurchaseListener(this));

		net.danlew.android.joda.JodaTimeAndroid.init(getApplicationContext());

		// The drawer is a platform Fragment, so it is found through getFragmentManager. The
		// content fragments use the support manager.
		navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(
				R.id.navigation_drawer);
		navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		//If this is the first run, insert some demo data to showcase the
		//app's features.
		if (preferences.getBoolean("isFirstRun", true)) {
			// The flag is written before the inserts, so if insertDemoNotes throws, the demo data
			// is not tried again on the next launch.
			preferences.edit().putBoolean("isFirstRun", false).apply();
			insertDemoNotes();
		}
		// syncDatastore below dereferences app, so it has to be assigned first.
		app = BluenoteApp.getInstance();

		// Set up Dropbox
		accountManager = DbxAccountManager.getInstance(getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

		// A linked account gives a manager that syncs with Dropbox. Otherwise localManager keeps
		// the datastore on the device only.
		if (accountManager.hasLinkedAccount()) {
			try {
				datastoreManager = DbxDatastoreManager.forAccount(accountManager.getLinkedAccount());
			} catch (DbxException.Unauthorized unauthorized) {
				unauthorized.printStackTrace();
			}
		} else {
			datastoreManager = DbxDatastoreManager.localManager(accountManager);
		}

		// Reuses app.datastore if an earlier instance left it open, and only adds the listener and
		// syncs.
		syncDatastore();
		// A recreated activity already handled its intent.
		if (savedInstanceState == null)
			handleIncomingIntent();
		// A stored passcode puts the lock screen in front of whatever the intent opened.
		if (preferences.contains("passcode"))
			startActivity(new Intent(this, PasscodeActivity.class).putExtra("passcode", "enter_pass"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// recreate rebuilds the activity so onCreate applies the newly chosen theme.
		if (needsRecreate)
			recreate();
		// Non-pro users get their purchases reloaded from Google Play. Pro users get the list
		// refreshed and the drawer's pro label hidden.
		if (!isProUser())
			licenseChecker.loadOwnedPurchasesFromGoogle();
		else {
			refreshNoteList();
		}
	}

	/**
	 * Gets the relevant info and content from the intent that was used to
	 * start this activity, such as text shared from another app, and opens
	 * the matching note screen.
	 */
	private void handleIncomingIntent() {
		// Routes by action. SEND with text/plain opens a new note holding the shared text.
		// ActionReceiverNote and ActionReceiverList open a blank note or list. list_item_click
		// opens the note whose id is in the extras.
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// The chain below calls equals on getAction(), so a null action, such as a plain relaunch,
		// has to be filtered out first.
		if (intent.getAction() != null) {
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					Intent newNoteIntent = new Intent(this, NoteActivity.class);
					newNoteIntent.putExtra("content", intent.getStringExtra(Intent.EXTRA_TEXT));
					newNoteIntent.putExtra("type", "note");
					startActivity(newNoteIntent);
				}
			}
			if (intent.getAction().equals("ActionReceiverNote")) {
				Intent newNoteIntent = new Intent(this, NoteActivity.class);
				newNoteIntent.putExtra("type", "note");
				startActivity(newNoteIntent);
			} else if (intent.getAction().equals("ActionReceiverList")) {
				Intent newNoteIntent = new Intent(this, NoteActivity.class);
				newNoteIntent.putExtra("type", "list");
				startActivity(newNoteIntent);
			} else if (intent.getAction().equals("list_item_click")) {
				Intent newNoteIntent = new Intent(this, NoteActivity.class);
				// When the extra is missing, the id defaults to 0.
				newNoteIntent.putExtra("id", getIntent().getLongExtra("id", 0L));
				startActivity(newNoteIntent);
			}
		}
	}

	/**
	 * Opens the default datastore only when none is open, registers the shared sync listener and
	 * starts a sync. Any DbxException is printed, reported to Crashlytics and swallowed.
	 */
	private void syncDatastore() {
		try {
			if (app.datastore == null) {
				app.datastore = datastoreManager.openDefaultDatastore();
			}
			// onDestroy removes this listener before closing the datastore.
			app.datastore.addSyncStatusListener(app.syncListener);
			app.datastore.sync();
		} catch (DbxException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Creates some demo notes and tags for the user when the app is run for the first time
	 * to make it clear what functionality is supported in the app and how it can be used.
	 */
	private void insertDemoNotes() {
		// Inserts one demo note, one tag linked to it through NOTE_TAGS_URI, and then three more
		// tags with no links.
		ContentValues values = new ContentValues();

		// The random UUID is the note's note_id. It is separate from the numeric row id the
		// provider assigns.
		String noteId = UUID.randomUUID().toString();

		values.put("note_id", noteId);
		values.put("title", getString(R.string.demo_title));
		values.put("content", getString(R.string.demo_content));
		values.put("color", Color.parseColor("#2196F3"));
		values.put("time_created", System.currentTimeMillis());
		values.put("time_last_updated", System.currentTimeMillis());
		// 0 marks the note as not deleted, so it does not show up in the trash.
		values.put("deleted", 0);
		values.put("note_type", "note");

		Uri uri = getContentResolver().insert(NoteProvider.NOTE_URI, values);

		// The provider's returned URI ends in the new row id. It is parsed here and stored as _id
		// in the link row.
		long newId = Long.parseLong(uri.getLastPathSegment());

		values = new ContentValues();

		values.put("title", "\u5de5\u4f5c");

		uri = getContentResolver().insert(NoteProvider.TAGS_URI, values);

		values = new ContentValues();

		values.put("note_id", noteId);
		// The tag's row id is read the same way from the tag insert's URI.
		values.put("tag_id", Long.parseLong(uri.getLastPathSegment()));
		values.put("_id", newId);

		getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, values);

		// These tags are inserted with no NOTE_TAGS_URI row, so no note carries them.
		String[] tags = new String[]{"\u4e2a\u4eba", "\u6e05\u5355", "\u5b66\u4e60"};

		for (String tag : tags) {
			ContentValues tagValues = new ContentValues();

			tagValues.put("title", tag);

			getContentResolver().insert(NoteProvider.TAGS_URI, tagValues);
		}
	}

	/**
	 * Positions follow the drawer item order: 0 notes, 1 favourites, 2 the pro-only section, 3
	 * tags, 4 trash. The tags given to replace let refreshNoteList find the list fragment by tag.
	 */
	@Override
	public void onDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		updateTitle(position);

		switch (position) {
			case 0:
				NoteListFragment listFragment = NoteListFragment.newInstance();
				transaction.replace(R.id.container, listFragment, "note_list_fragment").commit();
				break;
			case 1:
				FavoritesFragment favFragment = FavoritesFragment.newInstance();
				transaction.replace(R.id.container, favFragment, "fav_fragment").commit();
				break;
			case 2:
				if (isProUser()) {
					Handler handler = new Handler();

					// For pro users, the uncommitted transaction goes to TransactionRunnable,
					// which runs 250 ms later.
					handler.postDelayed(new TransactionRunnable(this, transaction), 250);
				} else {
					LayoutInflater inflater = LayoutInflater.from(this);
					LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.pro_dialog_layout, null);

					new AlertDialog.Builder(this).setView(dialog).setPositiveButton(R.string.ok,
							new ClearDialogClickListener(this)).setNegativeButton(R.string.cancel, null).show();
				}
				break;
			case 3:
				TagFragment tagFrag = TagFragment.newInstance();
				transaction.replace(R.id.container, tagFrag, "tag_fragment").commit();
				break;
			case 4:
				TrashFragment trashFragment = TrashFragment.newInstance();
				transaction.replace(R.id.container, trashFragment, "trash_fragment").commit();
				break;
			default:
				break;
		}
	}

	/**
	 * DrawerCallbacks hook. It shows the purchase dialog only once billing is ready.
	 */
	@Override
	public void refresh() {
		if (billingReady)
			showProDialog();
		else {
			showToast("支付初始化失败");
		}
	}

	/**
	 * An unknown position keeps the previous title but still refreshes the action bar.
	 */
	public void updateTitle(int pos) {
		switch (pos) {
			case 0:
				title = getString(R.string.title_section1);
				break;
			case 1:
				title = getString(R.string.title_section2);
				break;
			case 2:
				title = getString(R.string.title_section3);
				break;
			case 3:
				title = getString(R.string.title_section4);
				break;
			case 4:
				title = getString(R.string.title_section5);
				break;
			default:
				break;
		}

		refreshActionBar();
	}

	public void refreshActionBar() {
		ActionBar actionBar = getSupportActionBar();

		// Resets any list or tab navigation mode so the plain title is shown.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, NavigationDrawerFragment inflates the menu and shows the app
		// name, so the activity adds nothing here.
		if (!navigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);

			refreshActionBar();

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

			// Search queries from the action view are sent to SearchableActivity.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getApplicationContext(),
					SearchableActivity.class)));
			return true;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The get_pro item is visible only while "IsPro" is false.
		if (isProUser()) {
			menu.findItem(R.id.get_pro).setVisible(false);
		} else {
			menu.findItem(R.id.get_pro).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.get_pro) {
			if (billingReady)
				showProDialog();
			else {
				showToast("支付初始化失败");
			}
		}
		// super is still called so the drawer fragment's toggle can handle the home button.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The billing processor consumes results from its purchase flow. Any other result goes to
		// super.
		if (!licenseChecker.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (licenseChecker != null)
			licenseChecker.release();

		// The listener is removed before close, and app.datastore is nulled so the next onCreate
		// opens a fresh one.
		if (app.datastore != null) {
			app.datastore.removeSyncStatusListener(app.syncListener);
			app.datastore.close();
			app.datastore = null;
			datastoreManager.shutDown();
		}

		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the theme key matters here. The recreate waits until onResume.
		if (key.equals(SettingsActivity.THEME_KEY)) {
			needsRecreate = true;
		}
	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	private boolean isProUser() {
		return preferences.getBoolean("IsPro", false);
	}

	/**
	 * Convenience method to show a dialog that displays the features available to the user
	 * once they purchase the pro version of the app. This dialog also asks them if they would
	 * like to go ahead and purchase the app.
	 */
	final void showProDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.pro_dialog, null);

		new AlertDialog.Builder(this).setView(dialog).setPositiveButton(R.string.upgrade, new ProDialogClickListener(this))
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Convenience method for refreshing the note list after the user has purchased the pro version.
	 */
	final void refreshNoteList() {
		// Returns null while another section is shown, so only a visible note list is refreshed.
		NoteListFragment frag = (NoteListFragment) getSupportFragmentManager().findFragmentByTag("note_list_fragment");

		if (frag != null)
			frag.refreshList();

		if (navigationDrawerFragment != null)
			navigationDrawerFragment.hideProLabel();
	}

	/**
	 * Records an upgrade-click event on the app tracker.
	 */
	final void trackUpgradeClick() {
		((BluenoteApp) getApplication()).getTracker(TrackerId.APP_TRACKER)
				.send(new HitBuilders.EventBuilder().setCategory("升级").setAction("点击").setLabel("升级").build());
	}
}
