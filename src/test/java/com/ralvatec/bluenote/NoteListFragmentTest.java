/*
 * Tests the main note list by launching MainActivity and finding NoteListFragment by its fragment
 * tag. setUp sets two preferences, inserts two tags and four notes, and calls trash(4); start()
 * then waits until both the adapter and the ListView hold three rows before any test reads them.
 * Row actions go through the fragment's action mode: select() checks rows first, because action()
 * reads fragment.actionMode. Results are read back from stored columns, the queue of started
 * services, scheduled alarms and toasts. A SearchManager shadow registered through @Config lets
 * the search view find a searchable activity.
 */
package com.ralvatec.bluenote;

import static com.ralvatec.bluenote.TestNotes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.ads.AdView;
import com.ralvatec.bluenote.calendarstock.ColorPickerDialogFragment;
import com.ralvatec.bluenote.calendarstock.ColorSwatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The main note list, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoteListFragmentTest.SearchableShadow.class)
public class NoteListFragmentTest {
    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NoteListFragment fragment;
    /**
     * Row ids of the tags and notes inserted in setUp, used to check stored columns and started
     * intents.
     */
    private long home, work, groceries, todo, trip;
    /**
     * One day ahead: 24 × 60 × 60 × 1000 = 86,400,000 ms. It is fixed when the test object is
     * created and used both for the stored alarm and for the expected text.
     */
    private final long tomorrow = System.currentTimeMillis() + 86400000L;

