/*
 * Holds one note and converts it between an SQLite row (ContentValues going out, a Cursor coming
 * in), an Android Parcel and a JSONObject. All three forms use the same column-name constants as
 * keys, and NoteProvider and the alarm and reminder services use the same constants to read rows.
 * One constructor gives a new note a random UUID as its noteId, and another keeps a given noteId.
 * The no-argument and JSON constructors leave any unset field at its default. writeToParcel and
 * the private Parcel constructor must move the fields in exactly the same order.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Parcelable{

    /**
     * Row id in the _id column. toContentValues leaves it out, and neither fromCursor nor the JSON
     * constructor sets it, so it is filled only by setId or by reading a Parcel.
     */
    private long id;
    /**
     * Note identity kept as a string. The first constructor fills it with a random UUID, and
     * NoteProvider joins note_tags on it and reads it from the last segment of note/<uuid> and
     * note_tags/<uuid> URIs.
     */
    private String noteId;
    private String title;
    private String content;
    private int favorite;
    private int color;
    /**
     * Boxed so a note can have no alarm. A null goes into ContentValues as a null value, and
     * writeToParcel sends it as 0.
     */
    private Long alarm;
    /**
     * Int flag. NoteProvider's notes-by-tag query keeps only rows where it is 0.
     */
    private int deleted;
    private long timeCreated;
    private long timeLastUpdated;
    private String noteType;
    /**
     * Table column details
     */
    public static final String COLUMN_ID = "_id";
    /**
     * These names serve as database column names, Cursor lookups and JSON keys at once, so
     * renaming one changes what is written to and read from both the database and JSON.
     */
    public static final String COLUMN_NOTE_ID = "note_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_ALARM = "alarm";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_TIME_CREATED = "time_created";
    public static final String COLUMN_TIME_LAST_UPDATED = "time_last_updated";
    public static final String COLUMN_NOTE_TYPE = "note_type";

    /**
     * NoteProvider uses this list instead of the caller's projection for the note, favorite, alarm
     * and deleted queries.
     */
    public static final String[] PROJECTION = {
            Note.COLUMN_ID,
            Note.COLUMN_NOTE_ID,
            Note.COLUMN_TITLE,
            Note.COLUMN_CONTENT,
            Note.COLUMN_FAVORITE,
            Note.COLUMN_ALARM,
            Note.COLUMN_COLOR,
            Note.COLUMN_DELETED,
            Note.COLUMN_TIME_CREATED,
            Note.COLUMN_TIME_LAST_UPDATED,
            Note.COLUMN_NOTE_TYPE
    };
    /**
     * Same columns prefixed with the note table, for NoteProvider's join with note_tags, where an
     * unqualified name such as note_id would be ambiguous.
     */
    public static final String[] PROJECTION_WITH_TABLE = {
            "note." + Note.COLUMN_ID,
            "note." + Note.COLUMN_NOTE_ID,
            "note." + Note.COLUMN_TITLE,
            "note." + Note.COLUMN_CONTENT,
            "note." + Note.COLUMN_FAVORITE,
            "note." + Note.COLUMN_ALARM,
            "note." + Note.COLUMN_COLOR,
            "note." + Note.COLUMN_DELETED,
            "note." + Note.COLUMN_TIME_CREATED,
            "note." + Note.COLUMN_TIME_LAST_UPDATED,
            "note." + Note.COLUMN_NOTE_TYPE
    };

    /**
     * Leaves strings and alarm null and numbers at zero. fromCursor fills the fields in
     * afterwards.
     */
    public Note() {

    }

    /**
     * The noteId is a fresh random UUID, so two notes built from identical arguments still differ
     * in noteId and are not equal.
     */
    public Note(String title, String content, int color, Long alarm, long timeCreated, long timeLastUpdated, int deleted, String noteType, int favorite) {
        this.noteId = UUID.randomUUID().toString();
        this.title = title;
        this.content = content;
        this.color = color;
        this.alarm = alarm;
        this.timeCreated = timeCreated;
        this.timeLastUpdated = timeLastUpdated;
        this.deleted = deleted;
        this.noteType = noteType;
        this.favorite = favorite;
    }

    /**
     * For a note whose noteId already exists; the value is kept unchanged.
     */
    public Note(String noteId, String title, String content, int color, Long alarm, long timeCreated, long timeLastUpdated, int deleted, String noteType, int favorite) {
        this.noteId = noteId;
        this.title = title;
        this.content = content;
        this.color = color;
        this.alarm = alarm;
        this.timeCreated = timeCreated;
        this.timeLastUpdated = timeLastUpdated;
        this.deleted = deleted;
        this.noteType = noteType;
        this.favorite = favorite;
    }

    public Long getAlarm() {
        return alarm;
    }

    public void setAlarm(Long alarm) {
        this.alarm = alarm;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * Builds the values for an insert into or update of the note table. The row id is not
     * included, and every other field goes under its column constant.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
         cv.put(Note.COLUMN_NOTE_ID, noteId);
        cv.put(Note.COLUMN_TITLE,title);
        cv.put(Note.COLUMN_CONTENT,content);
        cv.put(Note.COLUMN_COLOR,color);
        cv.put(Note.COLUMN_ALARM,alarm);
        cv.put(Note.COLUMN_TIME_CREATED,timeCreated);
        cv.put(Note.COLUMN_TIME_LAST_UPDATED,timeLastUpdated);
        cv.put(Note.COLUMN_DELETED, deleted);
        cv.put(Note.COLUMN_NOTE_TYPE,noteType);
        cv.put(Note.COLUMN_FAVORITE,favorite);
        return cv;
    }

    /**
     * Reads only the first row, because moveToFirst repositions the cursor. An empty cursor yields
     * a Note with all defaults. The row id is not copied, so getId() on the result is 0.
     */
    public static Note fromCursor(Cursor cursor) {
        Note note = new Note();
        if (cursor.moveToFirst()) {
            note.setTitle(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_TITLE)));
            note.setContent(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_CONTENT)));
            note.setColor(cursor.getInt(cursor.getColumnIndex
                    (Note.COLUMN_COLOR)));
            note.setAlarm(cursor.getLong(cursor.getColumnIndex
                    (Note.COLUMN_ALARM)));
            note.setNoteId(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_NOTE_ID)));
            note.setTimeCreated(cursor.getLong(cursor.getColumnIndex
                    (Note.COLUMN_TIME_CREATED)));
            note.setTimeLastUpdated(cursor.getLong(cursor.getColumnIndex
                    (Note.COLUMN_TIME_LAST_UPDATED)));
            note.setNoteType(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_NOTE_TYPE)));
            note.setFavorite(cursor.getInt(cursor.getColumnIndex
                    (Note.COLUMN_FAVORITE)));
            note.setDeleted(cursor.getInt(cursor.getColumnIndex
                    (Note.COLUMN_DELETED)));
        }
        return note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public long getTimeLastUpdated() {
        return timeLastUpdated;
    }

    public void setTimeLastUpdated(long timeLastUpdated) {
        this.timeLastUpdated = timeLastUpdated;
    }

    //Reading from parcel
    private Note(Parcel in) {

        // Read order must match writeToParcel field for field: id, noteId, title, content,
        // deleted, favorite, color, alarm, both times, then noteType. A mismatch shifts every
        // later value into the wrong field.
        setId(in.readLong());
        setNoteId(in.readString());
        setTitle(in.readString());
        setContent(in.readString());
        setDeleted(in.readInt());
        setFavorite(in.readInt());
        setColor(in.readInt());
        // readLong always yields a value, so an alarm that came through a parcel is never null; no
        // alarm comes back as 0.
        setAlarm(in.readLong());
        setTimeCreated(in.readLong());
        setTimeLastUpdated(in.readLong());
        setNoteType(in.readString());
    }

    public static final Parcelable.Creator<Note> CREATOR
            = new Parcelable.Creator<Note>() {
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getNoteId());
        dest.writeString(getTitle());
        dest.writeString(getContent());
        dest.writeInt(getDeleted());
        dest.writeInt(getFavorite());
        dest.writeInt(getColor());
        // Unboxing a null Long would throw NullPointerException, so a missing alarm is sent as 0
        // instead.
        dest.writeLong(getAlarm() == null ? 0 : getAlarm());
        dest.writeLong(getTimeCreated());
        dest.writeLong(getTimeLastUpdated());
        dest.writeString(getNoteType());
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field, the row id included. So a Note before setId and the same note
        // after it are unequal. Likewise, a note with a null alarm differs from its own Parcel
        // copy, which comes back with alarm 0.
        if (this == o) return true;
        if (!(o instanceof Note)) return false;

        Note note = (Note) o;

        if (color != note.color) return false;
        if (deleted != note.deleted) return false;
        if (favorite != note.favorite) return false;
        if (id != note.id) return false;
        if (timeCreated != note.timeCreated) return false;
        if (timeLastUpdated != note.timeLastUpdated) return false;
        if (content != null ? !content.equals(note.content) : note.content != null) return false;
        if (alarm != null ? !alarm.equals(note.alarm) : note.alarm != null) return false;
        if (noteType != null ? !noteType.equals(note.noteType) : note.noteType != null) return false;
        if (title != null ? !title.equals(note.title) : note.title != null) return false;
        if (noteId != null ? !noteId.equals(note.noteId) : note.noteId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same eleven fields as equals with the multiply-by-31 scheme, so equal notes
        // give equal hashes. Changing the field set of one method means changing the other.
        int result = noteType != null ? noteType.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + favorite;
        result = 31 * result + color;
        result = 31 * result + (alarm != null ? alarm.hashCode() : 0);
        result = 31 * result + deleted;
        result = 31 * result + (noteId != null ? noteId.hashCode() : 0);
        // A long is folded to an int by XORing its high and low halves. For 4294967301 (high half
        // 1, low half 5) the term is 5 ^ 1 = 4.
        result = 31 * result + (int) (timeCreated ^ (timeCreated >>> 32));
        result = 31 * result + (int) (timeLastUpdated ^ (timeLastUpdated >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
    /**
     * Sets only the fields whose key is present, so missing keys keep their defaults and noteId
     * stays null instead of getting a UUID. The row id is never read. A value that cannot be read
     * as the requested type throws JSONException, and construction fails.
     */
    public Note(JSONObject jsonNote) throws JSONException {
        if (jsonNote.has(COLUMN_NOTE_TYPE)) {
            setNoteType(jsonNote.getString(COLUMN_NOTE_TYPE));
        }
        if (jsonNote.has(COLUMN_NOTE_ID)) {
            setNoteId(jsonNote.getString(COLUMN_NOTE_ID));
        }

        if (jsonNote.has(COLUMN_TITLE)) {
            setTitle(jsonNote.getString(COLUMN_TITLE));
        }
        if (jsonNote.has(COLUMN_CONTENT)) {
            setContent(jsonNote.getString(COLUMN_CONTENT));
        }
        if (jsonNote.has(COLUMN_COLOR)) {
            setColor(jsonNote.getInt(COLUMN_COLOR));
        }
        if (jsonNote.has(COLUMN_ALARM)) {
            setAlarm(jsonNote.getLong(COLUMN_ALARM));
        }
        if (jsonNote.has(COLUMN_TIME_CREATED)) {
            setTimeCreated(jsonNote.getLong(COLUMN_TIME_CREATED));
        }
        if (jsonNote.has(COLUMN_TIME_LAST_UPDATED)) {
            setTimeLastUpdated(jsonNote.getLong(COLUMN_TIME_LAST_UPDATED));
        }
        if (jsonNote.has(COLUMN_FAVORITE)) {
            setFavorite(jsonNote.getInt(COLUMN_FAVORITE));
        }
        if (jsonNote.has(COLUMN_DELETED)) {
            setDeleted(jsonNote.getInt(COLUMN_DELETED));
        }

    }
}
