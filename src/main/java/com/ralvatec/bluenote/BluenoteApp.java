/*
 * Application subclass that stores itself in a static field during onCreate so any code can reach
 * it through getInstance(); before onCreate runs that method returns null. It holds a public
 * Dropbox datastore, a map of record sets and a sync status listener. loadNotes turns the note
 * table into SyncRecords, and getTracker hands out one analytics tracker per TrackerId.
 */
package com.ralvatec.bluenote;

import android.app.Application;
import android.database.Cursor;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxRecord;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Set;

public class BluenoteApp extends Application {

    private static BluenoteApp instance;
    public DbxDatastore datastore;
    HashMap<String, Set<DbxRecord>> records;
    /**
     * Built during field initialization, before onCreate, and handed this application.
     */
    public DbxDatastore.SyncStatusListener syncListener = new DatastoreStatusListener(this);

    HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    public static BluenoteApp getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public HashMap<String, Set<DbxRecord>> getRecords() {
        return records;
    }

    /**
     * Builds one SyncRecord per row of NOTE_URI, keyed by the note_id column and holding the row
     * id and both timestamps; if two rows share a note_id, the later row replaces the earlier one.
     * The cursor is closed before returning.
     */
    public HashMap<String, SyncRecord> loadNotes() {
        Cursor cursor = getContentResolver().query(NoteProvider.NOTE_URI, null, null, null, null);
        HashMap<String, SyncRecord> map = new HashMap<String, SyncRecord>();
        while (cursor.moveToNext()) {
            SyncRecord record = new SyncRecord(this);
            String uuid = cursor.getString(cursor.getColumnIndex("note_id"));
            record.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            record.timeCreated = cursor.getLong(cursor.getColumnIndex("time_created"));
            record.timeLastUpdated = cursor.getLong(cursor.getColumnIndex("time_last_updated"));
            map.put(uuid, record);
        }
        cursor.close();
        return map;
    }

    /**
     * Synchronized so two threads asking for the same id cannot both create a tracker; every
     * tracker is built from the same global_tracker configuration.
     */
    synchronized Tracker getTracker(TrackerId trackId) {
        if (!trackers.containsKey(trackId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(R.xml.global_tracker);
            trackers.put(trackId, tracker);
        }
        return trackers.get(trackId);
    }

}
