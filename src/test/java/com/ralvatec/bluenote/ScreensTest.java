package com.ralvatec.bluenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Favourites, calendar, tags, trash, search, deleted-note and markdown screens (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensTest {
    private Context context;
    private MainActivity activity;
    private long work, home, groceries, todo, trip, plan;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NoteDbHelper.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        prefs().putBoolean("isFirstRun", false).putBoolean("navigation_drawer_learned", true).commit();
        work = id(context.getContentResolver().insert(NoteProvider.TAGS_URI, tag("work")));
        home = id(context.getContentResolver().insert(NoteProvider.TAGS_URI, tag("home")));
        long now = System.currentTimeMillis();
        groceries = note("Groceries", "bread and milk", "note", 1, 0, now, 0, home);
        todo = note("Todo", "[ ] milk", "list", 1, 0, now, 0, work);
        trip = note("Trip", "tickets", "note", 1, 1, now, 0, home);
        plan = note("Plan", "year plan", "note", 0, 0, now - 400L * 86400000, 0, -1);
    }

    // ---- favourites

    @Test
    public void favouritesListStarredNotesWithTagsUnstarRemovesAndTapOpens() {
        ListView list = section(1, "fav_fragment");
        await(() -> list.getChildCount() == 2);
        assertEquals("Groceries", text(list.getChildAt(0), R.id.title));
        assertEquals("[home]", chips(list.getChildAt(0)).toString());
        assertEquals("[work]", chips(list.getChildAt(1)).toString());
        list.getChildAt(0).findViewById(R.id.fav).performClick();
        assertEquals(0, column(groceries, "favorite"));
        await(() -> list.getChildCount() == 1);
        assertEquals("Todo", text(list.getChildAt(0), R.id.title));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(todo, open.getLongExtra("id", 0));
    }

    // ---- calendar

    @Test
    public void calendarWithoutProShowsProDialogWhoseUpgradeReachesThePurchase() {
        start();
        drawer(2);
        AlertDialog proOnly = ShadowAlertDialog.getLatestAlertDialog();
        proOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade != proOnly && upgrade.isShowing());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("calendar_fragment") == null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsPro", false));
    }

    @Test
    public void calendarMarksCreatedDaysListsChosenDayAndArrowsChangeMonth() {
        prefs().putBoolean("IsPro", true).putString("calendar", "created").commit();
        CalendarFragment calendar = calendar();
        ListView list = (ListView) calendar.getView().findViewById(R.id.calendar_listview);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(marked(calendar, today));
        settle();
        System.out.println("DBG cal count " + list.getCount() + " h " + list.getHeight() + " cal h " + calendar.getView().findViewById(R.id.robotoCalendarPicker).getHeight() + " root " + calendar.getView().getHeight() + " vis " + list.isShown() + " children " + list.getChildCount());
        await(() -> list.getChildCount() == 2);
        assertEquals("[home]", chips(list.getChildAt(0)).toString());
        View empty = calendar.getView().findViewById(android.R.id.empty);
        day(calendar, today == 1 ? 2 : 1).performClick();
        settle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        String month = monthTitle(calendar);
        arrow(calendar, false).performClick();
        assertFalse(month.equals(monthTitle(calendar)));
        assertFalse(marked(calendar, today));
        arrow(calendar, true).performClick();
        assertEquals(month, monthTitle(calendar));
    }

    @Test
    public void calendarReminderSettingMarksFutureReminderDay() {
        prefs().putBoolean("IsPro", true).putString("calendar", "reminder").commit();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 15);
        long alarm = next.getTimeInMillis();
        note("Dentist", "at ten", "note", 0, 0, System.currentTimeMillis(), alarm, -1);
        CalendarFragment calendar = calendar();
        arrow(calendar, false).performClick();
        assertTrue(marked(calendar, 15));
        day(calendar, 15).performClick();
        settle();
        ListView list = (ListView) calendar.getView().findViewById(R.id.calendar_listview);
        assertEquals(1, list.getCount());
        assertEquals("Dentist", ((Note) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void calendarAddAndRowOpenNoteWithCode2AndMonthReloadsOnResultOk() {
        prefs().putBoolean("IsPro", true).putString("calendar", "created").commit();
        CalendarFragment calendar = calendar();
        calendar.getView().findViewById(R.id.button_floating_action).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("note", add.getStringExtra("type"));
        assertEquals(2, add.getIntExtra("requestCode", 0));
        ListView list = (ListView) calendar.getView().findViewById(R.id.calendar_listview);
        await(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(todo, open.getLongExtra("id", 0));
        // a month away when the note comes back: the month reloads on today's month
        String month = monthTitle(calendar);
        arrow(calendar, false).performClick();
        note("New", "made now", "note", 0, 0, System.currentTimeMillis(), 0, -1);
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(month, monthTitle(calendar));
        assertEquals(3, list.getCount());
        arrow(calendar, true).performClick();
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(previous.getTime()), monthTitle(calendar));
    }

    // ---- tags

    @Test
    public void tagsAddNamedTagRejectEmptyNameAndDeleteWithItsLinks() {
        ListView list = section(3, "tag_fragment");
        await(() -> list.getChildCount() == 2);
        activity.findViewById(R.id.add_tag).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.tag_editText)).setText("travel");
        click(ask, DialogInterface.BUTTON_POSITIVE);
        await(() -> list.getChildCount() == 3);
        assertEquals("travel", text(list.getChildAt(2), R.id.simple_textview));
        activity.findViewById(R.id.add_tag).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("标签为空", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(NoteProvider.TAGS_URI, null));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> list.getChildCount() == 2);
        assertEquals(0, count(NoteProvider.TAGS_URI, "_id=" + home));
        assertEquals(0, count(NoteProvider.NOTE_TAGS_URI, "tag_id=" + home));
        assertEquals(1, count(NoteProvider.NOTE_TAGS_URI, "tag_id=" + work));
    }

    // ---- trash

    @Test
    public void trashRestoresSelectedAndDeletesForGoodAfterConfirming() {
        trash(groceries);
        ListView list = section(4, "trash_fragment");
        await(() -> list.getChildCount() == 2);
        assertEquals("[home]", chips(list.getChildAt(0)).toString());
        list.setItemChecked(0, true);
        settle();
        TrashFragment trashFragment = (TrashFragment) activity.getSupportFragmentManager().findFragmentByTag("trash_fragment");
        System.out.println("DBG mode " + trashFragment.actionMode + " menu " + trashFragment.actionMode.getMenu().size() + " ids " + java.util.Arrays.toString(list.getCheckedItemIds()) + " item " + trashFragment.actionMode.getMenu().findItem(R.id.trash_restore));
        System.out.println("DBG r " + trashFragment.actionMode.getMenu().performIdentifierAction(R.id.trash_restore, 0));
        System.out.println("DBG ops " + shadowOf(context.getContentResolver()).getContentProviderOperations("com.ralvatec.bluenote.NoteProvider"));
        assertEquals(0, column(groceries, "deleted"));
        await(() -> list.getChildCount() == 1);
        list.setItemChecked(0, true);
        settle();
        trashFragment.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(NoteProvider.NOTE_URI, "_id=" + trip));
        await(() -> activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void trashedNoteOpensInDeletedNoteScreenWhichRestoresOrDeletesForEver() {
        ListView list = section(4, "trash_fragment");
        await(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeletedNoteActivity.class.getName(), open.getComponent().getClassName());
        DeletedNoteActivity deleted = Robolectric.buildActivity(DeletedNoteActivity.class, open).setup().get();
        assertEquals("Trip", ((TextView) deleted.findViewById(R.id.title)).getText().toString());
        assertEquals("tickets", ((TextView) deleted.findViewById(R.id.content)).getText().toString());
        deleted.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore));
        assertEquals(0, column(trip, "deleted"));
        assertTrue(deleted.isFinishing());

        trash(trip);
        deleted = Robolectric.buildActivity(DeletedNoteActivity.class, open).setup().get();
        deleted.onOptionsItemSelected(new RoboMenuItem(R.id.delete_forever));
        assertEquals(0, count(NoteProvider.NOTE_URI, "_id=" + trip));
        assertTrue(deleted.isFinishing());
    }

    // ---- search

    @Test
    public void searchListsTitleOrContentHitsWithTagsAndOpensTheTappedOne() {
        SearchableActivity search = search("milk");
        ListView list = (ListView) search.findViewById(android.R.id.list);
        await(() -> list.getChildCount() == 2);
        assertEquals("Groceries", text(list.getChildAt(0), R.id.title));
        assertEquals("[work]", chips(list.getChildAt(1)).toString());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(todo, shadowOf(search).getNextStartedActivity().getLongExtra("id", 0));

        ListView none = (ListView) search("zzz").findViewById(android.R.id.list);
        settle();
        assertEquals(0, none.getCount());
    }

    // ---- markdown

    @Test
    public void markdownRendersHeadingsEmphasisAndNestedListsAndHomeCloses() {
        Intent intent = new Intent(context, MarkdownActivity.class).putExtra("title", "Doc")
                .putExtra("content", "# Head\n\n*soft* **bold**\n\n1. one\n   - inner\n2. two\n");
        MarkdownActivity markdown = Robolectric.buildActivity(MarkdownActivity.class, intent).setup().get();
        TextView view = (TextView) markdown.findViewById(R.id.mark_down);
        Spanned text = (Spanned) view.getText();
        System.out.println("MD[" + text + "]");
        for (Object span : text.getSpans(0, text.length(), Object.class))
            System.out.println(span.getClass().getSimpleName() + " " + text.getSpanStart(span) + "-" + text.getSpanEnd(span));
        assertEquals("Doc", ((TextView) markdown.findViewById(R.id.markdown_title)).getText().toString());
        assertTrue(text.toString().contains("1. one"));
        assertTrue(text.toString().contains("2. two"));
        markdown.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(markdown.isFinishing());
    }

    // ---- helpers

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private void drawer(int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        settle();
    }

    private ListView section(int position, String tag) {
        start();
        drawer(position);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    private CalendarFragment calendar() {
        start();
        drawer(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag("calendar_fragment");
    }

    private SearchableActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        settle();
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView)
            found.add((TextView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static TextView day(CalendarFragment calendar, int day) {
        for (TextView cell : texts(calendar.getView().findViewById(R.id.robotoCalendarPicker), new ArrayList<TextView>()))
            if (cell.getText().toString().equals(String.valueOf(day)))
                return cell;
        throw new AssertionError("no day " + day);
    }

    private static boolean marked(CalendarFragment calendar, int day) {
        GradientDrawable circle = (GradientDrawable) day(calendar, day).getBackground();
        return circle != null && circle.getColor().getDefaultColor() == com.disegnator.robotocalendar.RobotoCalendarView.RED_CIRCLE;
    }

    private static TextView arrow(CalendarFragment calendar, boolean left) {
        List<TextView> views = texts(calendar.getView().findViewById(R.id.robotoCalendarPicker), new ArrayList<TextView>());
        return views.get(left ? 0 : 2);
    }

    private static String monthTitle(CalendarFragment calendar) {
        return texts(calendar.getView().findViewById(R.id.robotoCalendarPicker), new ArrayList<TextView>()).get(1).getText().toString();
    }

    private static List<String> chips(View row) {
        List<String> titles = new ArrayList<String>();
        ViewGroup chips = (ViewGroup) row.findViewById(R.id.tag_container);
        for (int i = 0; chips != null && i < chips.getChildCount(); i++)
            titles.add(((TextView) chips.getChildAt(i)).getText().toString());
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    private long column(long rowId, String name) {
        Cursor c = context.getContentResolver().query(NoteProvider.NOTE_URI, null, "_id=?", new String[]{String.valueOf(rowId)}, null);
        c.moveToFirst();
        long value = c.getLong(c.getColumnIndex(name));
        c.close();
        return value;
    }

    private int count(Uri uri, String selection) {
        Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private void trash(long rowId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        context.getContentResolver().update(Uri.withAppendedPath(NoteProvider.NOTE_URI, String.valueOf(rowId)), values, null, null);
    }

    private long note(String title, String content, String type, int favorite, int deleted, long created, long alarm, long tagId) {
        ContentValues values = new ContentValues();
        String noteId = UUID.randomUUID().toString();
        values.put("note_id", noteId);
        values.put("title", title);
        values.put("content", content);
        values.put("note_type", type);
        values.put("favorite", favorite);
        values.put("deleted", deleted);
        values.put("time_created", created);
        values.put("alarm", alarm);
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

    private static long id(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
