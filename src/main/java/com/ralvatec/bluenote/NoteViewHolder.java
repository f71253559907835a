/*
 * Caches a list row's child views. They are found once in NoteListAdapter.newView and stored as
 * the row's tag, so bindView avoids findViewById. tagContainer may be null.
 */
package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class NoteViewHolder {
    final NoteListAdapter adapter;

    TextView titleView;
    TextView contentView;
    CheckBox favoriteCheckBox;
    LinearLayout tagContainer;
    ImageView colorView;
    TextView alarmView;

    NoteViewHolder(NoteListAdapter noteListAdapter) {
        this.adapter = noteListAdapter;
    }
}
