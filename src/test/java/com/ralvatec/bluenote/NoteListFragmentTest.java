package com.ralvatec.bluenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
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
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.ads.AdView;
import com.ralvatec.bluenote.calendarstock.ColorPickerDialogFragment;
import com.ralvatec.bluenote.calendarstock.ColorSwatch;

import org.junit.Before;
import org.junit.Test;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The main note list (issue 3), driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoteListFragmentTest.SearchableShadow.class)
public class NoteListFragmentTest {
    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NoteListFragment fragment;
    private long home, work, groceries, todo, trip;
    private final long tomorrow = System.currentTimeMillis() + 86400000L;

    @Before
    public void setUp() {
        // the helper keeps one database per process; each test starts on a fresh one
        ReflectionHelpers.setStaticField(NoteDbHelper.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // no demo note, and a closed drawer (the menu is MainActivity's own)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFirstRun", false)
                .putBoolean("navigation_drawer_learned", true).commit();
        home = id(context.getContentResolver().insert(NoteProvider.TAGS_URI, tag("home")));
        work = id(context.getContentResolver().insert(NoteProvider.TAGS_URI, tag("work")));
        groceries = note("Groceries", "bread", "note", 0, home);
        todo = note("Todo", "[ ] milk\n[x] eggs", "list", 0, work);
        trip = note("Trip", "tickets", "note", tomorrow, home);
        note("Old", "gone", "note", 0, -1);
        context.getContentResolver().update(Uri.withAppendedPath(NoteProvider.NOTE_URI, "4"), deleted(), null, null);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (NoteListFragment) activity.getSupportFragmentManager().findFragmentByTag("note_list_fragment");
        await(() -> fragment.adapter.getCount() == 3 && fragment.listView.getChildCount() == 3);
    }

    @Test
    public void listShowsNotesNotInTrashWithTagsChecklistAlarmAndColour() {
        start();
        View groceriesRow = row(0), todoRow = row(1), tripRow = row(2);
        assertEquals("Groceries", text(groceriesRow, R.id.title));
        assertEquals("home", ((TextView) ((ViewGroup) groceriesRow.findViewById(R.id.tag_container)).getChildAt(0)).getText().toString());
        assertEquals(ChecklistFormatter.toSpanned("[ ] milk\n[x] eggs").toString(), text(todoRow, R.id.content));
        assertEquals(DateUtils.formatMillis(tomorrow, DateUtils.dayMonthFormat), text(tripRow, R.id.alarm_date));
        assertEquals(View.GONE, groceriesRow.findViewById(R.id.alarm_date).getVisibility());
        assertEquals(0xFFF44336, ((ColorDrawable) tripRow.findViewById(R.id.note_color).getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void tagSpinnerFiltersByTagAndAllShowsEverything() {
        start();
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView();
        assertEquals("[全部, home, work]", items(spinner).toString());
        spinner.setSelection(1);
        await(() -> fragment.listView.getChildCount() == 2);
        assertEquals("Trip", text(row(1), R.id.title));
        spinner.setSelection(2);
        await(() -> fragment.listView.getChildCount() == 1);
        // a change made while filtered reloads the filtered notes, not all of them
        Cursor shown = fragment.adapter.getCursor();
        row(0).findViewById(R.id.fav).performClick();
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
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Test
    public void fabMenuOpensNewNoteAndChecklistAndRowOpensNote() {
        start();
        fragment.fabMenu.expand();
        activity.findViewById(R.id.fab_new_note).performClick();
        assertEquals("note", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        activity.findViewById(R.id.fab_new_list).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("list", list.getStringExtra("type"));
        assertTrue(!fragment.fabMenu.isExpanded());
        fragment.listView.performItemClick(row(1), 1, todo);
        assertEquals(todo, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void starOnRowMarksAndClearsFavourite() {
        start();
        row(0).findViewById(R.id.fav).performClick();
        assertEquals(1, favorite(groceries));
        assertEquals("sync_local_star_notes", lastService().getStringExtra("sync_local_notes"));
        await(() -> ((android.widget.CheckBox) row(0).findViewById(R.id.fav)).isChecked());
        row(0).findViewById(R.id.fav).performClick();
        assertEquals(0, favorite(groceries));
    }

    @Test
    public void selectionColoursStarsAndPaletteEntryTenClearsColour() {
        start();
        select(0, 1);
        action(R.id.note_color);
        swatch(fragment.colors[2]).performClick();
        assertEquals(fragment.colors[2], column(groceries, "color"));
        assertEquals(fragment.colors[2], column(todo, "color"));
        Intent sync = lastService();
        assertEquals("sync_local_notes_color", sync.getStringExtra("sync_local_notes"));
        assertEquals(2, ((ArrayList<?>) sync.getSerializableExtra("noteid_list")).size());
        await(() -> ((ColorDrawable) row(1).findViewById(R.id.note_color).getBackground()).getColor() == fragment.colors[2]);

        select(1);
        action(R.id.note_color);
        swatch(fragment.colors[10]).performClick();
        assertEquals(0, column(todo, "color"));

        select(2);
        action(R.id.note_list_star);
        assertEquals(1, favorite(trip));
    }

    @Test
    public void reminderFromDatePickerIsStoredScheduledSyncedAndShown() {
        start();
        select(0);
        action(R.id.note_list_alarm);
        DatePickerDialog picker = (DatePickerDialog) fragment.getFragmentManager().findFragmentByTag("fragment_date_picker_name");
        picker.getView().findViewById(R.id.done).performClick();
        settle();
        long alarm = column(groceries, "alarm");
        assertEquals(DateUtils.formatMillis(tomorrow, "yyyyMMdd"), DateUtils.formatMillis(alarm, "yyyyMMdd"));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(groceries, fired.getLongExtra("note_id", 0));
        Intent sync = lastService();
        assertEquals("sync_local_notes_alam", sync.getStringExtra("sync_local_notes"));
        assertEquals(alarm, sync.getLongExtra("alarm", 0));
        await(() -> row(0).findViewById(R.id.alarm_date).getVisibility() == View.VISIBLE);
        assertEquals(DateUtils.formatMillis(alarm, DateUtils.dayMonthFormat), text(row(0), R.id.alarm_date));
        assertEquals(0, fragment.listView.getCheckedItemCount());
    }

    @Test
    public void moveToTrashTakesNotesOffTheListUntilItIsEmpty() {
        start();
        select(0, 2);
        action(R.id.note_list_delete);
        assertEquals("2 Moved to trash", ShadowToast.getTextOfLatestToast());
        assertEquals(1, column(trip, "deleted"));
        await(() -> fragment.listView.getChildCount() == 1);
        select(0);
        action(R.id.note_list_delete);
        await(() -> activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bannerShowsUntilProThenRefreshHidesIt() {
        start();
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        assertTrue(adView.getAdListener() instanceof BannerAdListener);
        assertEquals(View.VISIBLE, adView.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IsPro", true).commit();
        controller.pause().resume();
        assertEquals(View.GONE, adView.getVisibility());
        await(() -> fragment.listView.getChildCount() == 3);
    }

    @Test
    public void searchItemOpensSearchableActivityWithTheQuery() {
        start();
        Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.search);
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
            while (!"searchable".equals(parser.getName()))
                parser.next();
            return ReflectionHelpers.callConstructor(SearchableInfo.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, app),
                    ReflectionHelpers.ClassParameter.from(AttributeSet.class, Xml.asAttributeSet(parser)),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, name));
        }
    }

    private void select(int... positions) {
        for (int position : positions)
            fragment.listView.setItemChecked(position, true);
        settle();
    }

    private void action(int itemId) {
        fragment.actionMode.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    private View swatch(int color) {
        ColorPickerDialogFragment dialog = (ColorPickerDialogFragment) activity.getFragmentManager().findFragmentByTag("cal");
        List<View> found = new ArrayList<View>();
        collect(dialog.getDialog().getWindow().getDecorView(), found);
        for (View view : found)
            if ((Integer) ReflectionHelpers.getField(view, "color") == color)
                return view;
        throw new AssertionError("no swatch");
    }

    private static void collect(View view, List<View> found) {
        if (view instanceof ColorSwatch)
            found.add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }

    private Intent lastService() {
        Intent last = null;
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
        return fragment.listView.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private long column(long rowId, String name) {
        Cursor c = context.getContentResolver().query(NoteProvider.NOTE_URI, null, "_id=?",
                new String[]{String.valueOf(rowId)}, null);
        c.moveToFirst();
        long value = c.getLong(c.getColumnIndex(name));
        c.close();
        return value;
    }

    private long favorite(long rowId) {
        return column(rowId, "favorite");
    }

    /** Runs the main looper while loaders finish on their own threads. */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            settle();
        assertTrue(condition.getAsBoolean());
    }

    private long note(String title, String content, String type, long alarm, long tagId) {
        ContentValues values = new ContentValues();
        String noteId = UUID.randomUUID().toString();
        values.put("note_id", noteId);
        values.put("title", title);
        values.put("content", content);
        values.put("note_type", type);
        values.put("alarm", alarm);
        values.put("color", alarm > 0 ? 0xFFF44336 : 0);
        values.put("deleted", 0);
        long rowId = id(context.getContentResolver().insert(NoteProvider.NOTE_URI, values));
        if (tagId > 0) {
            ContentValues link = new ContentValues();
            link.put("note_id", noteId);
            link.put("tag_id", tagId);
            link.put("_id", rowId);
            context.getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, link);
        }
        return rowId;
    }

    private static ContentValues tag(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return values;
    }

    private static ContentValues deleted() {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return values;
    }

    private static long id(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }
}
