/*
 * Writes all notes, tags and note–tag links to one JSON file on external storage and restores them
 * from such a file. backup reads the three tables through the content provider into an object with
 * "notes", "tags" and "tags_by_note" arrays, where links name tags by title rather than by id.
 * restore parses a file, replaces the table contents inside a database transaction, inserting
 * tags, then notes, then links that look both up again, and finally re-arms future reminders. That
 * order matters because each link needs its note and tag rows to exist already.
 */
package com.ralvatec.bluenote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBackup {

    /**
     * Backups live in a Bluenote folder on the primary external storage; the path is computed once
     * when the class loads.
     */
    public static final String BACKUP_DIR = Environment.getExternalStorageDirectory().toString()
            + "/Bluenote";
    public static final String BACKUP_FILE = BACKUP_DIR + "/backup.json";

    /**
     * Supplies the content resolver for every query and insert, and the alarm service for
     * reminders.
     */
    private final Context context;

    public NoteBackup(Context context) {
        this.context = context;
    }

    /**
     * The JSON is built before the old file is touched, so a failure while reading the tables
     * leaves any earlier backup in place.
     */
    public void backup() throws IOException, JSONException {
        JSONObject backupObj = buildBackupJson();
        File backupFile = new File(BACKUP_FILE);
        if (backupFile.exists()) {
            backupFile.delete();
        }
        // Creates the Bluenote folder when missing; if it cannot be made, creating or opening the
        // file below throws IOException.
        backupFile.getParentFile().mkdirs();
        backupFile.createNewFile();
        FileWriter writer = new FileWriter(backupFile);
        // Written with two-space indentation, so each value sits on its own line.
        writer.write(backupObj.toString(2));
        writer.flush();
        writer.close();
    }

    public void restore(String fileStr) throws IOException, URISyntaxException, JSONException {
        JSONObject backup = readBackupFile(fileStr);
        // The three lists are read before the tables are cleared, so a file that is not a backup
        // leaves the notes as they are.
        JSONArray tags = backup.getJSONArray("tags");
        JSONArray notes = backup.getJSONArray("notes");
        JSONArray tagsByNote = backup.getJSONArray("tags_by_note");
        // Clearing and refilling the tables commit together, so a restore that fails part way
        // leaves the notes and tags as they were and is reported as failed.
        SQLiteDatabase db = NoteDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // All three tables are emptied before any insert, so restoring the same file twice
            // yields the same rows, not duplicates.
            clearTables();

            //read and insert tags
            ArrayList<ContentProviderOperation> tagsOperations = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                //only tags that have a title are inserted
                if (tag.has("title")) {
                    ContentValues cv = new ContentValues();
                    cv.put("title", tag.getString("title"));
                    tagsOperations.add(ContentProviderOperation.newInsert(NoteProvider.TAGS_URI)
                            .withValues(cv)
                            .build());
                }
            }
            try {
                // Tags go in as one batch; both provider failures become JSONException so callers
                // handle a single failure type and setTransactionSuccessful is skipped.
                context.getContentResolver().applyBatch("com.ralvatec.bluenote.NoteProvider", tagsOperations);
            } catch (RemoteException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                throw new JSONException(e.toString());
            } catch (OperationApplicationException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                throw new JSONException(e.toString());
            }
            //read and insert notes
            ArrayList<ContentProviderOperation> notesOperations = new ArrayList<>();
            for (int i = 0; i < notes.length(); i++) {
                JSONObject noteObj = notes.getJSONObject(i);
                // Each note object is converted by Note's JSON constructor and inserted with its
                // stored note_id, which linkTags later queries by.
                Note note = new Note(noteObj);
                notesOperations.add(
                        ContentProviderOperation.newInsert(NoteProvider.NOTE_URI).withValues(note.toContentValues())
                                .build());
            }
            try {
                context.getContentResolver().applyBatch("com.ralvatec.bluenote.NoteProvider", notesOperations);
            } catch (RemoteException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                throw new JSONException(e.toString());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                throw new JSONException(e.toString());
            }
            //read and insert tag/note pairs
            for (int i = 0; i < tagsByNote.length(); i++) {
                JSONObject noteTagObj = tagsByNote.getJSONObject(i);
                // Entries without note_id are skipped; one with note_id but no tags array throws
                // JSONException and aborts the restore.
                if (noteTagObj.has("note_id")) {
                    linkTags(noteTagObj.getString("note_id"), noteTagObj.getJSONArray("tags"));
                }
            }
            // Marks success only once all three groups are in; endTransaction in finally commits
            // when marked and rolls back otherwise.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Alarms are re-armed after the commit, from the rows now stored, so they carry the
        // restored rows' ids.
        rescheduleAlarms();
    }

    /**
     * Links one note to each tag title in the list. For every title it looks up the note's integer
     * row id and the tag's id by title, then inserts a note_tags row holding the note's string id,
     * the tag id and, as _id, the note's row id. A title with no matching tag is skipped; if
     * several tags share a title, the first row returned is used.
     */
    private void linkTags(String noteId, JSONArray tags) throws JSONException {
        for (int i = 0; i < tags.length(); i++) {
            String tagTitle = tags.getString(i);
            // The note is queried again for each title; the answer is the same each time.
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(NoteProvider.NOTE_URI, noteId),
                    null, "note_id=?", new String[]{noteId}, null);
            // Stays 0 when no note with that note_id is found.
            long noteIntId = 0;
            if (cursor.moveToFirst()) {
                noteIntId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }
            //Get Tag id from db, find the tag by title
            Cursor tagsCursor = context.getContentResolver().query(NoteProvider.TAGS_URI, null, "title=?",
                    new String[]{tagTitle}, null);
            if (tagsCursor.moveToFirst()) {
                long id = tagsCursor.getLong(tagsCursor.getColumnIndex(BaseColumns._ID));
                ContentValues cv = new ContentValues();
                cv.put("note_id", noteId);
                cv.put("tag_id", id);
                cv.put(BaseColumns._ID, noteIntId);
                context.getContentResolver().insert(NoteProvider.NOTE_TAGS_URI, cv);
            }
            tagsCursor.close();
            cursor.close();
        }
    }

    /**
     * Deletes every row of notes, tags and note_tags through the provider, passing no selection.
     */
    private void clearTables() {
        context.getContentResolver().delete(NoteProvider.NOTE_URI, null, null);
        context.getContentResolver().delete(NoteProvider.TAGS_URI, null, null);
        context.getContentResolver().delete(NoteProvider.NOTE_TAGS_URI, null, null);
    }

    /**
     * Builds the backup object: one JSON object per note with its stored fields, one object per
     * tag holding only its title, and a tags_by_note entry only for notes with at least one tag.
     * Example: note A tagged work and home plus untagged note B give two notes and one entry
     * {note_id: A, tags: [work, home]}.
     */
    private JSONObject buildBackupJson() throws JSONException {
        JSONArray notesArray = new JSONArray();
        JSONArray tagsArray = new JSONArray();
        JSONArray tagsByNoteArray = new JSONArray();
        for (Note note : loadNotes()) {
            JSONObject noteJson = new JSONObject();
            // The row's integer _id is not written; links in the file refer to note_id instead.
            noteJson.put("note_id", note.getNoteId());
            noteJson.put("title", note.getTitle());
            noteJson.put("content", note.getContent());
            noteJson.put("color", note.getColor());
            noteJson.put("alarm", note.getAlarm());
            noteJson.put("deleted", note.getDeleted());
            noteJson.put("favorite", note.getFavorite());
            noteJson.put("time_created", note.getTimeCreated());
            noteJson.put("time_last_updated", note.getTimeLastUpdated());
            noteJson.put("note_type", note.getNoteType());
            notesArray.put(noteJson);
            if (!loadTagTitles(note.getNoteId()).isEmpty()) {
                JSONObject noteTagsJson = new JSONObject();
                noteTagsJson.put("note_id", note.getNoteId());
                noteTagsJson.put("tags", new JSONArray(loadTagTitles(note.getNoteId())));
                tagsByNoteArray.put(noteTagsJson);
            }
        }
        for (Tag tag : loadTags()) {
            JSONObject tagJson = new JSONObject();
            tagJson.put("title", tag.getText());
            tagsArray.put(tagJson);
        }
        JSONObject backupJson = new JSONObject();
        backupJson.put("notes", notesArray);
        backupJson.put("tags", tagsArray);
        backupJson.put("tags_by_note", tagsByNoteArray);

        return backupJson;
    }

    /**
     * Reads the rows the provider returns for the notes URI with no selection; every column is
     * looked up by name, so Note.PROJECTION must include all ten columns read here.
     */
    private List<Note> loadNotes() {
        ArrayList<Note> notes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(NoteProvider.NOTE_URI, Note.PROJECTION, null, null, null);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            note.setContent(cursor.getString(cursor.getColumnIndex("content")));
            note.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            note.setAlarm(cursor.getLong(cursor.getColumnIndex("alarm")));
            note.setNoteId(cursor.getString(cursor.getColumnIndex("note_id")));
            note.setTimeCreated(cursor.getLong(cursor.getColumnIndex("time_created")));
            note.setTimeLastUpdated(cursor.getLong(cursor.getColumnIndex("time_last_updated")));
            note.setNoteType(cursor.getString(cursor.getColumnIndex("note_type")));
            note.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            note.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /**
     * Collects each tag's title only; ids are dropped because the file links tags by title.
     */
    private List<Tag> loadTags() {
        ArrayList<Tag> tags = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            tags.add(new Tag(title));
        }
        cursor.close();
        return tags;
    }

    /**
     * Queries the note_tags URI with the note's id appended and reads a title column from each
     * row, so that URI must return tag titles for one note; an empty list means the note has no
     * tags.
     */
    private ArrayList<String> loadTagTitles(String id) {
        ArrayList<String> tagTitles = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(NoteProvider.NOTE_TAGS_URI, id);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                tagTitles.add(title);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tagTitles;
    }

    /**
     * Reads the whole file into one string and parses it as a JSON object. Line breaks are dropped
     * while reading, which the indented output of backup tolerates because there they only
     * separate tokens. new File(URI) needs an absolute file: URI; other schemes throw
     * IllegalArgumentException.
     */
    private JSONObject readBackupFile(String fileStr) throws IOException, URISyntaxException,
            JSONException {
        File backupFile = new File(new URI(fileStr));
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(backupFile));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return new JSONObject(sb.toString());
    }

    /**
     * Passes every note's _id and alarm to scheduleAlarm, which skips unset or past times.
     */
    private void rescheduleAlarms() {
        Cursor cursor = context.getContentResolver().query(NoteProvider.NOTE_URI,
                new String[]{BaseColumns._ID, "alarm"},
                null, null, null);
        while (cursor.moveToNext()) {
            scheduleAlarm(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                    cursor.getLong(cursor.getColumnIndex("alarm")));
        }
        cursor.close();
    }

    /**
     * Sets a wake-up alarm for a note only when alarm is a time in milliseconds after now.
     * Example: an alarm of 0, or a time that has already passed, does nothing.
     */
    void scheduleAlarm(long id, Long alarm) {
        Calendar now = Calendar.getInstance();
        long currentTime = now.getTimeInMillis();

        if (alarm > 0 && alarm > currentTime) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ReminderReceiver.class);
            intent.putExtra("note_id", id);
            // The note's row id, cast to int, is the request code, so each note gets its own
            // pending broadcast and scheduling the same note again updates it, with
            // FLAG_UPDATE_CURRENT replacing the extras.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    (int) id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, alarm, sender);
        }
    }
}
