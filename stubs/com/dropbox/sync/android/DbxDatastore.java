/*
 * Keeps each table's records in memory and mirrors them through one JSON file on the device, so
 * nothing reaches Dropbox servers as it would with the real SDK. Opening a datastore pulls every
 * stored record. Under the lock on OPEN, sync() pulls the records whose revision is above lastRev,
 * gives each dirty record the next revision and rewrites the file. It then notifies the other open
 * datastores on that file. For example, with lastRev at 3 and the file at revision 5,
 * getSyncStatus reports incoming changes and sync() returns the stored records whose revision is
 * above 3.
 */
package com.dropbox.sync.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Dropbox Sync SDK's DbxDatastore. The "server" is one JSON file: every record
 * with the revision at which it last changed. sync() pushes this datastore's changes and returns
 * the records others changed since its last sync (all of them on the first sync after opening).
 * Listeners are told when changes wait: when added while some do, and when another open
 * datastore on the same file pushes.
 */
public class DbxDatastore {

    private static final List<DbxDatastore> OPEN = new ArrayList<>();

    final File file;
    /** The manager of the linked account, null for the local datastore. */
    private final DbxAccountManager linkedBy;
    final Map<String, DbxTable> tables = new ConcurrentHashMap<>();
    private final Set<SyncStatusListener> listeners = new LinkedHashSet<>();
    private long lastRev;

    DbxDatastore(File file, DbxAccountManager linkedBy) throws DbxException {
        this.file = file;
        this.linkedBy = linkedBy;
        synchronized (OPEN) {
            try {
                pull(read(), 0);
            } catch (JSONException e) {
                throw new DbxException(e.toString());
            }
            OPEN.add(this);
        }
    }

    public DbxTable getTable(String id) {
        DbxTable table = tables.get(id);
        if (table == null) tables.put(id, table = new DbxTable(id));
        return table;
    }

    public Map<String, Set<DbxRecord>> sync() throws DbxException {
        if (linkedBy != null && !linkedBy.hasLinkedAccount()) throw new DbxException.Unauthorized("Account is unlinked");
        synchronized (OPEN) {
            try {
                JSONObject server = read();
                Map<String, Set<DbxRecord>> incoming = pull(server, lastRev);
                long rev = server.getLong("rev");
                for (DbxTable table : tables.values()) {
                    for (DbxRecord record : table.records.values()) {
                        if (!record.dirty) continue;
                        JSONObject stored = server.getJSONObject("tables");
                        if (!stored.has(table.id)) stored.put(table.id, new JSONObject());
                        stored.getJSONObject(table.id).put(record.id, record.toJson(++rev));
                    }
                }
                boolean pushed = rev > server.getLong("rev");
                lastRev = rev;
                if (pushed) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(server.put("rev", rev).toString().getBytes("UTF-8"));
                    out.close();
                    for (DbxDatastore other : new ArrayList<>(OPEN)) {
                        if (other != this && other.file.equals(file)) other.tell();
                    }
                }
                return incoming;
            } catch (JSONException | IOException e) {
                throw new DbxException(e.toString());
            }
        }
    }

    public SyncStatus getSyncStatus() {
        long rev;
        try {
            rev = read().getLong("rev");
        } catch (DbxException | JSONException e) {
            rev = lastRev;
        }
        return new SyncStatus(rev > lastRev);
    }

    public void addSyncStatusListener(SyncStatusListener listener) {
        listeners.add(listener);
        if (getSyncStatus().hasIncoming) listener.onDatastoreStatusChange(this);
    }

    public void removeSyncStatusListener(SyncStatusListener listener) {
        listeners.remove(listener);
    }

    public void close() {
        synchronized (OPEN) {
            OPEN.remove(this);
        }
        listeners.clear();
    }

    private void tell() {
        for (SyncStatusListener listener : new ArrayList<>(listeners)) {
            listener.onDatastoreStatusChange(this);
        }
    }

    /** Loads the stored records changed after revision since, grouped by table id. */
    private Map<String, Set<DbxRecord>> pull(JSONObject server, long since) throws JSONException {
        Map<String, Set<DbxRecord>> changed = new HashMap<>();
        JSONObject stored = server.getJSONObject("tables");
        for (Iterator<String> ids = stored.keys(); ids.hasNext(); ) {
            String tableId = ids.next();
            JSONObject records = stored.getJSONObject(tableId);
            for (Iterator<String> recordIds = records.keys(); recordIds.hasNext(); ) {
                String recordId = recordIds.next();
                JSONObject json = records.getJSONObject(recordId);
                if (json.getLong("rev") <= since) continue;
                DbxTable table = getTable(tableId);
                DbxRecord record = table.records.get(recordId);
                if (record == null) table.records.put(recordId, record = new DbxRecord(recordId));
                record.load(json);
                if (!changed.containsKey(tableId)) changed.put(tableId, new HashSet<>());
                changed.get(tableId).add(record);
            }
        }
        return changed;
    }

    private JSONObject read() throws DbxException {
        try {
            if (!file.exists()) return new JSONObject("{\"rev\":0,\"tables\":{}}");
            try (Scanner in = new Scanner(file, "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (JSONException | IOException e) {
            throw new DbxException(e.toString());
        }
    }

    public interface SyncStatusListener {
        void onDatastoreStatusChange(DbxDatastore datastore);
    }

    /** Stands in for DbxDatastoreStatus: hasIncoming says others' changes wait for sync(). */
    public static class SyncStatus {

        public final boolean hasIncoming;

        SyncStatus(boolean hasIncoming) {
            this.hasIncoming = hasIncoming;
        }
    }
}
