/*
 * Keeps the local note database, reached through the content resolver, in step with the remote
 * datastore's notes and tags tables. Each intent takes one path, chosen by its string extras.
 * Single-field edits (favorite, color, alarm, deleted flag) and deletions are written to matching
 * remote records. A forced sync or the default branch loads local notes into the localNotes map
 * and merges remote records into local rows. In that merge each remote note is inserted if new,
 * overwrites the local row if its timestamp is newer, or has the local copy uploaded otherwise,
 * and future reminders are scheduled. After a merge, observers of the note URI and the widget are
 * told to refresh.
 */
package com.ralvatec.bluenote;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ralvatec.bluenote.widget.NoteWidgetProvider;
import com.crashlytics.android.Crashlytics;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxList;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * IntentService hands intents to onHandleIntent one at a time on a single worker thread, so only
 * one handler at a time uses the localNotes field.
 */
public class DropboxIntentService extends IntentService {

    /**
     * Application singleton that supplies loadNotes, getRecords and the datastore whose sync()
     * pushes record edits made here.
     */
    private final BluenoteApp app = BluenoteApp.getInstance();
    /**
     * Local notes keyed by note_id string, giving timeLastUpdated and rowId for each. Only the
     * forced-sync and default branches fill it, and they do so before the merge methods read it.
     */
    private HashMap<String,SyncRecord> localNotes;

