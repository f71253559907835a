package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views for CalendarNoteAdapter; tags stays null in the layout that has no tag container.
 */
class CalendarNoteViewHolder
{
    final CalendarFragment owner;


    CalendarNoteViewHolder(CalendarFragment owner) {
        this.owner = owner;
    }
    TextView title;
    TextView content;
    CheckBox favorite;
    ImageView color;
    TextView alarmDate;
    LinearLayout tags;
}
