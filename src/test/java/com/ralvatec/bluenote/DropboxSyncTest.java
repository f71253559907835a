package com.ralvatec.bluenote;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxDatastoreManager;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxList;
import com.dropbox.sync.android.DbxRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.ralvatec.bluenote.TestNotes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app (MainActivity's datastore on the linked account) and "another device" (a second
 * datastore on the same account store) exchange notes through DropboxIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncTest {

    private BluenoteApp app;
    private DbxAccountManager accounts;
    /**
     * The other device's datastore, opened on the same linked account.
     */
    private DbxDatastore other;

    @Rule
    public final TestRule notes = freshNotes();

    @Before
    public void setUp() {
        app = (BluenoteApp) RuntimeEnvironment.getApplication();
        accounts = DbxAccountManager.getInstance(app, "key", "secret");
    }

    /** Links the account, starts the app and opens the other device's datastore. */
    private void startLinked() throws Exception {
        // Linked before MainActivity starts, so the app opens the linked account's datastore and
        // listens for its changes.
        accounts.startLink(new Fragment(), 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        other = DbxDatastoreManager.forAccount(accounts.getLinkedAccount()).openDefaultDatastore();
        // Drops services started during startup, so the next started service is the one a later
        // sync triggers.
        shadowOf(app).clearStartedServices();
    }

    /** Pushes the other device's changes and runs the service the app's listener started. */
    private void pushFromOther() throws Exception {
        other.sync();
        // Robolectric only records the start; runService runs it here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DropboxIntentService.class.getName(), started.getComponent().getClassName());
        runService(started);
    }

    private void runService(Intent intent) {
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(DropboxIntentService.class, intent).create().handleIntent();
    }

    /**
     * time is both the created and the last-updated time; alarm 0 is used for no reminder.
     */
    private static DbxFields note(String id, String title, long time, long alarm) {
        return new DbxFields().set("note_id", id).set("title", title).set("content", "text")
                .set("note_type", "note").set("color", 0).set("alarm", alarm).set("deleted", 0)
                .set("favorite", 0).set("time_created", time).set("time_last_updated", time);
    }

    private DbxRecord remote(String id) throws Exception {
        // Syncs first so the other device sees what the app wrote back.
        other.sync();
        return other.getTable("notes").get(id);
    }

    private Set<String> localTags(String id) {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(NoteProvider.NOTE_TAGS_URI, id), null, null, null, null);
        Set<String> titles = new HashSet<>();
        while (c.moveToNext()) titles.add(text(c, "title"));
        c.close();
        return titles;
    }

    private static long insertLocal(String id, String title, long time) {
        return TestNotes.note(values("note_id", id, "title", title, "content", "text", "note_type", "note",
                "deleted", 0, "time_created", time, "time_last_updated", time));
    }

    private static DbxList list(String... items) {
        DbxList list = new DbxList();
        for (String item : items) list.add(item);
        return list;
    }

    @Test
    public void anotherDevicesNewNoteArrivesWithTagsAndAlarm() throws Exception {
        startLinked();
        // One hour ahead (3600000 ms), so the reminder lies in the future and gets scheduled.
        long alarm = System.currentTimeMillis() + 3600000;
        other.getTable("notes").getOrInsert("n1", note("n1", "From tablet", 100, alarm));
        other.getTable("tags").getOrInsert("n1", new DbxFields().set("tags", list("work", "home")));
        pushFromOther();

        Cursor c = stored("n1");
        assertEquals("From tablet", text(c, "title"));
        long rowId = c.getLong(c.getColumnIndex("_id"));
        assertEquals(new HashSet<>(Arrays.asList("work", "home")), localTags("n1"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(alarm, scheduled.triggerAtTime);
        // The alarm carries the local row id, not the note_id string.
        assertEquals(rowId, shadowOf(scheduled.operation).getSavedIntent().getLongExtra("note_id", 0));
    }

    @Test
    public void lastWriterWinsAndRemoteDeletionRemovesTheNote() throws Exception {
        startLinked();
        // The local copy at 1000 is older than the remote 2000, so the remote title wins.
        insertLocal("n2", "Local", 1000);
        other.getTable("notes").getOrInsert("n2", note("n2", "Newer", 2000, 0));
        pushFromOther();
        Cursor c = stored("n2");
        assertEquals("Newer", text(c, "title"));
        assertEquals(2000, c.getLong(c.getColumnIndex("time_last_updated")));

        // A remote edit stamped 1500 is older than the stored 2000: the app keeps its copy and
        // writes it back over the remote one.
        other.getTable("notes").get("n2").set("title", "Older").set("time_last_updated", 1500);
        pushFromOther();
        c = stored("n2");
        assertEquals("Newer", text(c, "title"));
        assertEquals("Newer", remote("n2").getString("title"));
        assertEquals(2000, remote("n2").getLong("time_last_updated"));

        other.getTable("notes").get("n2").deleteRecord();
        pushFromOther();
        // A deleted remote record removes the local row instead of trashing it.
        assertNull(stored("n2"));
    }

    @Test
    public void uploadKeepsATrashedNoteInTheTrash() throws Exception {
        startLinked();
        // The local note is stamped 3000, newer than the remote copy at 2000, so its trashed state
        // is uploaded.
        long row = insertLocal("n6", "Trashed", 3000);
        trash(row);
        other.getTable("notes").getOrInsert("n6", note("n6", "Trashed", 2000, 0));
        pushFromOther();
        assertEquals(1, remote("n6").getLong("deleted"));
    }

    @Test
    public void localChangesReachTheNotesRecord() throws Exception {
        startLinked();
        other.getTable("notes").getOrInsert("n3", note("n3", "Shared", 100, 0));
        other.getTable("tags").getOrInsert("n3", new DbxFields().set("tags", list("a")));
        pushFromOther();
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("n3"));

        // Each change carries a later time_last_updated (201 to 205) than the record's 100, so
        // none is taken as stale.
        runService(change("sync_local_star_notes", ids).putExtra("favorite", 1).putExtra("time_last_updated", 201L));
        assertEquals(1, remote("n3").getLong("favorite"));
        runService(change("sync_local_notes_color", ids).putExtra("color", 0xff2196f3).putExtra("time_last_updated", 202L));
        assertEquals(0xff2196f3, (int) remote("n3").getLong("color"));
        runService(change("sync_local_notes_alam", ids).putExtra("alarm", 5000L).putExtra("time_last_updated", 203L));
        assertEquals(5000, remote("n3").getLong("alarm"));
        runService(change("sync_local_notes_restore", ids).putExtra("deleted", 1).putExtra("time_last_updated", 204L));
        assertEquals(1, remote("n3").getLong("deleted"));
        runService(change("sync_local_notes_restore", ids).putExtra("deleted", 0).putExtra("time_last_updated", 205L));
        assertEquals(0, remote("n3").getLong("deleted"));
        assertEquals(205, remote("n3").getLong("time_last_updated"));

        // Deleting removes both the notes record and the tags record.
        runService(change("sync_local_delete_notes", ids));
        assertNull(remote("n3"));
        assertNull(other.getTable("tags").get("n3"));
    }

    private Intent change(String action, ArrayList<String> ids) {
        return new Intent(app, DropboxIntentService.class).putExtra("sync_local_notes", action).putExtra("noteid_list", ids);
    }

    @Test
    public void forcedSyncReconcilesEveryRecordAndTags() throws Exception {
        startLinked();
        insertLocal("n5", "Old", 1000);
        // A stale tag link that the forced sync must replace with the remote set.
        resolver().insert(NoteProvider.NOTE_TAGS_URI, values("note_id", "n5", "tag_id", tag("stale")));
        other.getTable("notes").getOrInsert("n4", note("n4", "New", 100, 0));
        other.getTable("tags").getOrInsert("n4", new DbxFields().set("tags", list("x")));
        other.getTable("notes").getOrInsert("n5", note("n5", "Edited", 2000, 0));
        other.getTable("tags").getOrInsert("n5", new DbxFields().set("tags", list("y")));
        other.sync();

        // force_sync reconciles every record, including n4 which the app has never seen, and
        // replaces tag sets.
        runService(new Intent(app, DropboxIntentService.class).putExtra("sync_remote_changes", "force_sync"));
        assertEquals(new HashSet<>(Arrays.asList("x")), localTags("n4"));
        Cursor c = stored("n5");
        assertEquals("Edited", text(c, "title"));
        assertEquals(new HashSet<>(Arrays.asList("y")), localTags("n5"));
    }

    @Test
    public void settingsLinkMigratesLocalNotesAndUnlinkSwapsBack() throws Exception {
        // Not linked yet, so app.datastore is a local datastore.
        Robolectric.buildActivity(MainActivity.class).setup();
        app.datastore.getTable("notes").getOrInsert("m1", note("m1", "Kept", 100, 0));
        app.datastore.sync();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        // The unlink entry exists only while linked.
        assertNull(fragment.findPreference("unlink_dropbox_sync"));

        Preference link = fragment.findPreference("dropbox_sync");
        link.getOnPreferenceClickListener().onPreferenceClick(link);
        assertTrue(accounts.hasLinkedAccount());
        assertNull(fragment.findPreference("dropbox_sync"));
        // After linking, app.datastore holds no unsynced incoming changes.
        assertFalse(app.datastore.getSyncStatus().hasIncoming);
        other = DbxDatastoreManager.forAccount(accounts.getLinkedAccount()).openDefaultDatastore();
        // The note from the local datastore reaches the linked account.
        assertEquals("Kept", other.getTable("notes").get("m1").getString("title"));

        Preference unlink = fragment.findPreference("unlink_dropbox_sync");
        unlink.getOnPreferenceClickListener().onPreferenceClick(unlink);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-thread work the unlink posted before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(accounts.hasLinkedAccount());
        assertNotNull(fragment.findPreference("dropbox_sync"));
        assertNull(fragment.findPreference("unlink_dropbox_sync"));
    }
}
