package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches a note row's child views; fields are filled in by NoteListAdapter2.newView.
 */
class ViewHolder2 {

    final NoteListAdapter2 adapter;
    TextView title;
    TextView content, alarmDate;
    CheckBox favorite;
    LinearLayout tagContainer;
    ImageView noteColor;

    ViewHolder2(NoteListAdapter2 adapter) {
        this.adapter = adapter;
    }
}