    @Rule
    public final TestRule notes = freshNotes();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // no demo note, and a closed drawer (the menu is MainActivity's own)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFirstRun", false)
                .putBoolean("navigation_drawer_learned", true).commit();
        home = tag("home");
        work = tag("work");
        // Each note() call also links the given tag; Trip is the only note with an alarm, so the
        // helper at the bottom colours only Trip.
        groceries = note("Groceries", "bread", "note", 0, home);
        todo = note("Todo", "[ ] milk\n[x] eggs", "list", 0, work);
        trip = note("Trip", "tickets", "note", tomorrow, home);
        // A fourth note, Old, is inserted with -1 in place of a tag id before trash(4) runs; the
        // tests then expect three rows.
        note("Old", "gone", "note", 0, -1);
        trash(4);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The fragment is found on the support fragment manager, so this tag must match the one
        // MainActivity adds it under.
        fragment = (NoteListFragment) activity.getSupportFragmentManager().findFragmentByTag("note_list_fragment");
        // Loading is asynchronous, so the adapter's count and the laid-out child count must both
        // reach three; row() reads child views, which exist only after layout.
        await(() -> fragment.adapter.getCount() == 3 && fragment.listView.getChildCount() == 3);
    }

    @Test
    public void listShowsNotesNotInTrashWithTagsChecklistAlarmAndColour() {
        start();
        View groceriesRow = row(0), todoRow = row(1), tripRow = row(2);
        assertEquals("Groceries", text(groceriesRow, R.id.title));
        assertEquals("[home]", chips(groceriesRow));
        // Checklist content is shown through ChecklistFormatter, so the expected text is built the
        // same way instead of being spelled out.
        assertEquals(ChecklistFormatter.toSpanned("[ ] milk\n[x] eggs").toString(), text(todoRow, R.id.content));
        assertEquals(DateUtils.formatMillis(tomorrow, DateUtils.dayMonthFormat), text(tripRow, R.id.alarm_date));
        assertEquals(View.GONE, groceriesRow.findViewById(R.id.alarm_date).getVisibility());
        // Trip's stored colour, set by the note() helper because Trip has an alarm, becomes the
        // colour of the row's note_color view.
        assertEquals(0xFFF44336, ((ColorDrawable) tripRow.findViewById(R.id.note_color).getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void tagSpinnerFiltersByTagAndAllShowsEverything() {
        start();
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView();
        // The first spinner entry is for all notes, followed by each tag by title.
        assertEquals("[全部, home, work]", items(spinner).toString());
        spinner.setSelection(1);
        // Position 1 is home, carried by Groceries and Trip, hence two rows with Trip second.
        await(() -> fragment.listView.getChildCount() == 2);
        assertEquals("Trip", text(row(1), R.id.title));
        spinner.setSelection(2);
        await(() -> fragment.listView.getChildCount() == 1);
        // a change made while filtered reloads the filtered notes, not all of them
        Cursor shown = fragment.adapter.getCursor();
        row(0).findViewById(R.id.fav).performClick();
        // A new cursor in the adapter shows that the reload after starring happened; settle() then
        // lets the rows be rebuilt.
        await(() -> fragment.adapter.getCursor() != shown);
        settle();
        assertEquals(1, favorite(todo));
        assertEquals(1, fragment.listView.getChildCount());
        assertEquals("Todo", text(row(0), R.id.title));
        spinner.setSelection(0);
        await(() -> fragment.listView.getChildCount() == 3);
        // other sections do not show the tag spinner
        activity.onDrawerItemSelected(1);
        settle();
        // A result of 0 means DISPLAY_SHOW_CUSTOM is cleared, so the spinner, the action bar's
        // custom view, is hidden.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Test
    public void fabMenuOpensNewNoteAndChecklistAndRowOpensNote() {
        start();
        fragment.fabMenu.expand();
        activity.findViewById(R.id.fab_new_note).performClick();
        // Each FAB item starts NoteActivity with a type extra of note or list.
        assertEquals("note", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        activity.findViewById(R.id.fab_new_list).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("list", list.getStringExtra("type"));
        // After an item is chosen, the FAB menu has collapsed.
        assertTrue(!fragment.fabMenu.isExpanded());
        fragment.listView.performItemClick(row(1), 1, todo);
        assertEquals(todo, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void starOnRowMarksAndClearsFavourite() {
        start();
        row(0).findViewById(R.id.fav).performClick();
        // The star writes favorite to the stored row at once and starts the sync service with the
        // star action.
        assertEquals(1, favorite(groceries));
        assertEquals("sync_local_star_notes", lastService().getStringExtra("sync_local_notes"));
        // Waits for the reloaded row to show the star checked before the second click turns
        // favorite back to 0.
        await(() -> ((android.widget.CheckBox) row(0).findViewById(R.id.fav)).isChecked());
        row(0).findViewById(R.id.fav).performClick();
        assertEquals(0, favorite(groceries));
    }

    @Test
    public void selectionColoursStarsAndPaletteEntryTenClearsColour() {
        start();
        select(0, 1);
        action(R.id.note_color);
        // fragment.colors is the palette; entry 2 is stored on both selected rows, and one colour
        // sync carries both ids, hence a list of size 2.
        swatch(fragment.colors[2]).performClick();
        assertEquals(fragment.colors[2], column(groceries, "color"));
        assertEquals(fragment.colors[2], column(todo, "color"));
        Intent sync = lastService();
        assertEquals("sync_local_notes_color", sync.getStringExtra("sync_local_notes"));
        assertEquals(2, ((ArrayList<?>) sync.getSerializableExtra("noteid_list")).size());
        await(() -> ((ColorDrawable) row(1).findViewById(R.id.note_color).getBackground()).getColor() == fragment.colors[2]);

        select(1);
        action(R.id.note_color);
        // Palette entry 10 stores 0 instead of a colour, clearing the note's colour.
        swatch(fragment.colors[10]).performClick();
        assertEquals(0, column(todo, "color"));

        select(2);
        // The action-mode star marks the selected note as a favourite, as the row's own star does.
        action(R.id.note_list_star);
        assertEquals(1, favorite(trip));
    }

    @Test
    public void reminderFromDatePickerIsStoredScheduledSyncedAndShown() {
        start();
        select(0);
        action(R.id.note_list_alarm);
        DatePickerDialog picker = (DatePickerDialog) fragment.getFragmentManager().findFragmentByTag("fragment_date_picker_name");
        // Pressing done without choosing a date stores an alarm on the same day as tomorrow; the
        // dates are compared as yyyyMMdd so the time of day is ignored.
        picker.getView().findViewById(R.id.done).performClick();
        settle();
        long alarm = column(groceries, "alarm");
        assertEquals(DateUtils.formatMillis(tomorrow, "yyyyMMdd"), DateUtils.formatMillis(alarm, "yyyyMMdd"));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent targets ReminderReceiver and carries the note's row id as
        // note_id.
        Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(groceries, fired.getLongExtra("note_id", 0));
        Intent sync = lastService();
        // The sync start carries the same alarm time that was stored.
        assertEquals("sync_local_notes_alam", sync.getStringExtra("sync_local_notes"));
        assertEquals(alarm, sync.getLongExtra("alarm", 0));
        await(() -> row(0).findViewById(R.id.alarm_date).getVisibility() == View.VISIBLE);
        assertEquals(DateUtils.formatMillis(alarm, DateUtils.dayMonthFormat), text(row(0), R.id.alarm_date));
        // No items remain checked, so the selection was cleared after the reminder was set.
        assertEquals(0, fragment.listView.getCheckedItemCount());
    }

    @Test
    public void moveToTrashTakesNotesOffTheListUntilItIsEmpty() {
        start();
        select(0, 2);
        action(R.id.note_list_delete);
        // The toast counts the two trashed notes, and Trip, at position 2, is now flagged as
        // deleted.
        assertEquals("2 Moved to trash", ShadowToast.getTextOfLatestToast());
        assertEquals(1, column(trip, "deleted"));
        await(() -> fragment.listView.getChildCount() == 1);
        select(0);
        action(R.id.note_list_delete);
        // Trashing the last row leaves the list empty, so the empty view becomes visible.
        await(() -> activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bannerShowsUntilProThenRefreshHidesIt() {
        start();
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        // The banner has the app's BannerAdListener and shows while IsPro is unset.
        assertTrue(adView.getAdListener() instanceof BannerAdListener);
        assertEquals(View.VISIBLE, adView.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IsPro", true).commit();
        Cursor shown = fragment.adapter.getCursor();
        // Pausing and resuming re-reads IsPro: the banner hides, and the list loads a new cursor
        // that still holds three rows.
        controller.pause().resume();
        assertEquals(View.GONE, adView.getVisibility());
        await(() -> fragment.adapter.getCursor() != shown && fragment.listView.getChildCount() == 3);
    }

    @Test
    public void searchItemOpensSearchableActivityWithTheQuery() {
        start();
        Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.search);
        // The search view is the action view of the toolbar's search item; submitting a query
        // starts SearchableActivity with ACTION_SEARCH and the query text.
        MenuItemCompat.expandActionView(search);
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("milk", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(SearchableActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("milk", intent.getStringExtra(SearchManager.QUERY));
    }

    /** Robolectric's SearchManager knows no searchable activities; this one reads res/xml/searchable. */
    @Implements(SearchManager.class)
    public static class SearchableShadow {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            XmlResourceParser parser = app.getResources().getXml(R.xml.searchable);
            // Advances the parser to the searchable element, so the attribute set built from it
            // holds that element's attributes.
            while (!"searchable".equals(parser.getName()))
                parser.next();
            // ReflectionHelpers calls the SearchableInfo constructor that takes a context, the
            // attributes and a component, passing the same component that was asked for.
            return ReflectionHelpers.callConstructor(SearchableInfo.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, app),
                    ReflectionHelpers.ClassParameter.from(AttributeSet.class, Xml.asAttributeSet(parser)),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, name));
        }
    }

    private void select(int... positions) {
        // action() reads fragment.actionMode, so select() must run first; settle() lets the checks
        // take effect.
        for (int position : positions)
            fragment.listView.setItemChecked(position, true);
        settle();
    }

    private void action(int itemId) {
        // Runs the menu item by id on the open action mode, as tapping it would, then settles.
        fragment.actionMode.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    private View swatch(int color) {
        // The colour picker is found on the activity's framework fragment manager under the tag
        // cal, not on the support manager that holds the list fragment.
        ColorPickerDialogFragment dialog = (ColorPickerDialogFragment) activity.getFragmentManager().findFragmentByTag("cal");
        List<View> found = new ArrayList<View>();
        collect(dialog.getDialog().getWindow().getDecorView(), found);
        for (View view : found)
            if ((Integer) ReflectionHelpers.getField(view, "color") == color)
                return view;
        throw new AssertionError("no swatch");
    }

    private static void collect(View view, List<View> found) {
        // Depth-first walk of the dialog's view tree; a ColorSwatch is collected without searching
        // inside it.
        if (view instanceof ColorSwatch)
            found.add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }

    private Intent lastService() {
        Intent last = null;
        // Drains every queued started service and keeps the last, so the next call sees only later
        // starts; returns null if none was started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            last = next;
        return last;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add((String) spinner.getAdapter().getItem(i));
        return items;
    }

    private View row(int position) {
        // A child index matches the list position only while the first row is the top visible one,
        // as these tests assume.
        return fragment.listView.getChildAt(position);
    }

    private long favorite(long rowId) {
        return column(rowId, "favorite");
    }

    private static long note(String title, String content, String type, long alarm, long tagId) {
        // Notes with an alarm get a fixed colour and the others get 0, so in setUp only Trip is
        // coloured; every note starts not deleted.
        return TestNotes.note(values("title", title, "content", content, "note_type", type, "alarm", alarm,
                "color", alarm > 0 ? 0xFFF44336 : 0, "deleted", 0), tagId);
    }
}
