package com.ralvatec.bluenote;

import static com.ralvatec.bluenote.TestNotes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.disegnator.robotocalendar.RobotoCalendarView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Favourites, calendar, tags, trash, search, deleted-note and markdown screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ScreensTest {
    /**
     * Set by setUp from the Robolectric application, and used for preferences, strings and
     * provider queries.
     */
    private Context context;
    /**
     * Created afresh by start, so each test that opens a drawer section gets its own MainActivity.
     */
    private MainActivity activity;
    private long work, home, groceries, todo, trip;

    /**
     * Rule from TestNotes.freshNotes, wrapped around every test so that the seeding in setUp
     * starts from the state that rule gives.
     */
    @Rule
    public final TestRule notes = freshNotes();

    /**
     * The first-run and drawer-learned flags are committed before any activity is built. The row
     * counts asserted below assume that only these seeded notes exist. Plan's time_created is 400
     * × 86,400,000 = 34,560,000,000 ms in the past, more than a year back. It therefore never
     * falls in the current or next month the calendar shows.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs().putBoolean("isFirstRun", false).putBoolean("navigation_drawer_learned", true).commit();
        work = tag("work");
        home = tag("home");
        long now = System.currentTimeMillis();
        groceries = note("Groceries", "bread and milk", "note", 1, 0, now, 0, home);
        todo = note("Todo", "[ ] milk", "list", 1, 0, now, 0, work);
        trip = note("Trip", "tickets", "note", 1, 1, now, 0, home);
        note("Plan", "year plan", "note", 0, 0, now - 400L * 86400000, 0, -1);
    }

    @Test
    public void favouritesListStarredNotesWithTagsUnstarRemovesAndTapOpens() {
        ListView list = section(1, "fav_fragment");
        await(() -> list.getChildCount() == 2);
        assertEquals("Groceries", text(list.getChildAt(0), R.id.title));
        assertEquals("[home]", chips(list.getChildAt(0)));
        assertEquals("[work]", chips(list.getChildAt(1)));
        // Tapping the star on the first row clears favorite in the provider straight away, which
        // the next assertion checks before the list refreshes.
        list.getChildAt(0).findViewById(R.id.fav).performClick();
        assertEquals(0, column(groceries, "favorite"));
        // the list follows the provider, so the unstarred note leaves it
        await(() -> list.getChildCount() == 1);
        assertEquals("Todo", text(list.getChildAt(0), R.id.title));
        // Tapping the remaining row starts NoteActivity with the note's row id in the "id" extra.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(todo, open.getLongExtra("id", 0));
    }

    @Test
    public void calendarWithoutProShowsProDialogsAndUpgradeLeavesItUnpaid() {
        start();
        drawer(2);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.upgrade), pro.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(pro, DialogInterface.BUTTON_POSITIVE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("calendar_fragment"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsPro", false));
    }

    @Test
    public void calendarMarksCreatedDaysListsChosenDayAndArrowsChangeMonth() {
        CalendarFragment calendar = calendar("created");
        ListView list = (ListView) calendar.getView().findViewById(R.id.calendar_listview);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(marked(calendar, today));
        await(() -> list.getChildCount() == 2);
        assertEquals("[home]", chips(list.getChildAt(0)));
        // Picks a day other than today: day 2 when today is the 1st, otherwise day 1. No live note
        // was created on that day, so the list empties and the empty view shows.
        day(calendar, today == 1 ? 2 : 1).performClick();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, calendar.getView().findViewById(android.R.id.empty).getVisibility());
        // Records the shown month, steps forward and checks that the title changed. Day 28 exists
        // in every month, so min(today, 28) is always a valid cell, and it has no notes in the
        // next month. Stepping back returns the original title.
        String month = header(calendar).get(1).getText().toString();
        assertFalse(month.equals(month(calendar, 1)));
        assertFalse(marked(calendar, Math.min(today, 28)));
        assertEquals(month, month(calendar, -1));
    }

    @Test
    public void calendarReminderSettingMarksAndListsFutureReminders() {
        // A reminder on the 15th of next month. Setting DAY_OF_MONTH after adding a month keeps
        // the day valid in any month.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 15);
        note("Dentist", "at ten", "note", 0, 0, System.currentTimeMillis(), next.getTimeInMillis(), -1);
        CalendarFragment calendar = calendar("reminder");
        // In "reminder" mode, creation dates are ignored, so today is not marked even though three
        // notes were created now. Only the alarm's day next month is marked, and tapping it lists
        // that single note.
        assertFalse(marked(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        month(calendar, 1);
        assertTrue(marked(calendar, 15));
        day(calendar, 15).performClick();
        ListView list = (ListView) calendar.getView().findViewById(R.id.calendar_listview);
        assertEquals(1, list.getCount());
        assertEquals("Dentist", ((Note) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void calendarAddAndTappedNoteOpenWithCode2AndResultOkReloadsTheMonth() {
        CalendarFragment calendar = calendar("created");
        // The add button starts a note editor for result, with type "note" and the request code 2
        // in the "requestCode" extra.
        calendar.getView().findViewById(R.id.button_floating_action).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("note", add.getStringExtra("type"));
        assertEquals(2, add.getIntExtra("requestCode", 0));
        ListView list = (ListView) calendar.getView().findViewById(R.id.calendar_listview);
        await(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(todo, open.getLongExtra("id", 0));
        // A note created now, inserted before the RESULT_OK result comes back. The reload then
        // finds 3 notes for today where there were 2.
        note("New", "made now", "note", 0, 0, System.currentTimeMillis(), 0, -1);
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertEquals(3, list.getCount());
    }

    @Test
    public void calendarBackFromNoteOnAnotherMonthCountsArrowsFromTodayAgain() {
        CalendarFragment calendar = calendar("created");
        // Moves one month ahead before adding a note. After the result, the left arrow must yield
        // the month before the current one, not the current month. This shows that the calendar is
        // back on today's month.
        month(calendar, 1);
        calendar.getView().findViewById(R.id.button_floating_action).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent());
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        // The expected title is built with the same "MMMM yyyy" pattern in the default locale. It
        // assumes the calendar's title uses that format.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(previous.getTime()), month(calendar, -1));
    }

    @Test
    public void tagsAddNamedTagRejectEmptyNameAndDeleteWithItsLinks() {
        // Position 3 is the tags section, which lists the two seeded tags.
        ListView list = section(3, "tag_fragment");
        await(() -> list.getChildCount() == 2);
        activity.findViewById(R.id.add_tag).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.tag_editText)).setText("travel");
        click(ask, DialogInterface.BUTTON_POSITIVE);
        await(() -> list.getChildCount() == 3);
        assertEquals("travel", text(list.getChildAt(2), R.id.simple_textview));
        activity.findViewById(R.id.add_tag).performClick();
        // Confirming the dialog without typing a name shows a toast and adds no tag, so the
        // provider still holds 3 tags.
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

    @Test
    public void trashRestoresSelectedNotesAndDeletesForGoodAfterConfirming() {
        // After Groceries is sent to the trash alongside Trip, the trash (position 4) lists two
        // rows, Groceries first.
        trash(groceries);
        ListView list = section(4, "trash_fragment");
        await(() -> list.getChildCount() == 2);
        assertEquals("[home]", chips(list.getChildAt(0)));
        TrashFragment trash = (TrashFragment) activity.getSupportFragmentManager().findFragmentByTag("trash_fragment");
        // Checking a row starts the fragment's action mode. Its restore item sets deleted back to
        // 0, and Trip is left as the only row.
        list.setItemChecked(0, true);
        trash.actionMode.getMenu().performIdentifierAction(R.id.trash_restore, 0);
        assertEquals(0, column(groceries, "deleted"));
        await(() -> list.getChildCount() == 1);
        list.setItemChecked(0, true);
        // Permanent delete goes through a confirmation dialog. Once confirmed, Trip's row is gone
        // from the provider and the trash shows its empty view.
        trash.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(NoteProvider.NOTE_URI, "_id=" + trip));
        await(() -> activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void trashedNoteOpensInDeletedNoteScreenWhichRestoresOrDeletesForEver() {
        // Only Trip is in the trash here. Tapping it opens DeletedNoteActivity instead of the
        // editor, carrying the intent that is reused below.
        ListView list = section(4, "trash_fragment");
        await(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeletedNoteActivity.class.getName(), open.getComponent().getClassName());
        DeletedNoteActivity deleted = Robolectric.buildActivity(DeletedNoteActivity.class, open).setup().get();
        assertEquals("Trip", ((TextView) deleted.findViewById(R.id.title)).getText().toString());
        assertEquals("tickets", ((TextView) deleted.findViewById(R.id.content)).getText().toString());
        ((Toolbar) deleted.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_restore, 0);
        assertEquals(0, column(trip, "deleted"));
        assertTrue(deleted.isFinishing());

        // Trip is trashed again so the same intent can open a second DeletedNoteActivity. Its
        // delete-forever item removes the row outright and finishes.
        trash(trip);
        deleted = Robolectric.buildActivity(DeletedNoteActivity.class, open).setup().get();
        ((Toolbar) deleted.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.delete_forever, 0);
        assertEquals(0, count(NoteProvider.NOTE_URI, "_id=" + trip));
        assertTrue(deleted.isFinishing());
    }

    @Test
    public void searchListsTitleOrContentHitsWithTagsAndOpensTheTappedOne() {
        SearchableActivity search = search("milk");
        ListView list = (ListView) search.findViewById(android.R.id.list);
        await(() -> list.getChildCount() == 2);
        assertEquals("Groceries", text(list.getChildAt(0), R.id.title));
        assertEquals("[work]", chips(list.getChildAt(1)));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(todo, shadowOf(search).getNextStartedActivity().getLongExtra("id", 0));
        assertEquals(0, ((ListView) search("zzz").findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void markdownRendersHeadingEmphasisAndNumberedListHoldingBulletsAndHomeCloses() {
        // The source mixes a heading, italic and bold, and a numbered list whose first item holds
        // an indented bullet item.
        Intent intent = new Intent(context, MarkdownActivity.class).putExtra("title", "Doc")
                .putExtra("content", "# Head\n\n*soft* **bold**\n\n1. one\n   - inner\n2. two\n");
        MarkdownActivity markdown = Robolectric.buildActivity(MarkdownActivity.class, intent).setup().get();
        assertEquals("Doc", ((TextView) markdown.findViewById(R.id.markdown_title)).getText().toString());
        Spanned text = (Spanned) ((TextView) markdown.findViewById(R.id.mark_down)).getText();
        // The markdown syntax is stripped from the text. The heading covers 0–4, "soft" 6–10 and
        // "bold" 11–15, which are the ranges the span checks below use.
        assertEquals("Head\n\nsoft bold\n\n1. one \ninner\n2. two\n", text.toString());
        assertEquals(1, text.getSpans(0, 4, RelativeSizeSpan.class).length);
        assertEquals(Typeface.ITALIC, text.getSpans(6, 10, StyleSpan.class)[0].getStyle());
        assertEquals(Typeface.BOLD, text.getSpans(11, 15, StyleSpan.class)[0].getStyle());
        // the bullet item lies inside the first numbered item: its own margin and the outer one
        int inner = text.toString().indexOf("inner");
        assertEquals(inner, text.getSpanStart(text.getSpans(inner, inner + 5, BulletSpan.class)[0]));
        assertEquals(2, text.getSpans(inner, inner + 5, LeadingMarginSpan.Standard.class).length);
        // The same intent is reused with a lone "-" item followed by a paragraph. After trimming,
        // only the paragraph's text is left.
        intent.putExtra("content", "-\n\ntext after an empty item");
        TextView empty = (TextView) Robolectric.buildActivity(MarkdownActivity.class, intent).setup().get().findViewById(R.id.mark_down);
        assertEquals("text after an empty item", empty.getText().toString().trim());
        // The home button finishes the first markdown screen.
        shadowOf(markdown).clickMenuItem(android.R.id.home);
        assertTrue(markdown.isFinishing());
    }

    @Test
    public void undoBarShownAgainWhileFadingOutStaysShownWithTheNewMessage() {
        // The undo bar is built by hand on a plain Activity. It needs only the message and button
        // views, with the ids that UndoBar looks up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(host);
        TextView message = new TextView(host);
        message.setId(R.id.undobar_message);
        bar.addView(message);
        Button button = new Button(host);
        button.setId(R.id.undobar_button);
        bar.addView(button);
        host.setContentView(bar);
        UndoBar undo = new UndoBar(bar, token -> { });
        // Runs twice, once re-showing without animation (false) and once immediately (true). Each
        // pass hides with animation first and then shows again part-way through the fade.
        for (boolean immediate : new boolean[]{false, true}) {
            undo.show(true, "deleted", null);
            undo.hide(false);
            // one frame at a time, until the fade-out is under way
            for (int frame = 0; frame < 40 && bar.getAlpha() == 1f; frame++)
                shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(bar.getAlpha() < 1f);
            undo.show(immediate, "moved", null);
            // A second of idle time lets any pending fade-out finish. The bar must still be
            // visible, fully opaque and showing the newer message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(1f, bar.getAlpha(), 0f);
            assertEquals("moved", undo.undoMessage);
        }
    }

    /**
     * Builds a fresh MainActivity into the activity field, then lets pending work settle.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /**
     * Clicks a drawer row by position with no row view, using the position as the id too.
     */
    private void drawer(int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        settle();
    }

    /**
     * Returns the android.R.id.list of the fragment found under the given tag after the drawer
     * switch. The test can fail here if the section did not open.
     */
    private ListView section(int position, String tag) {
        start();
        drawer(position);
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
    }

    /** Opens the calendar as a pro user (the test's own flag) with the given marking setting. */
    private CalendarFragment calendar(String marks) {
        // IsPro and the calendar's marking mode are committed before the activity starts. The 300
        // ms idle lets delayed main-looper work run before the fragment is looked up.
        prefs().putBoolean("IsPro", true).putString("calendar", marks).commit();
        start();
        drawer(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag("calendar_fragment");
    }

    private SearchableActivity search(String query) {
        // A search intent carrying the query in SearchManager.QUERY, as the platform's search
        // delivers it.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        // Pressing a dialog button and then settling lets any provider change or new dialog show
        // up before the next assertion.
        dialog.getButton(button).performClick();
        settle();
    }

    /** The calendar's text views in order: left arrow, month title, right arrow, weekdays, days. */
    private static List<TextView> header(CalendarFragment calendar) {
        // Collects the picker's text views in depth-first order, so indexes 0–2 are the arrows and
        // title, 3–9 the seven weekday labels, and 10 onward the day cells.
        return texts(calendar.getView().findViewById(R.id.robotoCalendarPicker), new ArrayList<TextView>());
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        // Walks the tree depth-first, adding TextViews and not descending into them. Subclasses
        // such as Button count as TextViews.
        if (view instanceof TextView)
            found.add((TextView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /** Clicks the right (1) or left (-1) arrow and returns the month title shown then. */
    private static String month(CalendarFragment calendar, int step) {
        // Index 2 is the right arrow and 0 the left. The title (index 1) is read again after the
        // click, so it reflects the new month.
        header(calendar).get(step > 0 ? 2 : 0).performClick();
        return header(calendar).get(1).getText().toString();
    }

    private static TextView day(CalendarFragment calendar, int day) {
        // Indexes 10 to 51 are the 42 day cells (six weeks of seven days). This returns the first
        // cell whose text is the day number, or fails with an AssertionError.
        for (TextView cell : header(calendar).subList(10, 52))
            if (cell.getText().toString().equals(String.valueOf(day)))
                return cell;
        throw new AssertionError("no day " + day);
    }

    private static boolean marked(CalendarFragment calendar, int day) {
        // A day counts as marked only when its background is a GradientDrawable whose colour is
        // the calendar's red circle. A missing background means unmarked.
        GradientDrawable circle = (GradientDrawable) day(calendar, day).getBackground();
        return circle != null && circle.getColor().getDefaultColor() == RobotoCalendarView.RED_CIRCLE;
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    private int count(Uri uri, String selection) {
        // Counts the rows matching the selection (null for all) and closes the cursor.
        Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Builds the column values for TestNotes.note from the arguments. time_created and alarm are
     * in epoch milliseconds, and tagId is passed on unchanged.
     */
    private static long note(String title, String content, String type, int favorite, int deleted, long created, long alarm, long tagId) {
        return TestNotes.note(values("title", title, "content", content, "note_type", type, "favorite", favorite,
                "deleted", deleted, "time_created", created, "alarm", alarm), tagId);
    }
}
