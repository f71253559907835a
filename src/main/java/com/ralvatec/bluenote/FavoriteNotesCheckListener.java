/*
 * Reacts to the favorite checkbox of one note row by writing 1 or 0 into that note's favorite
 * column through the content resolver at NOTE_URI/rowId. It then starts DropboxIntentService with
 * the note_id in a one-element list, the new favorite value and the current time as extras. The
 * row's _id addresses the local update, while note_id is what the sync service receives.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import java.util.ArrayList;

class FavoriteNotesCheckListener implements CompoundButton.OnCheckedChangeListener
{
  final FavoriteNotesAdapter	adapter;
  final Context				context;
  final long				rowId;
  final String				noteId;

  FavoriteNotesCheckListener(final FavoriteNotesAdapter adapter, final Context context, final long rowId, final String noteId)
  {
    this.adapter = adapter;
    this.context = context;
    this.rowId = rowId;
    this.noteId = noteId;
  }

  @Override
  public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
  {
    // Stays 0 for an unchecked box and becomes 1 when checked; the same value goes to the database
    // and to the sync intent.
    int starNote = 0;

    if (isChecked)
    {
      starNote = 1;
      final ContentValues values = new ContentValues();
      values.put("favorite", starNote);

      context.getContentResolver().update(NoteProvider.NOTE_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), values, null, null);
    }
    else
    {
      final ContentValues values = new ContentValues();
      values.put("favorite", starNote);

      context.getContentResolver().update(NoteProvider.NOTE_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), values, null, null);

    }

    // Sync with Cloud after set favorite
    final ArrayList<String> noteIdList = new ArrayList<String>();
    noteIdList.add(noteId);
    // The intent is built from the fragment's activity, so the fragment must be attached when the
    // box is toggled.
    final Intent sendIntent = new Intent(adapter.notesFragment.getActivity(), DropboxIntentService.class);
    sendIntent.putExtra("sync_local_notes", "sync_local_star_notes");
    sendIntent.putExtra("noteid_list", noteIdList);
    sendIntent.putExtra("favorite", starNote);
    final long timeLastUpdated = System.currentTimeMillis();
    sendIntent.putExtra("time_last_updated", timeLastUpdated);
    adapter.notesFragment.getActivity().startService(sendIntent);
  }

}
