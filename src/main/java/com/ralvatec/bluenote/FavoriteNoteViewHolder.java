/*
 * Holds the row widgets that FavoriteNotesAdapter looks up once in newView and stores as the row
 * view's tag, so bindView can reuse them.
 */
package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FavoriteNoteViewHolder
{
  final FavoriteNotesAdapter	adapter;

  TextView					title;
  TextView					content;
  TextView					alarmDate;
  LinearLayout              tagContainer;
  ImageView 				noteColor;
  CheckBox					favorite;

  FavoriteNoteViewHolder(final FavoriteNotesAdapter adapter)
  {
    this.adapter = adapter;
  }
}
