/*
 * Defines the SQLite schema for a note table, a tag table and a note_tags join table, and hands
 * out one shared helper for them. getInstance lazily creates a single helper at schema version 2.
 * onCreate builds all three tables, and onOpen turns on foreign key enforcement for writable
 * connections. onUpgrade rebuilds the join table when coming from version 1. The column constants
 * are shared with the provider queries and the adapters that read these tables.
 */
package com.ralvatec.bluenote;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class NoteDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "bluenote.db";

    public static final String NOTE_TABLE_NOTE = "note";
    /**
     * The auto-increment _id is the row key used by list adapters and content URIs. note_id is a
     * separate text identifier, used by tag links and by sync.
     */
    public static final String NOTE_ID_AUTO = BaseColumns._ID;
    public static final String NOTE_ID = "note_id";
    public static final String NOTE_TITLE = "title";
    public static final String NOTE_CONTENT = "content";
    public static final String NOTE_FAVORITE = "favorite";
    public static final String NOTE_ALARM_TIME = "alarm";
    public static final String NOTE_COLOR = "color";
    /**
     * Holds TrashNotesAdapter.UNDELETED (0) or DELETED (1).
     */
    public static final String NOTE_DELETED = "deleted";
    public static final String TIME_CREATED = "time_created";
    public static final String TIME_LAST_UPDATED = "time_last_updated";
    public static final String NOTE_NOTE_TYPE = "note_type";


    /**
     * Title and content cannot be null and default to empty strings, so readers may call string
     * methods on them. The flags and times are nullable integers.
     */
    private static final String NOTE_TABLE_CREATE_V2
                                    = "CREATE TABLE " + NOTE_TABLE_NOTE + "("
                                            + NOTE_ID_AUTO + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                            + NOTE_ID + " TEXT NOT NULL,"
                                            + NOTE_TITLE + " TEXT NOT NULL DEFAULT '',"
                                            + NOTE_CONTENT + " TEXT NOT NULL DEFAULT '',"
                                            + NOTE_FAVORITE + " INTEGER,"
                                            + NOTE_ALARM_TIME + " INTEGER,"
                                            + NOTE_COLOR + " INTEGER,"
                                            + NOTE_DELETED + " INTEGER,"
                                            + TIME_CREATED + " INTEGER,"
                                            + TIME_LAST_UPDATED + " INTEGER, "
                                            + NOTE_NOTE_TYPE + " TEXT"
                                            + ")";

    //Tag aspects start
    public static final String TAGS_TABLE = "tags";
    public static final String TAGS_ID = BaseColumns._ID;
    public static final String TAGS_TITLE = "title";
    /**
     * Tag titles carry no constraint, so duplicate titles can be stored.
     */
    public static final String TAGS_CREATE = "CREATE TABLE " + TAGS_TABLE + "("
            + TAGS_ID + " INTEGER PRIMARY KEY,"
            + TAGS_TITLE + " TEXT)";
    //Tag aspects end

    //Join table for tags and notes start
    public static final String NOTE_TAGS_TABLE = "note_tags";
    public static final String NOTE_TAGS_ID = BaseColumns._ID;
    public static final String NOTE_TAGS_NOTE_ID = "note_id";
    public static final String NOTE_TAGS_TAG_ID = "tag_id";
    private static final String NOTE_TAGS_CREATE
            = "CREATE TABLE " + NOTE_TAGS_TABLE + "("
            + NOTE_TAGS_ID + " INTEGER,"
            + NOTE_TAGS_NOTE_ID + " TEXT NOT NULL,"
            + NOTE_TAGS_TAG_ID + " INTEGER NOT NULL,"
            + "FOREIGN KEY(" + NOTE_TAGS_ID + ") REFERENCES " + NOTE_TABLE_NOTE + "(" + NOTE_ID_AUTO + ") ON DELETE CASCADE ,"
            + "FOREIGN KEY(" + NOTE_TAGS_TAG_ID + ") REFERENCES " + TAGS_TABLE + "(" + TAGS_ID + ") ON DELETE CASCADE "
            + ")";
    //Join table for tags and notes end
    private static NoteDbHelper instance;


    /**
     * The first caller's context is kept for the life of the process; later calls return the same
     * helper whatever context they pass.
     */
    public static NoteDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDbHelper(context);
        }
        return instance;
    }

    private NoteDbHelper(Context context) {
        // An existing database stored at version 1 triggers onUpgrade with oldVersion 1 when
        // opened.
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NOTE_TABLE_CREATE_V2);
        db.execSQL(TAGS_CREATE);
        db.execSQL(NOTE_TAGS_CREATE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Only version 1 has a migration: the join table is copied into a temporary table with
            // the same definition, then renamed back, keeping its rows. Any other older version
            // falls to the default branch, which rebuilds the schema through onCreate.
            switch (oldVersion) {
                case 1: {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS temp_note_tags");
                        db.execSQL("CREATE TABLE temp_note_tags(_id INTEGER,note_id TEXT NOT NULL,tag_id INTEGER NOT NULL,FOREIGN KEY(_id) REFERENCES note(_id) ON DELETE CASCADE ," +
                                "FOREIGN KEY(tag_id) REFERENCES tags(_id) ON DELETE CASCADE )");
                        // The explicit column list means the copy works only when the old join
                        // table has these three columns.
                        db.execSQL("INSERT INTO temp_note_tags SELECT _id,note_id,tag_id FROM note_tags");
                        db.execSQL("DROP TABLE IF EXISTS note_tags");
                        db.execSQL("ALTER TABLE temp_note_tags RENAME TO note_tags");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // Rethrown so the upgrade rolls back and the database stays at version 1.
                        throw e;
                    }
                    break;
                }
                default: {
                    db.execSQL("DROP TABLE IF EXISTS notes");
                    onCreate(db);
                }
            }
        }
    }

}