    public DropboxIntentService() {
        // The name given to IntentService labels its worker thread.
        super("DropboxSyncManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The action value travels in the sync_local_notes extra, except force_sync, which uses
        // sync_remote_changes. An intent matching none of the values falls through to the default
        // merge branch.
        if ("sync_local_delete_notes".equals(intent.getStringExtra("sync_local_notes"))) {
            // These ids are note_id strings, matched against the note_id field of remote records
            // rather than against local row ids.
            ArrayList<String> notesids = (ArrayList<String>) intent.getSerializableExtra("noteid_list");
            deleteNotes(notesids);
        } else if ("sync_local_star_notes".equals(intent.getStringExtra("sync_local_notes"))) {
            ArrayList<String> notesids = (ArrayList<String>) intent.getSerializableExtra("noteid_list");
            // Absent extras default to 0, so a missing favorite or timestamp is written remotely
            // as 0.
            int favorite = intent.getIntExtra("favorite",0);
            long timelastupdated = intent.getLongExtra("time_last_updated",0);
            setNotesFavorite(notesids, favorite, timelastupdated);
        } else if ("sync_local_notes_color".equals(intent.getStringExtra("sync_local_notes"))) {
            ArrayList<String> notesids = (ArrayList<String>) intent.getSerializableExtra("noteid_list");
            int color = intent.getIntExtra("color",0);
            long timelastupdated = intent.getLongExtra("time_last_updated",0);
            setNotesColor(notesids, color, timelastupdated);
        } else if ("sync_local_notes_alam".equals(intent.getStringExtra("sync_local_notes"))) {
            ArrayList<String> notesids = (ArrayList<String>) intent.getSerializableExtra("noteid_list");
            // The alarm is an epoch time in milliseconds, or 0 when the extra is absent.
            long timeinmillis = intent.getLongExtra("alarm", 0);
            long timelastupdated = intent.getLongExtra("time_last_updated",0);
            setNotesAlarm(notesids, timeinmillis, timelastupdated);
        } else if ("force_sync".equals(intent.getStringExtra("sync_remote_changes"))) {
            // Snapshot the local notes first, because syncRemoteChanges compares every remote
            // record against this map.
            localNotes = app.loadNotes();
            syncRemoteChanges();
        } else if ("sync_local_notes_restore".equals(intent.getStringExtra("sync_local_notes"))) {
            ArrayList<String> notesids = (ArrayList<String>) intent.getSerializableExtra("noteid_list");
            int deleted = intent.getIntExtra("deleted",0);
            long timelastupdated = intent.getLongExtra("time_last_updated",0);
            setNotesDeleted(notesids, deleted, timelastupdated);
        } else {
            // The default branch merges only the record sets that app.getRecords() returns, keyed
            // by table name.
            localNotes = app.loadNotes();
            HashMap<String, Set<DbxRecord>> remoteRecordsMap = app.getRecords();

            Set<String> keySet = remoteRecordsMap.keySet();
            // Starting from empty sets means a table with no entry in the map gives syncRecords
            // nothing to loop over.
            Set<DbxRecord> notesRecords = new HashSet<>();
            Set<DbxRecord> tagsRecords = new HashSet<>();

            // Keys other than notes and tags are ignored.
            for (String key : keySet) {
                if (key.equals("notes")) notesRecords = remoteRecordsMap.get(key);
                else if (key.equals("tags")) tagsRecords = remoteRecordsMap.get(key);
            }

            try {
                // syncRecords uses tagsRecords only for notes it inserts, so existing notes keep
                // their local tag links on this path.
                syncRecords(notesRecords, tagsRecords);
            } catch (DbxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }


    }

    /**
     * Full merge over every record of both remote tables. A first pass handles note records, and a
     * second pass rewrites tag links for notes already known locally.
     */
    private void syncRemoteChanges() {

        DbxTable notesTbl = app.datastore.getTable("notes");
        DbxTable tagTbl = app.datastore.getTable("tags");

        try {

            // Unfiltered queries return every record of each table. tagResult is walked once for
            // each newly inserted note and again in the tag pass.
            DbxTable.QueryResult notesResult = notesTbl.query();
            DbxTable.QueryResult tagResult = tagTbl.query();

            for (DbxRecord record : notesResult) {

                // A deleted record has its local row removed, using the record id as the note_id.
                if (!record.isDeleted()) {
                    String noteid = record.getString("note_id");
                    // A note_id that is not known locally gets a new local row built from all the
                    // remote fields.
                    if (!localNotes.containsKey(noteid)) {

                        ContentValues values = new ContentValues();
                        values.put("note_id", record.getString("note_id"));
                        values.put("title", record.getString("title"));
                        values.put("content", record.getString("content"));
                        values.put("note_type", record.getString("note_type"));
                        values.put("color", record.getLong("color"));
                        values.put("time_last_updated", record.getLong("time_last_updated"));
                        values.put("time_created", record.getLong("time_created"));
                        values.put("alarm", record.getLong("alarm"));
                        // favorite and deleted are read as doubles, while color and the timestamps
                        // are read as longs, and they go into ContentValues with those types.
                        values.put("favorite", record.getDouble("favorite"));
                        values.put("deleted", record.getDouble("deleted"));

                        Uri uri = getContentResolver().insert(NoteProvider.NOTE_URI, values);
                        // The provider returns the new row's URI. Its last path segment is the row
                        // id, used for the tag join rows and as the alarm request code.
                        long rowId = Long.parseLong(uri.getLastPathSegment());

                        // A tag record's id is the note_id of its note, so each matching record
                        // attaches its tag list to the new row.
                        for (DbxRecord tagRecord : tagResult) {
                            if (tagRecord.getId().equals(noteid)) {
                                DbxList tags = tagRecord.getList("tags");
                                attachTags(noteid, rowId, tags);
                            }
                        }

                        // scheduleAlarm does nothing for a null alarm or one not in the future.
                        Long alarm = record.getLong("alarm");
                        scheduleAlarm(alarm, rowId);

                    } else {

                        // Last writer wins on time_last_updated. For example, remote 2000 against
                        // local 1500 overwrites the local row, while 1500 against 1500 uploads the
                        // local copy instead.
                        SyncRecord syncRecord = localNotes.get(noteid);
                        long localTimeLastUpdate = syncRecord.timeLastUpdated;
                        long remoteTimeLastUpdate = record.getLong("time_last_updated");
                        long noteIdLong = syncRecord.rowId;

                        if (remoteTimeLastUpdate > localTimeLastUpdate) {

                            ContentValues values = new ContentValues();
                            values.put("note_id", record.getString("note_id"));
                            values.put("title", record.getString("title"));
                            values.put("content", record.getString("content"));
                            values.put("note_type", record.getString("note_type"));
                            values.put("color", record.getLong("color"));
                            values.put("time_last_updated", record.getLong("time_last_updated"));
                            values.put("time_created", record.getLong("time_created"));
                            values.put("alarm", record.getLong("alarm"));
                            values.put("deleted", record.getDouble("deleted"));
                            values.put("favorite", record.getDouble("favorite"));

                            // The update names the note by note_id both in the URI path and in the
                            // selection.
                            Uri uri = Uri.withAppendedPath(NoteProvider.NOTE_TAGS_URI, noteid);
                            getContentResolver().update(uri, values, "note_id=?", new String[]{noteid});

                            Long alarm = record.getLong("alarm");
                            // Scheduling again with the same row id replaces any pending reminder
                            // for this note.
                            scheduleAlarm(alarm, noteIdLong);

                        } else {
                            // The remote copy is not newer, so push the local row's fields to the
                            // matching remote record.
                            uploadNote(noteIdLong, noteid);
                        }
                    }
                } else {
                    // The deleted record's fields are not read. Its record id serves as the
                    // note_id for the local delete.
                    String noteid = record.getId();
                    getContentResolver().delete(Uri.withAppendedPath(NoteProvider.NOTE_URI, noteid), "note_id=?", new String[]{noteid});
                }
            }

            // Tag pass. For notes in the snapshot, the local links are replaced with the remote
            // list. A deleted tag record clears the links through an empty list.
            for (DbxRecord tagRecord : tagResult) {

                if (!tagRecord.isDeleted()) {

                    String noteid = tagRecord.getId();

                    // Notes inserted in the first pass are not in the snapshot, so their tags come
                    // only from attachTags.
                    if (localNotes.containsKey(noteid)) {
                        DbxList tagRemoteList = tagRecord.getList("tags");
                        replaceTags(noteid, tagRemoteList);
                    }
                } else {
                    String noteid = tagRecord.getId();
                    // An empty list makes replaceTags remove every link for the note.
                    DbxList dbxList = new DbxList();
                    replaceTags(noteid, dbxList);
                }
            }

        } catch (DbxException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // notify widget and content observer
        getContentResolver().notifyChange(NoteProvider.NOTE_URI, null);
        sendBroadcast(NoteWidgetProvider.getUpdateIntent(this));
    }

    /**
     * For each id, sets the deleted flag and timestamp on the first remote note whose note_id
     * field matches, and syncs right after the change. Ids with no remote record are skipped. A
     * DbxException on one id is logged and the loop moves on to the next.
     */
    private void setNotesDeleted(ArrayList<String> notesids, int deleted, long timelastupdated) {

        DbxTable dbxTable = app.datastore.getTable("notes");

        for (String noteid : notesids) {
            DbxFields queryParameters = new DbxFields().set("note_id", noteid);
            try {
                DbxTable.QueryResult queryResult = dbxTable.query(queryParameters);
                if (queryResult.hasResults()) {
                    Iterator<DbxRecord> iterator = queryResult.iterator();
                    DbxRecord dbxRecord = iterator.next();
                    dbxRecord.set("deleted", deleted);
                    dbxRecord.set("time_last_updated", timelastupdated);
                    app.datastore.sync();
                }
            } catch (DbxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Same lookup-and-set loop as setNotesDeleted, writing the alarm time in milliseconds and the
     * timestamp.
     */
    private void setNotesAlarm(ArrayList<String> notesids, long timeinmillis, long timelastupdated) {

        DbxTable dbxTable = app.datastore.getTable("notes");

        for (String noteid : notesids) {
            DbxFields queryParameters = new DbxFields().set("note_id", noteid);
            try {
                DbxTable.QueryResult queryResult = dbxTable.query(queryParameters);
                if (queryResult.hasResults()) {
                    Iterator<DbxRecord> iterator = queryResult.iterator();
                    DbxRecord dbxRecord = iterator.next();
                    dbxRecord.set("alarm", timeinmillis);
                    dbxRecord.set("time_last_updated", timelastupdated);
                    app.datastore.sync();
                }
            } catch (DbxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Same lookup-and-set loop, writing the color int and the timestamp to the first matching
     * remote note.
     */
    private void setNotesColor(ArrayList<String> notesids, int color, long timelastupdated) {

        DbxTable dbxTable = app.datastore.getTable("notes");

        for (String noteid : notesids) {
            DbxFields queryParameters = new DbxFields().set("note_id", noteid);
            try {
                DbxTable.QueryResult queryResult = dbxTable.query(queryParameters);
                if (queryResult.hasResults()) {
                    Iterator<DbxRecord> iterator = queryResult.iterator();
                    DbxRecord dbxRecord = iterator.next();
                    dbxRecord.set("color", color);
                    dbxRecord.set("time_last_updated", timelastupdated);
                    app.datastore.sync();
                }
            } catch (DbxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Same lookup-and-set loop, writing the favorite flag and the timestamp.
     */
    private void setNotesFavorite(ArrayList<String> noteids, int favorite, long timelastupdated) {

        DbxTable dbxTable = app.datastore.getTable("notes");

        for (String noteid : noteids) {
            DbxFields queryParameters = new DbxFields().set("note_id", noteid);
            try {
                DbxTable.QueryResult queryResult = dbxTable.query(queryParameters);
                if (queryResult.hasResults()) {
                    Iterator<DbxRecord> iterator = queryResult.iterator();
                    DbxRecord dbxRecord = iterator.next();
                    dbxRecord.set("favorite", favorite);
                    dbxRecord.set("time_last_updated", timelastupdated);
                    app.datastore.sync();
                }
            } catch (DbxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * For each id, deletes the first remote note whose note_id matches, then the tag record whose
     * id is that note_id, syncing after each deletion. An exception on one id is logged and later
     * ids still run.
     */
    private void deleteNotes(ArrayList<String> noteids) {

        DbxTable notesTable = app.datastore.getTable("notes");
        DbxTable tagsTable = app.datastore.getTable("tags");

        for (String noteid : noteids) {
            DbxFields queryParameters = new DbxFields().set("note_id", noteid);
            try {
                DbxTable.QueryResult queryResult = notesTable.query(queryParameters);
                if (queryResult.hasResults()) {
                    Iterator<DbxRecord> iterator = queryResult.iterator();
                    DbxRecord dbxRecord = iterator.next();
                    dbxRecord.deleteRecord();
                    app.datastore.sync();
                }

                // Tag records are fetched by record id, not by a field query. A null result means
                // the note had no tag record.
                DbxRecord tagRecord = tagsTable.get(noteid);
                if (tagRecord != null) {
                    tagRecord.deleteRecord();
                    app.datastore.sync();
                }
            } catch (DbxException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Same note merge as syncRemoteChanges, but over the given record sets and with no
     * tag-replacement pass, ending with one datastore sync and the change notifications. A
     * DbxException thrown inside the loop leaves later records unprocessed and skips the final
     * sync and notifications.
     */
    public void syncRecords(Set<DbxRecord> notes, Set<DbxRecord> tags) throws DbxException {

        for (DbxRecord record : notes) {

            if (!record.isDeleted()) {
                String noteid = record.getString("note_id");
                if (!localNotes.containsKey(noteid)) {

                    ContentValues values = new ContentValues();
                    values.put("note_id", record.getString("note_id"));
                    values.put("title", record.getString("title"));
                    values.put("content", record.getString("content"));
                    values.put("note_type", record.getString("note_type"));
                    values.put("color", record.getLong("color"));
                    values.put("time_last_updated", record.getLong("time_last_updated"));
                    values.put("time_created", record.getLong("time_created"));
                    values.put("alarm", record.getLong("alarm"));
                    values.put("favorite", record.getDouble("favorite"));
                    values.put("deleted", record.getDouble("deleted"));

                    Uri uri = getContentResolver().insert(NoteProvider.NOTE_URI, values);
                    long rowId = Long.parseLong(uri.getLastPathSegment());

                    // Tags are attached here only for notes inserted in this pass.
                    for (DbxRecord tagRecord : tags) {

                        if (tagRecord.getId().equals(noteid)) {
                            DbxList remoteTags = tagRecord.getList("tags");
                            attachTags(noteid, rowId, remoteTags);
                        }
                    }

                    Long alarm = record.getLong("alarm");
                    scheduleAlarm(alarm, rowId);

                } else {

                    SyncRecord syncRecord = localNotes.get(noteid);
                    long localTimeLastUpdate = syncRecord.timeLastUpdated;
                    long remoteTimeLastUpdate = record.getLong("time_last_updated");
                    long noteIdLong = syncRecord.rowId;

                    // A newer remote copy overwrites the local row. Otherwise uploadNote pushes
                    // the local fields to the remote record.
                    if (remoteTimeLastUpdate > localTimeLastUpdate) {

                        ContentValues values = new ContentValues();
                        values.put("note_id", record.getString("note_id"));
                        values.put("title", record.getString("title"));
                        values.put("content", record.getString("content"));
                        values.put("note_type", record.getString("note_type"));
                        values.put("color", record.getLong("color"));
                        values.put("time_last_updated", record.getLong("time_last_updated"));
                        values.put("time_created", record.getLong("time_created"));
                        values.put("alarm", record.getLong("alarm"));
                        values.put("deleted", record.getDouble("deleted"));
                        values.put("favorite", record.getDouble("favorite"));

                        Uri uri = Uri.withAppendedPath(NoteProvider.NOTE_TAGS_URI, noteid);
                        getContentResolver().update(uri, values, "note_id=?", new String[]{noteid});

                        Long alarm = record.getLong("alarm");
                        scheduleAlarm(alarm, noteIdLong);

                    } else {
                        uploadNote(noteIdLong, noteid);
                    }
                }
            } else {
                String noteid = record.getId();
                getContentResolver().delete(Uri.withAppendedPath(NoteProvider.NOTE_URI, noteid), "note_id=?", new String[]{noteid});
            }
        }

        // A single sync at the end pushes every record change made during this pass.
        app.datastore.sync();

        // notify widget and content observer
        getContentResolver().notifyChange(NoteProvider.NOTE_URI, null);
        sendBroadcast(NoteWidgetProvider.getUpdateIntent(this));
    }

    /**
     * Sets one exact-time wakeup broadcast to ReminderReceiver carrying the note's local row id. A
     * null alarm, or a time at or before now (such as an alarm of 0), schedules nothing.
     */
    private void scheduleAlarm(Long alarm, long noteIdLong) {
        // compare with current time
        long time = Calendar.getInstance().getTimeInMillis();
        // if alarm is not null and time > current time
        if (alarm != null && alarm > time) {
            // set the alarm
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(this, ReminderReceiver.class);
            notificationIntent.putExtra("note_id", noteIdLong);

            // The row id cast to int is the request code, so a later call for the same note
            // replaces its earlier alarm, and FLAG_UPDATE_CURRENT refreshes the extras.
            PendingIntent broadcast = PendingIntent.getBroadcast(this,
                    (int) noteIdLong, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            am.set(AlarmManager.RTC_WAKEUP, alarm, broadcast);
        }
    }

    /**
     * Links each tag title in the list to the note. The tag is looked up by title and its row
     * created when absent, and a join row is inserted only if this note_id and tag_id pair is not
     * already linked, so a title repeated in the list is linked once.
     */
    private void attachTags(String noteid, long noteIdLong, DbxList tags) {

        for (int i = 0; i < tags.size(); i++) {

            String tag = tags.getString(i);
            Cursor tagscursor = getContentResolver().query(NoteProvider.TAGS_URI, null, "title=?", new String[]{tag}, null);
            if (tagscursor.moveToFirst()) {

                long tagID = tagscursor.getLong(tagscursor.getColumnIndex("_id"));

                Cursor noteTagCursor = getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, "note_id=? AND tag_id=?", new String[]{noteid, String.valueOf(tagID)}, null);

                if (!noteTagCursor.moveToFirst()) {
                    ContentValues tagvalues = new ContentValues();
                    tagvalues.put("note_id", noteid);
                    tagvalues.put("tag_id", tagID);
                    // The join row's _id holds the note's local row id.
                    tagvalues.put("_id", noteIdLong);

                    getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, tagvalues);
                }

                noteTagCursor.close();

            } else {

                ContentValues tagvalues = new ContentValues();
                tagvalues.put("title", tag);
                // The new tag's id is the last path segment of the returned URI.
                Uri uri_tag = getContentResolver().insert(NoteProvider.TAGS_URI, tagvalues);

                ContentValues join_values = new ContentValues();
                join_values.put("note_id", noteid);
                join_values.put("tag_id", Long.parseLong(uri_tag.getLastPathSegment()));
                join_values.put("_id", noteIdLong);

                getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, join_values);
            }

            tagscursor.close();
        }
    }

    /**
     * Rebuilds the note's tag links from the remote list. First every join row with this note_id
     * is deleted. Then, if the note exists locally, each title is linked again, and tags that do
     * not exist yet are created.
     */
    private void replaceTags(String noteid, DbxList tagRemoteList) {

        Cursor noteCursor = getContentResolver().query(NoteProvider.NOTE_URI, null, "note_id=?", new String[]{noteid}, null);
        // The delete runs before the note lookup is checked, so a note with no local row is left
        // with no links at all.
        getContentResolver().delete(NoteProvider.NOTE_TAGS_URI, "note_id=?", new String[]{noteid});

        // On a fresh cursor moveToNext moves to the first row. With no local row, no links are
        // inserted.
        if (noteCursor.moveToNext()) {

            long noteRowId = noteCursor.getLong(noteCursor.getColumnIndex("_id"));

            if (!tagRemoteList.isEmpty()) {

                for (int i = 0; i < tagRemoteList.size(); i++) {
                    String tag = tagRemoteList.getString(i);
                    Cursor tagscursor = getContentResolver().query(NoteProvider.TAGS_URI, null, "title=?", new String[]{tag}, null);
                    if (tagscursor.moveToFirst()) {

                        long tag_id = tagscursor.getLong(tagscursor.getColumnIndex("_id"));
                        ContentValues join_values = new ContentValues();
                        join_values.put("note_id", noteid);
                        join_values.put("tag_id", tag_id);
                        join_values.put("_id", noteRowId);
                        getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, join_values);

                    } else {
                        ContentValues tagvalues = new ContentValues();
                        tagvalues.put("title", tag);
                        Uri uri_tag = getContentResolver().insert(NoteProvider.TAGS_URI, tagvalues);

                        ContentValues join_values = new ContentValues();
                        join_values.put("note_id", noteid);
                        join_values.put("tag_id", Long.parseLong(uri_tag.getLastPathSegment()));
                        join_values.put("_id", noteRowId);
                        getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, join_values);
                    }

                    tagscursor.close();
                }

            } else {
                // no remote tags left for this note
                getContentResolver().delete(NoteProvider.NOTE_TAGS_URI, "_id=?", new String[]{String.valueOf(noteRowId)});
            }

        }

        noteCursor.close();
    }

    /**
     * Reads the local row by its row id and writes its fields over the first remote record with a
     * matching note_id, then syncs. No remote record is created when none matches, and note_type
     * is not written.
     */
    private void uploadNote(long noteIdLong, String noteid) {

        Uri uri = Uri.withAppendedPath(NoteProvider.NOTE_URI, String.valueOf(noteIdLong));

        Cursor noteCursor = getContentResolver().query(uri, Note.PROJECTION, "_id=?", null, null);
        Note note = Note.fromCursor(noteCursor);
        noteCursor.close();

        DbxFields queryParameters = new DbxFields()
                .set("note_id", noteid);    //set(String id, String value)

        DbxTable dbxTable = app.datastore.getTable("notes");

        try {
            DbxTable.QueryResult queryResult = dbxTable.query(queryParameters);
            if (queryResult.hasResults()) {
                Iterator<DbxRecord> iterator = queryResult.iterator();
                DbxRecord dbxRecord = iterator.next();
                dbxRecord
                        .set("note_id", noteid)
                        .set("title", note.getTitle())
                        .set("content", note.getContent())
                        .set("color", note.getColor())
                        .set("alarm", note.getAlarm().longValue())
                        .set("deleted", note.getDeleted())
                        .set("time_created", note.getTimeCreated())
                        .set("favorite", note.getFavorite())
                        .set("time_last_updated", note.getTimeLastUpdated());
                app.datastore.sync();
            }

        } catch (DbxException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
