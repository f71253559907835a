package com.ralvatec.bluenote;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class NoteProvider extends ContentProvider {
    /**
     * Unmatched URIs give NO_MATCH (-1), which no case handles. query then returns null, insert
     * returns the URI with /0 appended, and delete and update change nothing.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These URIs use the same authority string as the addURI registrations below; a change to one
     * must be made to the other.
     */
    public static final Uri NOTE_URI = Uri.parse("content://com.example.bluenote.NoteProvider/note");
    public static final Uri FAVORITE_URI = Uri.parse("content://com.example.bluenote.NoteProvider/favorite");
    public static final Uri ALARM_URI = Uri.parse("content://com.example.bluenote.NoteProvider/alarm");
    public static final Uri DELETED_URI = Uri.parse("content://com.example.bluenote.NoteProvider/deleted");

    public static final Uri TAGS_URI = Uri.parse("content://com.example.bluenote.NoteProvider/tags");
    public static final Uri NOTE_TAGS_URI = Uri.parse("content://com.example.bluenote.NoteProvider/note_tags");



    /**
     * Match codes only need to be distinct; the switch statements never rely on their order or
     * values.
     */
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int FAVORITE_NOTE = 3;
    private static final int FAVORITE_NOTE_ID = 4;
    private static final int ALARM_NOTE = 5;
    private static final int DELETED_NOTES = 6;
    private static final int DELETED_NOTE_ID = 7;

    private static final int TAGS = 10;
    private static final int TAG_ID = 8;
    private static final int NOTE_TAG_ID = 9;
    private static final int TABLE_NOTE_TAGS = 11;
    private static final int ID_NOTE_TAG_ID = 13;
    private static final int ID_TAG_NOTE_ID = 12;
    private static final int NOTE_ID_OBJ = 14;

    private NoteDbHelper dbHelper;
    /**
     * Reassigned by every insert, delete and update call rather than kept from onCreate.
     */
    private SQLiteDatabase writableDb;

    /**
     * Left-joins notes to their note_tags rows through the note UUID; used by the notes-with-tag
     * query.
     */
    String NOTE_JOIN = "note LEFT OUTER JOIN note_tags"
            + " ON note." + Note.COLUMN_NOTE_ID
            + "=note_tags."
            + "note_id";

    /**
     * Left-joins tags to note_tags through the tag _id; used by the tags-of-a-note query.
     */
    String TAGS_JOIN = "tags LEFT OUTER JOIN note_tags"
            + " ON note_tags.tag_id"
            + "=tags."
            + "_id";

    static {
        // UriMatcher tries a node's children in the order they were added and takes the first fit,
        // so a numeric segment reaches the # pattern before *. Thus note/42 is NOTE_ID and
        // note/<uuid> is NOTE_ID_OBJ, while note/tag/7 follows the literal tag path. Likewise
        // note_tags/5 is NOTE_TAG_ID and note_tags/<uuid> is ID_TAG_NOTE_ID.
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note", NOTES);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note/#", NOTE_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "favorite", FAVORITE_NOTE);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "favorite/#", FAVORITE_NOTE_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "alarm", ALARM_NOTE);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "deleted", DELETED_NOTES);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "deleted/#", DELETED_NOTE_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "tags/#", TAG_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note_tags/#", NOTE_TAG_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "tags", TAGS);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note_tags", TABLE_NOTE_TAGS);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note_tags/*", ID_TAG_NOTE_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note/tag/#", ID_NOTE_TAG_ID);
        URI_MATCHER.addURI("com.example.bluenote.NoteProvider", "note/*", NOTE_ID_OBJ);
    }

    public NoteProvider() {

    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        dbHelper = NoteDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Only the two join cases use this builder; every other case queries the database
        // directly.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder ();
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            // The caller's projection is replaced by the full note column list. Selection,
            // arguments and sort order pass through.
            case NOTES:
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                Note.PROJECTION,
                                selection,
                                selectionArgs,
                                null, null,
                                sortOrder);
                break;
            // The path id becomes the only selection argument while the selection text comes from
            // the caller, so that text must hold exactly one ?. ReminderIntentService passes _id=?
            // for note/42, which runs with the argument "42".
            case NOTE_ID:
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                projection,
                                selection,
                                new String[]{uri.getLastPathSegment()},
                                null, null, null);
                break;
            // The favorite, alarm and deleted lists run the same unsorted note query. All
            // filtering comes from the caller's selection, so a null selection, as the boot
            // handlers send, returns every note.
            case FAVORITE_NOTE:
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                Note.PROJECTION,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            case ALARM_NOTE:
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                Note.PROJECTION,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            case DELETED_NOTES:
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                Note.PROJECTION,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            // Unlike NOTE_ID, this case writes its own _id=? selection and ignores the caller's.
            case DELETED_NOTE_ID:
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                projection,
                                Note.COLUMN_ID + "=?",
                                new String[]{uri.getLastPathSegment()},
                                null, null, null);
                break;
            // The tag and note_tags cases return all columns and use only the caller's selection;
            // the id in the path is not read.
            case TAG_ID:
                cursor = dbHelper.getReadableDatabase()
                        .query("tags",
                                null,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            case NOTE_TAG_ID:
                cursor = dbHelper.getReadableDatabase()
                        .query("note_tags",
                                null,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            case TABLE_NOTE_TAGS:
                cursor = dbHelper.getReadableDatabase()
                        .query("note_tags",
                                null,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            case TAGS:
                cursor = dbHelper.getReadableDatabase()
                        .query("tags",
                                null,
                                selection,
                                selectionArgs,
                                null, null, null);
                break;
            case ID_TAG_NOTE_ID: // to query the tags attached to a note using the note uuid
                // Selects joined rows whose note_id equals the UUID from the path. A null
                // projection returns the columns of both tables.
                qb.setTables(TAGS_JOIN);
                String noteUuid = uri.getLastPathSegment();
                cursor = qb.query(dbHelper.getReadableDatabase(),
                        null,
                        Note.COLUMN_NOTE_ID + "=?",
                        new String[]{noteUuid},
                        null,
                        null,
                        null);
                break;
            case ID_NOTE_TAG_ID:
                // For note/tag/7, returns the table-qualified note columns of rows linked to tag 7
                // whose deleted value is 0.
                qb.setTables(NOTE_JOIN);
                String tagId = uri.getLastPathSegment();
                cursor = qb.query(dbHelper.getReadableDatabase(),
                        Note.PROJECTION_WITH_TABLE,
                        "tag_id=? AND " + Note.COLUMN_DELETED + "=0",
                        new String[]{tagId},
                        null,
                        null,
                        null);
                break;
            case NOTE_ID_OBJ:
                // Returns only _id for the caller's selection; the path segment is not used.
                cursor = dbHelper.getReadableDatabase()
                        .query("note",
                                new String[]{Note.COLUMN_ID},
                                selection,
                                selectionArgs,
                                null, null, sortOrder);
                break;
        }

        if(cursor != null) {
            // Binds the cursor to the request URI so that a notifyChange on it from insert, delete
            // or update lets the cursor's observers reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays 0 when the URI matches no insertable table, so the result ends in /0.
        // SQLiteDatabase.insert returns -1 on failure, giving /-1, and a note inserted as row 57
        // gives .../note/57.
        long id = 0;
        writableDb = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case NOTES:
               id = writableDb.insert("note",
                        null,
                        values);
                break;
            case TABLE_NOTE_TAGS:
               id = writableDb.insert("note_tags",
                        null,
                        values);
                break;
            case TAGS:
               id = writableDb.insert("tags", null, values);
                break;

            default:
                break;
        }

        // Observers of the request URI are notified even when nothing was inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri,String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        writableDb = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            // In the below case, the entire table is cleared
            case NOTES:
                writableDb.delete("note", null, null);
                  break;
            // Both id cases delete by the _id in the path and ignore the caller's selection.
            case NOTE_ID:
                  writableDb.delete("note",
                            Note.COLUMN_ID + "=?",
                            new String[]{uri.getLastPathSegment()});
                break;
            case DELETED_NOTE_ID:
                   writableDb.delete("note",
                            Note.COLUMN_ID + "=?",
                            new String[]{uri.getLastPathSegment()});
                break;
            case TAG_ID:
                writableDb.delete("tags",
                        Note.COLUMN_ID + "=?",
                        new String[]{uri.getLastPathSegment()});
                break;
            // This case passes the caller's selection and arguments through unchanged.
            case TABLE_NOTE_TAGS:
                writableDb.delete("note_tags",
                        selection,
                        selectionArgs);
                break;
            case NOTE_ID_OBJ:
                // The UUID from the path is the only argument, so the caller's selection must hold
                // one ?. For example, note_id=? with note/<uuid> deletes that note.
                writableDb.delete("note",
                        selection,
                        new String[]{uri.getLastPathSegment()});
                  break;
            case TAGS:
                writableDb.delete("tags", null, null);
                break;

        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The row count from SQLiteDatabase.delete is not passed on; callers always get 0.
        return 0;
    }

    @Override
    public int update (Uri uri, ContentValues values, String selection, String[]selectionArgs){
        writableDb = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            // NOTE_ID, DELETED_NOTE_ID and ID_TAG_NOTE_ID notify observers after the write.
            // FAVORITE_NOTE_ID and NOTE_ID_OBJ do not, so cursors bound to those URIs are not told
            // of the change.
            case NOTE_ID:
                writableDb.update("note",
                        values,
                        Note.COLUMN_ID + "=?",
                        new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case FAVORITE_NOTE_ID:
                writableDb.update("note",
                        values,
                        Note.COLUMN_ID + "=?",
                        new String[]{uri.getLastPathSegment()});
                break;
            case DELETED_NOTE_ID:
                writableDb.update("note",
                        values,
                        Note.COLUMN_ID + "=?",
                        new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTE_ID_OBJ:
                writableDb.update("note",
                        values,
                        selection,
                        selectionArgs);
                break;
            // Although reached through note_tags/<uuid>, this updates the note table using only
            // the caller's selection and arguments.
            case ID_TAG_NOTE_ID:
                writableDb.update("note",
                        values,
                        selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri,null);
                break;

        }
        // Returns 0 whatever number of rows changed.
        return 0;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation's apply calls back into insert, update or delete here, and those get
        // their database from the same dbHelper. results is passed along so later operations can
        // use earlier results as back-references.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every operation succeeded. An exception skips it, so endTransaction
            // in finally rolls back the batch's writes.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
