/*
 * Handles taps on one list row's star checkbox. It writes favorite 1 or 0 to that note's provider
 * row, addressed by rowId. It then starts the sync service with that note's note_id and the new
 * favorite value. Each instance is fixed to a single row when NoteListAdapter binds it.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;

class NoteListFavoriteCheckListener implements OnCheckedChangeListener {
    final NoteListAdapter adapter;

    final Context context;
    final long rowId;
    final String noteId;

    NoteListFavoriteCheckListener(NoteListAdapter noteListAdapter, Context context, long rowId, String noteId) {
        this.adapter = noteListAdapter;
        this.context = context;
        this.rowId = rowId;
        this.noteId = noteId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Stays 0 unless the box is checked, so the sync request carries the same value just
        // written: 1 when starred, 0 when unstarred.
        int f = 0;
        if (isChecked) {
            ContentValues values = new ContentValues();
            values.put("favorite", 1);
            // The row URI is NOTE_URI with the row id appended as a path segment; for example,
            // rowId 5 gives NOTE_URI followed by /5.
            context.getContentResolver().update(
                    NoteProvider.NOTE_URI.buildUpon()
                            .appendPath(String.valueOf(rowId)).build(),
                    values, null, null);
            f = 1;
        } else {
            ContentValues values = new ContentValues();
            values.put("favorite", 0);
            context.getContentResolver().update(
                    NoteProvider.NOTE_URI.buildUpon()
                            .appendPath(String.valueOf(rowId)).build(),
                    values, null, null);

        }

        // sync with dropbox
        ArrayList<String> noteIds = new ArrayList<String>();
        // A one-item list, so the extras match the multi-note star request built in
        // NoteActionModeCallback.
        noteIds.add(noteId);

        // The fragment's activity, reached through the adapter, is the context for starting the
        // service.
        Intent syncIntent = new Intent(adapter.fragment.getActivity(),
                DropboxIntentService.class);
        syncIntent.putExtra("sync_local_notes",
                "sync_local_star_notes");
        syncIntent.putExtra("noteid_list", noteIds);
        syncIntent.putExtra("favorite", f);
        syncIntent.putExtra("time_last_updated",
                System.currentTimeMillis());
        adapter.fragment.getActivity().startService(syncIntent);
    }
}
