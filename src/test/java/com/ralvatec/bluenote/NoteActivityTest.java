/*
 * Exercises the note and checklist editor under Robolectric. Each test opens NoteActivity with an
 * intent, edits its views, then checks what reached the content provider, the result code, toasts
 * or the datastore. The helpers at the top wrap the recurring steps: opening with an extra,
 * running the main looper, and clicking the newest dialog's positive button. setUp gives the
 * application a datastore before every test. Notes inserted directly carry fixed times of 1000, so
 * a test can tell whether leaving the editor rewrote them.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxDatastoreManager;
import com.dropbox.sync.android.DbxRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import static com.ralvatec.bluenote.TestNotes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note and checklist editor, driven through its menu, dialogs and back/up as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    /**
     * Set in setUp from the Robolectric application; the tests also read its content resolver and
     * replace its datastore field.
     */
    private BluenoteApp app;
    private DbxAccountManager accounts;

    @Rule
    public final TestRule notes = freshNotes();

    @Before
    public void setUp() throws Exception {
        app = (BluenoteApp) RuntimeEnvironment.getApplication();
        // Kept in a field because the sync test links an account through it and opens datastores
        // for that account.
        accounts = DbxAccountManager.getInstance(app, "key", "secret");
        // app.datastore is set before any editor opens;
        // savedNoteReachesTheDatastoreAndAnotherDevice swaps it for one opened for a linked
        // account.
        app.datastore = DbxDatastoreManager.localManager(accounts).openDefaultDatastore();
    }

    private NoteActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so its views and menu are
        // ready when this returns.
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    private Intent editor(String key, String value) {
        // Builds an explicit NoteActivity intent with one string extra, such as type=note or
        // type=list for a new note or checklist; stored notes are opened with a long id extra
        // instead.
        return new Intent(app, NoteActivity.class).putExtra(key, value);
    }

    private static EditText content(NoteActivity a) {
        return (EditText) a.findViewById(R.id.content);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted work such as a dialog shown from a
        // click happens before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void positive() {
        // Clicks the positive button of whichever AlertDialog was shown last, so the intended
        // dialog must be opened immediately before; the idle lets the click's consequences run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static long insertNote(String noteId, String title, String content, long... tagIds) {
        // Both times are fixed at 1000, so a test can tell an untouched note (still 1000) from one
        // the editor rewrote (greater than 1000).
        return note(values("note_id", noteId, "title", title, "content", content, "note_type", "note",
                "deleted", 0, "time_created", 1000L, "time_last_updated", 1000L), tagIds);
    }

    private Cursor links(String noteId) {
        // Link rows are selected by the note's string note_id, not by its row id.
        return app.getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, "note_id=?", new String[]{noteId}, null);
    }

    /** The tag action's dialog, its button, then the tag dialog; returns that dialog. */
    private Dialog openTagDialog(NoteActivity a) {
        // The dialog's tag loader then runs on the test thread, not on a racing pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(a).clickMenuItem(R.id.action_tags);
        positive();
        Dialog dialog = ((AddTagDialogFragment) a.getFragmentManager().findFragmentByTag("tag_dialog")).getDialog();
        // The idle lets the dialog's tag list load before callers search it with pick().
        idle();
        return dialog;
    }

    private static void pick(Dialog dialog, String title) {
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // Walks every row of the dialog's list, each backed by a tag cursor, and clicks every row
        // whose title matches; a title that matches nothing clicks nothing, so only later
        // assertions reveal a missing tag.
        for (int i = 0; i < list.getCount(); i++) {
            Cursor c = (Cursor) list.getItemAtPosition(i);
            if (title.equals(text(c, "title"))) list.performItemClick(null, i, list.getItemIdAtPosition(i));
        }
        idle();
    }

    @Test
    public void newNoteAndChecklistAreStoredOnLeaving() {
        NoteActivity a = open(editor("type", "note"));
        a.titleEdit.setText("Plan");
        content(a).setText("Buy milk");
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The note is looked up by the UUID string the editor generated; the next line checks that
        // the string is canonical, because parsing and printing it must give back the same text.
        Cursor c = stored(a.noteUuid);
        assertEquals(a.noteUuid, UUID.fromString(a.noteUuid).toString());
        assertEquals("Plan", text(c, "title"));
        assertEquals("Buy milk", text(c, "content"));
        assertEquals("note", text(c, "note_type"));
        assertEquals(0, c.getInt(c.getColumnIndex("deleted")));
        assertTrue(c.getLong(c.getColumnIndex("time_created")) > 0);
        // On a new note's first save, the creation and last-update times are equal.
        assertEquals(c.getLong(c.getColumnIndex("time_created")), c.getLong(c.getColumnIndex("time_last_updated")));

        NoteActivity list = open(editor("type", "list"));
        // A new checklist opens with one empty unchecked item prefix.
        assertEquals("[ ] ", content(list).getText().toString());
        list.titleEdit.setText("Shop");
        // Worked case: 'bread' has no prefix and gains '[ ] ', and the two trailing newlines add
        // no empty items, giving the three-line content asserted below; leaving through the up
        // button saves just as back does.
        content(list).setText("[ ] milk\n[x] eggs\nbread\n\n");
        shadowOf(list).clickMenuItem(android.R.id.home);
        c = stored(list.noteUuid);
        assertEquals("list", text(c, "note_type"));
        assertEquals("[ ] milk\n[x] eggs\n[ ] bread", text(c, "content"));
    }

    @Test
    public void emptyNewNoteOrChecklistIsNotStored() {
        NoteActivity note = open(editor("type", "note"));
        // Neither editor is touched before leaving, so both cancel; the checklist still counts as
        // empty although it opened with the '[ ] ' prefix.
        note.onBackPressed();
        NoteActivity list = open(editor("type", "list"));
        list.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(note).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertNull(stored(note.noteUuid));
        assertNull(stored(list.noteUuid));
    }

    @Test
    public void storedNoteShowsItsTagsAndEditsUpdateIt() {
        // tag() returns the tag id that the note is linked to; the returned row id is what the
        // editor takes as its long id extra.
        long rowId = insertNote("n1", "Title", "Old text", tag("Work"));

        Intent intent = new Intent(app, NoteActivity.class).putExtra("id", rowId);
        NoteActivity a = open(intent);
        assertEquals("Title", a.titleEdit.getText().toString());
        assertEquals("Old text", content(a).getText().toString());
        // Each tag appears as a TextView child of tagLayout; here there is only one.
        assertEquals("Work", ((TextView) a.tagLayout.getChildAt(0)).getText().toString());
        // Leaving unchanged keeps the stored note as it was.
        a.onBackPressed();
        // The stored time is still the fixed 1000 from insertNote, so leaving without edits did
        // not rewrite the row.
        assertEquals(1000, stored("n1").getLong(stored("n1").getColumnIndex("time_last_updated")));

        a = open(intent);
        content(a).setText("New text");
        a.onBackPressed();
        Cursor c = stored("n1");
        assertEquals("Title", text(c, "title"));
        assertEquals("New text", text(c, "content"));
        // Editing only the content updates the content and the last-update time, and the title is
        // kept.
        assertTrue(c.getLong(c.getColumnIndex("time_last_updated")) > 1000);
    }

    @Test
    public void sharedTextAndLauncherActionsOpenTheEditor() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        ActivityController<MainActivity> shared = Robolectric.buildActivity(MainActivity.class, send).setup();
        MainActivity main = shared.get();
        // MainActivity starts NoteActivity for the shared text, and the test opens that started
        // intent itself.
        NoteActivity a = open(shadowOf(main).getNextStartedActivity());
        a.onBackPressed();
        // Exactly one note holds the shared text, so the share produced one stored note.
        assertEquals(1, app.getContentResolver().query(NoteProvider.NOTE_URI, null, "content=?",
                new String[]{"shared words"}, null).getCount());
        // a rotation or theme change recreates the screen without sharing again
        shared.recreate();
        // After recreation the shadow has no started activity, so no second editor opens for the
        // same share.
        assertNull(shadowOf(shared.get()).getNextStartedActivity());

        main = Robolectric.buildActivity(MainActivity.class, new Intent("ActionReceiverList")).setup().get();
        // The ActionReceiverList action opens the editor on a new checklist, recognised by its
        // initial '[ ] ' content.
        assertEquals("[ ] ", content(open(shadowOf(main).getNextStartedActivity())).getText().toString());

        long rowId = insertNote("n2", "Reminded", "");
        // The list_item_click action passes its long id on, so the editor shows that stored note's
        // title.
        main = Robolectric.buildActivity(MainActivity.class, new Intent("list_item_click").putExtra("id", rowId)).setup().get();
        assertEquals("Reminded", open(shadowOf(main).getNextStartedActivity()).titleEdit.getText().toString());
    }

    @Test
    public void tagLayoutGivesAWrappedTagItsOwnLine() {
        FlowLayout flow = new FlowLayout(app);
        // Three 60-pixel-wide children in a 100-pixel-wide layout cannot share a line, since 60 +
        // 60 > 100, so each wraps to its own line; their heights are 10, 30 and 10.
        for (int height : new int[]{10, 30, 10}) {
            View chip = new View(app);
            chip.setLayoutParams(new ViewGroup.LayoutParams(60, height));
            flow.addView(chip);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        int gap = app.getResources().getDimensionPixelSize(R.dimen.flowlayout_vertical_padding);
        // Each line starts below the previous line's child plus the vertical gap: the second at 10
        // + gap, the third at 10 + gap + 30 + gap.
        assertEquals(10 + gap, flow.getChildAt(1).getTop());
        assertEquals(10 + gap + 30 + gap, flow.getChildAt(2).getTop());
        // The measured height adds no gap after the last line: 10 + gap + 30 + gap + 10.
        assertEquals(10 + gap + 30 + gap + 10, flow.getMeasuredHeight());
    }

    @Test
    public void aNoteWithoutAlarmOrTextParcelsComparesAndHashes() {
        Parcel parcel = Parcel.obtain();
        // A default Note written to a Parcel and read back has an alarm of 0.
        new Note().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(0L, (long) Note.CREATOR.createFromParcel(parcel).getAlarm());
        assertTrue(new Note().equals(new Note()));
        assertEquals(new Note().hashCode(), new Note().hashCode());
        Note edited = new Note();
        edited.setTimeLastUpdated(5);
        // Equality depends on timeLastUpdated, so changing only that field makes two otherwise
        // default notes unequal.
        assertFalse(new Note().equals(edited));
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 5, 14, 7, 9);
        // Setting the milliseconds to 42 checks that isoFormat prints them padded to three digits
        // as .042.
        time.set(Calendar.MILLISECOND, 42);
        assertEquals("2026-03-05 14:07:09.042", DateUtils.formatMillis(time.getTimeInMillis(), DateUtils.isoFormat));
    }

    @Test
    public void tagsArePickedCreatedAndRemoved() {
        tag("Work");
        long rowId = insertNote("n3", "Tagged", "");
        NoteActivity a = open(new Intent(app, NoteActivity.class).putExtra("id", rowId));
        Dialog dialog = openTagDialog(a);

        dialog.findViewById(R.id.add_tag).performClick();
        // Adding while the text field is empty only shows a toast; the next step creates the Home
        // tag, checked by finding exactly one tags row with that title.
        assertEquals("标签为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.tag_editText)).setText("Home");
        dialog.findViewById(R.id.add_tag).performClick();
        assertEquals(1, app.getContentResolver().query(NoteProvider.TAGS_URI, null, "title=?",
                new String[]{"Home"}, null).getCount());

        // Picking Work links the tag to the note at once, before the editor is left.
        pick(dialog, "Work");
        TextView chip = (TextView) a.tagLayout.getChildAt(0);
        assertEquals("Work", chip.getText().toString());
        Cursor c = links("n3");
        assertTrue(c.moveToFirst());
        assertEquals(rowId, c.getLong(c.getColumnIndex("_id")));
        // In the link row, the _id column holds the note's row id, and the chip's view tag holds
        // the linked tag_id.
        assertEquals(chip.getTag(), c.getLong(c.getColumnIndex("tag_id")));

        // Clicking a chip asks for confirmation; confirming removes both the chip and the link
        // row.
        chip.performClick();
        positive();
        assertEquals(0, a.tagLayout.getChildCount());
        assertEquals(0, links("n3").getCount());
    }

    @Test
    public void saveAsFileNeedsThePurchase() throws Exception {
        NoteActivity a = open(editor("type", "note"));
        a.titleEdit.setText("Title");
        content(a).setText("Body");
        // Robolectric binds the billing service with no Play store behind it; take the not-ready branch.
        a.hasReminderDate = false;
        shadowOf(a).clickMenuItem(R.id.action_save_as);
        // Two confirmations lead to the not-ready branch, which ends in a toast without adding the
        // save dialog.
        positive();
        positive();
        assertEquals("Google Play required", ShadowToast.getTextOfLatestToast());
        assertNull(a.getFragmentManager().findFragmentByTag("save_as_dialog"));

        // With the IsPro preference set, the same menu action opens the save dialog directly,
        // without the purchase steps.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IsPro", true).commit();
        shadowOf(a).clickMenuItem(R.id.action_save_as);
        idle();
        AlertDialog dialog = (AlertDialog) ((SaveAsDialogFragment) a.getFragmentManager().findFragmentByTag("save_as_dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty file name is refused with a toast and the dialog stays open, so a name can
        // still be typed into it.
        assertEquals("File Name is empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.file_name_edittext)).setText("note.txt");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The last positive click confirms the write; the file lands in the Bluenote folder of
        // external storage and holds the title, a blank line and the body.
        positive();
        File file = new File(Environment.getExternalStorageDirectory() + "/Bluenote/note.txt");
        assertEquals("Title\n\nBody", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void markdownPreviewRendersTheNote() {
        NoteActivity a = open(editor("type", "note"));
        a.titleEdit.setText("MD");
        content(a).setText("# Heading\n\n- one\n- two");
        shadowOf(a).clickMenuItem(R.id.action_markdown);
        // The markdown action only starts MarkdownActivity; the test builds that activity from the
        // started intent so it can read what is shown.
        MarkdownActivity m = Robolectric.buildActivity(MarkdownActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("MD", ((TextView) m.findViewById(R.id.markdown_title)).getText().toString());
        String shown = ((TextView) m.findViewById(R.id.mark_down)).getText().toString();
        assertTrue(shown.contains("Heading"));
        assertTrue(shown.contains("one") && shown.contains("two"));
        // The heading text is kept but its '#' marker is not, so the content was rendered rather
        // than shown as source.
        assertFalse(shown.contains("#"));
    }

    @Test
    public void savedNoteReachesTheDatastoreAndAnotherDevice() throws Exception {
        // Linking an account lets two datastores be opened for the same account: app.datastore
        // acts as this device and other as a second one.
        accounts.startLink(new Fragment(), 0);
        app.datastore = DbxDatastoreManager.forAccount(accounts.getLinkedAccount()).openDefaultDatastore();
        DbxDatastore other = DbxDatastoreManager.forAccount(accounts.getLinkedAccount()).openDefaultDatastore();
        tag("Work");

        NoteActivity a = open(editor("type", "note"));
        // The tag is picked before the first save; once the editor is left, the link is stored
        // against the new note's UUID.
        pick(openTagDialog(a), "Work");
        a.titleEdit.setText("Synced");
        a.onBackPressed();
        assertEquals(1, links(a.noteUuid).getCount());

        // other sees the saved note only after it syncs.
        other.sync();
        DbxRecord record = other.getTable("notes").query().iterator().next();
        assertEquals(a.noteUuid, record.getString("note_id"));
        assertEquals("Synced", record.getString("title"));
        assertEquals("note", record.getString("note_type"));
        // Tags live in a separate tags table with one record per note, keyed by the note's UUID;
        // its tags list holds the tag titles.
        assertEquals("Work", other.getTable("tags").get(a.noteUuid).getList("tags").getString(0));

        Intent star = new Intent(app, DropboxIntentService.class).putExtra("sync_local_notes", "sync_local_star_notes")
                .putExtra("noteid_list", new ArrayList<>(Arrays.asList(a.noteUuid))).putExtra("favorite", 1);
        // handleIntent runs the service's work on the test thread; the star intent carries the
        // note UUIDs as a list and favorite 1, which other sees after syncing again.
        Robolectric.buildIntentService(DropboxIntentService.class, star).create().handleIntent();
        other.sync();
        assertEquals(1, other.getTable("notes").get(a.noteUuid).getLong("favorite"));
    }
}
