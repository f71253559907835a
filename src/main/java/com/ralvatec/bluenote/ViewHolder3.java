package com.ralvatec.bluenote;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views for NoteListAdapter3; tags stays null in the layout that has no tag container.
 */
class ViewHolder3
{
    final CalendarFragment owner;


    ViewHolder3(CalendarFragment owner) {
        this.owner = owner;
    }
    TextView title;
    TextView content;
    CheckBox favorite;
    ImageView color;
    TextView alarmDate;
    LinearLayout tags;
}
