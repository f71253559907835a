package com.dropbox.sync.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Dropbox Sync SDK's DbxFields: named field values (String, long or DbxList),
 * used as a query pattern and as the base of DbxRecord.
 */
public class DbxFields {

    final Map<String, Object> values = new HashMap<>();

    public DbxFields set(String name, String value) {
        return put(name, value);
    }

    public DbxFields set(String name, long value) {
        return put(name, value);
    }

    /** Stores a copy, so later changes to the caller's list need another set. */
    public DbxFields set(String name, DbxList value) {
        DbxList copy = new DbxList();
        copy.items.addAll(value.items);
        return put(name, copy);
    }

    DbxFields put(String name, Object value) {
        values.put(name, value);
        return this;
    }
}
