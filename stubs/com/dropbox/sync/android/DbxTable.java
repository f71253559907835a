package com.dropbox.sync.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the Dropbox Sync SDK's DbxTable: the records of one table of a DbxDatastore.
 */
public class DbxTable {

    final String id;
    final Map<String, DbxRecord> records = new ConcurrentHashMap<>();

    DbxTable(String id) {
        this.id = id;
    }

    public QueryResult query() throws DbxException {
        return query(new DbxFields());
    }

    /** The records, not deleted, whose fields hold every value of the pattern. */
    public QueryResult query(DbxFields pattern) throws DbxException {
        List<DbxRecord> found = new ArrayList<>();
        for (DbxRecord record : records.values()) {
            if (!record.deleted && record.values.entrySet().containsAll(pattern.values.entrySet())) found.add(record);
        }
        return new QueryResult(found);
    }

    public DbxRecord get(String id) throws DbxException {
        DbxRecord record = records.get(id);
        return record == null || record.deleted ? null : record;
    }

    /** The record with this id; when there is none (or it was deleted) a new one with the fields. */
    public DbxRecord getOrInsert(String id, DbxFields fields) throws DbxException {
        DbxRecord record = get(id);
        if (record == null) {
            records.put(id, record = new DbxRecord(id));
            record.dirty = true;
            for (Map.Entry<String, Object> field : fields.values.entrySet()) record.put(field.getKey(), field.getValue());
        }
        return record;
    }

    public static class QueryResult implements Iterable<DbxRecord> {

        final List<DbxRecord> records;

        QueryResult(List<DbxRecord> records) {
            this.records = records;
        }

        public boolean hasResults() {
            return !records.isEmpty();
        }

        @Override
        public Iterator<DbxRecord> iterator() {
            return records.iterator();
        }
    }
}
