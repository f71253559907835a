/*
 * Robolectric tests for settings, backup and restore, the passcode screen, the about screen,
 * reminders after boot, the pro purchase flow and first-run demo data. Most flows begin at
 * MainActivity through startMain, whose controller is kept so later steps can pause it or reuse
 * its activity. The next helper follows each started intent into a real activity. AsyncTasks run
 * on the calling thread, so file work and toasts finish before the assertions. Backup and restore
 * are compared through snapshot, which flattens notes, their tag names and the tag count into
 * strings.
 */
package com.ralvatec.bluenote;

import static com.ralvatec.bluenote.TestNotes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    /**
     * The Robolectric application, used for the content resolver, system services and broadcasts.
     */
    private Application app;
    /**
     * Default shared preferences, read to check IsPro, passcode and similar flags after the UI
     * acts.
     */
    private SharedPreferences prefs;
    /**
     * Null until startMain runs. openSettings reuses its activity, and the theme test pauses and
     * resumes it.
     */
    private ActivityController<MainActivity> main;

    @Rule
    public final TestRule notes = freshNotes();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Running every AsyncTask inline on the caller means backup and import have finished by
        // the time the following assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity startMain() {
        // A launcher intent, so MainActivity starts as it would from the home screen. The idle
        // then runs whatever it posted at startup.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Fails unless the last activity started from the given one is of the expected class. It
        // then builds that activity from the same intent, so extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    private SettingsActivity openSettings() {
        // Starts MainActivity only if no controller exists yet, then opens settings through its
        // settings view.
        MainActivity activity = main == null ? startMain() : main.get();
        activity.findViewById(R.id.action_settings).performClick();
        return next(activity, SettingsActivity.class);
    }

    private static PreferenceFragment fragment(SettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the preference's row in the settings list, as a user would. */
    private static void tap(SettingsActivity settings, String key) {
        // Every adapter row whose Preference key matches gets clicked. If no key matches, nothing
        // is clicked and only the looper idles.
        ListAdapter adapter = ((ListView) settings.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
                ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Each tag title makes a new tag. */
    private static long insertNote(String title, String content, String type, long alarm, String... tags) {
        // Tags are created in argument order, so their ids and the backup's tag lists follow that
        // order.
        long[] tagIds = new long[tags.length];
        for (int i = 0; i < tags.length; i++)
            tagIds[i] = tag(tags[i]);
        return note(values("title", title, "content", content, "note_type", type, "alarm", alarm, "deleted", 0), tagIds);
    }

    /** Each note as "title|note_id|alarm|tag,tag," (each link's _id must be its note's row id), then the tag count. */
    private List<String> snapshot() {
        // Notes are sorted by title, and each note's links by tag_id, so two snapshots compare
        // equal only when titles, note_ids, alarms, linked tag names and tag counts all match.
        List<String> rows = new ArrayList<>();
        Cursor notes = app.getContentResolver().query(NoteProvider.NOTE_URI, null, null, null, "title");
        while (notes.moveToNext()) {
            StringBuilder row = new StringBuilder(notes.getString(notes.getColumnIndex("title")) + "|"
                    + notes.getString(notes.getColumnIndex("note_id")) + "|" + notes.getLong(notes.getColumnIndex("alarm")) + "|");
            Cursor links = app.getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, "note_id=?",
                    new String[]{notes.getString(notes.getColumnIndex("note_id"))}, "tag_id");
            while (links.moveToNext()) {
                // Column 0 of the note cursor is compared with each link's _id. This asserts the
                // invariant stated above for every snapshot, including after a restore.
                assertEquals(notes.getLong(0), links.getLong(links.getColumnIndex("_id")));
                Cursor tag = app.getContentResolver().query(NoteProvider.TAGS_URI, null, "_id=?",
                        new String[]{links.getString(links.getColumnIndex("tag_id"))}, null);
                tag.moveToFirst();
                row.append(tag.getString(tag.getColumnIndex("title"))).append(',');
            }
            rows.add(row.toString());
        }
        Cursor tags = app.getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null);
        rows.add("tags=" + tags.getCount());
        return rows;
    }

    private void pick(SettingsActivity settings, File file) {
        // Import runs after a confirmation and asks for a file with request code 7. The picker's
        // own result is fed back to settings, just as the system would return it.
        tap(settings, "import");
        confirm();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        picker.onFilePicked(Uri.fromFile(file));
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsHoldTheKeysTheCodeReadsAndDarkThemeIsProOnly() {
        SettingsActivity settings = openSettings();
        PreferenceFragment fragment = fragment(settings);
        // These keys must exist in the settings screen, and the calendar setting must default to
        // "created".
        assertTrue(fragment.findPreference("settings_category") != null && fragment.findPreference("dropbox_sync") != null);
        assertTrue(fragment.findPreference("backup") != null && fragment.findPreference("import") != null);
        assertEquals("created", ((ListPreference) fragment.findPreference("calendar")).getValue());
        // Without IsPro, the dark theme option is disabled. After IsPro is committed, a newly
        // opened settings screen enables it and a tap checks it.
        assertFalse(fragment.findPreference("app_theme").isEnabled());

        prefs.edit().putBoolean("IsPro", true).commit();
        settings = openSettings();
        assertTrue(fragment(settings).findPreference("app_theme").isEnabled());
        tap(settings, "app_theme");
        assertTrue(((CheckBoxPreference) fragment(settings).findPreference("app_theme")).isChecked());
        // Pausing and resuming MainActivity is enough for it to apply the dark theme.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(R.style.AppThemeDark, (int) shadowOf(main.get()).callGetThemeResId());
    }

    @Test
    public void backupWritesNotesTagsAndPairs() throws Exception {
        SettingsActivity settings = openSettings();
        // Inserted after settings opens, so the first launch has already run.
        insertNote("Trip", "pack", "note", 0, "Travel", "Fun");
        tap(settings, "backup");
        confirm();
        assertEquals("Backup Successful", ShadowToast.getTextOfLatestToast());

        // The backup holds 2 notes: the first launch's one note plus Trip. It holds 6 tags: four
        // from the first launch plus Travel and Fun. The two tags_by_note entries follow the
        // notes' order, and each lists its tag names in insertion order.
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(new File(NoteBackup.BACKUP_FILE).toPath()), "UTF-8"));
        assertEquals(2, backup.getJSONArray("notes").length());
        assertEquals(6, backup.getJSONArray("tags").length());
        JSONArray pairs = backup.getJSONArray("tags_by_note");
        assertEquals(2, pairs.length());
        JSONObject trip = pairs.getJSONObject(1);
        assertEquals(backup.getJSONArray("notes").getJSONObject(1).getString("note_id"), trip.getString("note_id"));
        assertEquals("[\"Travel\",\"Fun\"]", trip.getJSONArray("tags").toString());
    }

    @Test
    public void restoreReplacesEverythingAndReschedulesReminders() {
        SettingsActivity settings = openSettings();
        // An alarm one hour ahead. Only this note should be rescheduled, because Shop's alarm is
        // 0.
        long future = System.currentTimeMillis() + 3_600_000;
        insertNote("Trip", "pack", "note", future, "Travel", "Fun");
        insertNote("Shop", "[ ] milk", "list", 0, "Fun");
        tap(settings, "backup");
        confirm();
        List<String> before = snapshot();

        // Changes the data after the backup by adding a note and tag and deleting tag 1. Restoring
        // must undo both, and the snapshot must match the one taken before.
        insertNote("Later", "gone after restore", "note", 0, "Extra");
        app.getContentResolver().delete(Uri.withAppendedPath(NoteProvider.TAGS_URI, "1"), null, null);
        pick(settings, new File(NoteBackup.BACKUP_FILE));

        assertEquals("Import Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(before, snapshot());
        // After the restore, exactly one alarm is scheduled, at Trip's time.
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(future, alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void restoreOfANonBackupOrMissingFileKeepsTheNotes() throws Exception {
        SettingsActivity settings = openSettings();
        List<String> before = snapshot();
        // Each file below is rejected: plain text, an empty JSON object, and a well-formed backup
        // whose alarm is not a number. A missing file gives a different toast.
        File text = new File(app.getFilesDir(), "notes.txt");
        FileWriter writer = new FileWriter(text);
        writer.write("just some text");
        writer.close();
        pick(settings, text);
        assertEquals("Import Failed", ShadowToast.getTextOfLatestToast());
        writer = new FileWriter(text);
        writer.write("{}");
        writer.close();
        pick(settings, text);
        assertEquals("Import Failed", ShadowToast.getTextOfLatestToast());
        writer = new FileWriter(text);
        // Its tags entry is valid, so if the import were applied in part, the tag count in the
        // snapshot would change.
        writer.write("{\"tags\":[{\"title\":\"New\"}],\"notes\":[{\"title\":\"Bad\",\"alarm\":\"soon\"}],\"tags_by_note\":[]}");
        writer.close();
        pick(settings, text);
        assertEquals("Import Failed", ShadowToast.getTextOfLatestToast());
        pick(settings, new File(app.getFilesDir(), "missing.json"));
        assertEquals("Can't read backup file", ShadowToast.getTextOfLatestToast());
        // The snapshot equals the one taken first, showing that no failed import changed notes,
        // links or tags.
        assertEquals(before, snapshot());
    }

    private static void type(PasscodeActivity activity, String digits) {
        ((EditText) activity.findViewById(R.id.passcodEditText)).setText(digits);
    }

    @Test
    public void passcodeIsSetTwiceEnteredAndRemoved() {
        // With no passcode set, launching MainActivity starts no other activity.
        assertEquals(null, shadowOf(startMain()).getNextStartedActivity());
        SettingsActivity settings = openSettings();
        tap(settings, "set_passcode");
        PasscodeActivity set = next(settings, PasscodeActivity.class);
        // The code is entered twice. After a mismatch (1234 then 4321), the screen stays open. A
        // third entry of 1234 matches the first, finishes the screen and stores the int 1234.
        type(set, "1234");
        shadowOf(set).clickMenuItem(R.id.action_done);
        type(set, "4321");
        shadowOf(set).clickMenuItem(R.id.action_done);
        assertFalse(set.isFinishing());
        type(set, "1234");
        shadowOf(set).clickMenuItem(R.id.action_done);
        assertTrue(set.isFinishing());
        assertEquals(1234, prefs.getInt("passcode", 0));

        // A fresh launch now goes to the passcode screen first. A wrong code shows the error text,
        // and back does not leave the screen.
        PasscodeActivity enter = next(startMain(), PasscodeActivity.class);
        type(enter, "1111");
        assertEquals("Wrong Passcode", ((TextView) enter.findViewById(R.id.repasscode_textView)).getText().toString());
        enter.onBackPressed();
        assertFalse(enter.isFinishing());
        // Typing the right code finishes the screen with RESULT_OK without pressing done.
        type(enter, "1234");
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());

        // Removal also asks for the code. The stored key stays after a wrong entry and is gone
        // after the right one.
        tap(settings, "remove_passcode");
        PasscodeActivity remove = next(settings, PasscodeActivity.class);
        type(remove, "1111");
        assertEquals("Wrong Passcode", ((TextView) remove.findViewById(R.id.repasscode_textView)).getText().toString());
        assertTrue(prefs.contains("passcode"));
        type(remove, "1234");
        assertFalse(prefs.contains("passcode"));
    }

    @Test
    public void aboutLinksOpenTheirPagesAndLicensesShow() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.about).performClick();
        AboutActivity about = next(activity, AboutActivity.class);
        int[] links = {R.id.community_link, R.id.jovie_link, R.id.dev, R.id.app_logo};
        for (int id : links) {
            about.findViewById(id).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith(id == R.id.app_logo ? "market://" : "https://"));
        }
        // This view opens a dialog that is shown at once, and home finishes the screen.
        about.findViewById(R.id.open).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void bootReschedulesFutureRemindersAndTheAlarmPostsANotification() {
        long future = System.currentTimeMillis() + 3_600_000;
        // Groceries' alarm is an hour ahead. Old's is future − 7,200,000 ms, an hour in the past,
        // so only Groceries is rescheduled on boot.
        long id = insertNote("Groceries", "[ ] milk", "list", future);
        insertNote("Old", "past", "note", future - 7_200_000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(future, alarms.get(0).getTriggerAtMs());
        // Firing the alarm starts ReminderIntentService. Its onHandleIntent is called directly to
        // post the notification.
        shadowOf(am).fireAlarm(alarms.get(0));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ReminderIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ReminderIntentService.class, service).create().get().onHandleIntent(service);

        // The notification id is the note's row id cast to int. Its text is the checklist content
        // as ChecklistFormatter renders it.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) id);
        assertEquals("Groceries", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ChecklistFormatter.toSpanned("[ ] milk").toString(),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent carries the "list_item_click" action. MainActivity,
        // started with it, goes on to open the note with that id.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("list_item_click", open.getAction());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void proDialogWhenBillingReadyAndOnlyTheProProductTurnsProOn() {
        MainActivity activity = startMain();
        // The get-pro menu item shows a dialog when billing is ready. Its positive button alone
        // does not turn pro on.
        shadowOf(activity).clickMenuItem(R.id.get_pro);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("IsPro", false));

        // The listener is driven directly. A purchase of a different product id changes nothing.
        // The pro product id sets IsPro and hides the pro view.
        PurchaseListener listener = new PurchaseListener(activity);
        listener.onProductPurchased("com.ralvatec.bluenote.other", null);
        assertFalse(prefs.getBoolean("IsPro", false));
        listener.onProductPurchased("com.ralvatec.bluenote.pro", null);
        assertTrue(prefs.getBoolean("IsPro", false));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.pro).getVisibility());
    }

    @Test
    public void proLabelWithoutBillingSaysBillingFailed() {
        // Making the billing bind action unbindable means the pro view only shows a toast and no
        // dialog appears.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        MainActivity activity = startMain();
        activity.findViewById(R.id.pro).performClick();
        assertEquals("支付初始化失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void demoDataIsInsertedOnlyOnTheFirstRun() {
        // The first launch inserts demo data. A second launch after destroy must not add more,
        // leaving one note, four tags and one link from that note.
        startMain();
        main.pause().stop().destroy();
        startMain();
        Cursor notes = app.getContentResolver().query(NoteProvider.NOTE_URI, null, null, null, null);
        assertEquals(1, notes.getCount());
        assertEquals(4, app.getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null).getCount());
        notes.moveToFirst();
        Cursor links = app.getContentResolver().query(Uri.withAppendedPath(NoteProvider.NOTE_TAGS_URI,
                notes.getString(notes.getColumnIndex("note_id"))), null, null, null, null);
        assertEquals(1, links.getCount());
    }
}
