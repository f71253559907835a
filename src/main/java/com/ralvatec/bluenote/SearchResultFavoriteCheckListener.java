/*
 * Writes a note's favorite flag when its checkbox in the search results changes. It updates the
 * row at NOTE_URI with the row id appended, storing 1 when checked and 0 when unchecked.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.content.Context;
import android.widget.CompoundButton;

class SearchResultFavoriteCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SearchResultAdapter adapter;
    final Context context;
    /**
     * rowId is the _id that bindView read for the row this checkbox showed when the listener was
     * attached.
     */
    final long rowId;

    SearchResultFavoriteCheckListener(SearchResultAdapter adapter, Context context, long rowId) {
        this.adapter = adapter;
        this.context = context;
        this.rowId = rowId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This check will toggle note as favorite or not
        if (isChecked) {
            ContentValues values = new ContentValues();
            values.put("favorite", 1);
            context.getContentResolver().update(NoteProvider.NOTE_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), values, null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("favorite", 0);
            context.getContentResolver().update(NoteProvider.NOTE_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), values, null, null);
        }
    }
}
