package com.dropbox.sync.android;

import java.util.ArrayList;

/**
 * Stands in for the Dropbox Sync SDK's DbxList: a list field value (here a list of strings).
 */
public class DbxList {

    final ArrayList<String> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public String getString(int index) {
        return items.get(index);
    }

    public void add(String value) {
        items.add(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DbxList && items.equals(((DbxList) o).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
