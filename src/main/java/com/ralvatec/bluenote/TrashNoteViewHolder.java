/*
 * Caches the child views of one trash row so that binding skips repeated lookups. tagContainer may
 * be null, which bindView checks before using it.
 */
package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class TrashNoteViewHolder {
    final TrashNotesAdapter adapter;
    TextView titleView;
    TextView contentView;
    CheckBox favCheckBox;
    TextView alarmView;
    LinearLayout tagContainer;
    ImageView colorView;

    TrashNoteViewHolder(TrashNotesAdapter adapter) {
        this.adapter = adapter;
    }
}
