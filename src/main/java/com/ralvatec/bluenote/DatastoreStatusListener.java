/*
 * Reacts to a Dropbox datastore status change only when incoming changes are waiting. It then
 * syncs, stores a shallow copy of the returned map on the app as records, and starts
 * DropboxIntentService with no extras. If the sync throws, the exception is only logged and
 * app.records keeps its previous value.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;

import java.util.HashMap;
import java.util.Map;

/**
 * Pulls incoming datastore changes into the app and then starts the Dropbox service to apply them.
 */

class DatastoreStatusListener implements DbxDatastore.SyncStatusListener {

    final BluenoteApp app;

    DatastoreStatusListener(BluenoteApp app) {
        this.app = app;
    }

    @Override
    public void onDatastoreStatusChange(DbxDatastore datastore) {
        if (datastore.getSyncStatus().hasIncoming) {
            Log.d("Bluenote", datastore.getSyncStatus().toString());
            try {
                Map result = datastore.sync();
                app.records = new HashMap<>(result);
                Intent intent = new Intent(app.getApplicationContext(), DropboxIntentService.class);
                app.startService(intent);
            } catch (DbxException e) {
                Crashlytics.logException(e);
            }
        }
    }
}
