/*
 * Handles a tap on the favorite checkbox in a calendar note row. It writes the new favorite value
 * to that one note's row through the content provider: 1 when checked, 0 when not. It then starts
 * DropboxIntentService with the note's key, the same value and the current time, so the change is
 * synced. CalendarNoteAdapter builds a fresh instance for each row it binds.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CompoundButton;

import java.util.ArrayList;

class CalendarFavoriteCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final CalendarNoteAdapter adapter;
    /**
     * The database _id, appended as a path segment to NOTE_URI so that the update touches only
     * this row.
     */
    final long rowId;
    final String noteId;


    CalendarFavoriteCheckListener(CalendarNoteAdapter adapter, long rowId, String noteId) {
        this.adapter = adapter;
        this.rowId = rowId;
        this.noteId = noteId;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int fav;
        if (isChecked)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("favorite", 1);
            adapter.fragment.getActivity().getContentResolver().update(NoteProvider.NOTE_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), contentValues, null, null);
            fav = 1;
        } else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("favorite", 0);
            adapter.fragment.getActivity().getContentResolver().update(NoteProvider.NOTE_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), contentValues, null, null);
            fav = 0;
        }
        // The service takes a list of note keys; here it holds only this note's key.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(noteId);
        Intent intent = new Intent(adapter.fragment.getActivity(), DropboxIntentService.class);
        intent.putExtra("sync_local_notes", "sync_local_star_notes");
        intent.putExtra("noteid_list", ids);
        intent.putExtra("favorite", fav);
        intent.putExtra("time_last_updated", System.currentTimeMillis());
        adapter.fragment.getActivity().startService(intent);
    }
}
