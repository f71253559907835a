package com.dropbox.sync.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stands in for the Dropbox Sync SDK's DbxRecord: a record of a DbxTable with an id and typed
 * fields. A missing number reads as 0; setting a field to the value it holds is no change.
 */
public class DbxRecord extends DbxFields {

    final String id;
    boolean deleted;
    /** Changed here since the last sync; changed holds the names of the fields set here. */
    boolean dirty;
    final Set<String> changed = new HashSet<>();

    DbxRecord(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0 : (Long) value;
    }

    /**
     * This stub stores no doubles, unlike the SDK, so this only widens a long.
     */
    public double getDouble(String name) {
        return getLong(name);
    }

    public DbxList getList(String name) {
        return (DbxList) values.get(name);
    }

    public void deleteRecord() {
        deleted = true;
        dirty = true;
        values.clear();
    }

    @Override
    DbxFields put(String name, Object value) {
        if (!Objects.equals(value, values.get(name))) {
            values.put(name, value);
            changed.add(name);
            dirty = true;
        }
        return this;
    }

    /** Takes the stored copy's state, keeping the fields set here and not yet pushed. */
    void load(JSONObject stored) throws JSONException {
        if (!dirty) {
            deleted = stored.getBoolean("deleted");
            values.clear();
        }
        JSONObject fields = stored.getJSONObject("fields");
        for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = fields.get(name);
            if (value instanceof JSONArray) {
                DbxList list = new DbxList();
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(((JSONArray) value).getString(i));
                value = list;
            } else if (value instanceof Number) {
                value = ((Number) value).longValue();
            }
            if (!changed.contains(name)) values.put(name, value);
        }
    }

    JSONObject toJson(long rev) throws JSONException {
        JSONObject fields = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            fields.put(e.getKey(), value instanceof DbxList ? new JSONArray(((DbxList) value).items) : value);
        }
        dirty = false;
        changed.clear();
        return new JSONObject().put("rev", rev).put("deleted", deleted).put("fields", fields);
    }
}
