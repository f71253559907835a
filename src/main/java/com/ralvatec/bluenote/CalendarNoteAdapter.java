/*
 * Draws the calendar's day list from the fragment's dayNotes list, which it reads by reference.
 * Rows use one of two layouts, with or without a tag container, chosen by whether the fragment's
 * tagsByNote has an entry for the note's key. Reporting two view types keeps ListView from
 * recycling one layout into the other. Each bind fills in the title, content, color, favorite
 * state, an upcoming-reminder label and tag chips, and attaches a new
 * CalendarFavoriteCheckListener for that row.
 */
package com.ralvatec.bluenote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

class CalendarNoteAdapter extends BaseAdapter
{
    final CalendarFragment fragment;
    private final ArrayList<Note> notes;
    /**
     * The holder for the row being bound. On every getView call it is either created or taken from
     * the recycled view's tag.
     */
    private CalendarNoteViewHolder holder;

    public Object getItem(int i)
    {
        return getNote(i);
    }

    CalendarNoteAdapter(CalendarFragment fragment, ArrayList<Note> notes) {
        this.fragment = fragment;
        this.notes = notes;
    }

public int getViewTypeCount()
    {
        return 2;
    }

    public int getItemViewType(int position)
    {
        Note note = getNote(position);
        return viewTypeFor(note);
    }

    // Notes with tags use the layout that has a tag container
    private int viewTypeFor(Note note)
    {
        String noteKey = note.getNoteId();
        if (fragment.tagsByNote.get(noteKey) != null)
            return 1;
        else
            return 0;
    }

    public int getCount()
    {
        return notes.size();
    }

    public Note getNote(int index)
    {
        return notes.get(index);
    }

    /**
     * Ids are the notes' database _id values, which NoteItemClickListener passes on to
     * NoteActivity.
     */
    public long getItemId(int position)
    {
        return getNote(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int viewType = getItemViewType(position);
        if (convertView == null)
        {
            holder = new CalendarNoteViewHolder(fragment);
            if (viewType == 1)
            {
                convertView = inflater.inflate(R.layout.note_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.favorite = (CheckBox) convertView.findViewById(R.id.fav);
                holder.alarmDate = (TextView) convertView.findViewById(R.id.alarm_date);
                holder.tags = (LinearLayout) convertView.findViewById(R.id.tag_container);
                holder.color = (ImageView) convertView.findViewById(R.id.note_color);
            } else
            {
                convertView = inflater.inflate(R.layout.note_list_item_without_tag, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.favorite = (CheckBox) convertView.findViewById(R.id.fav);
                holder.alarmDate = (TextView) convertView.findViewById(R.id.alarm_date);
                holder.color = (ImageView) convertView.findViewById(R.id.note_color);
            }
            // Storing the holder on the view lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else
        {
            holder = (CalendarNoteViewHolder) convertView.getTag();
        }
        Note note = getNote(position);
        long id = note.getId();
        holder.title.setText(note.getTitle());
        // Checklist notes have their content formatted by ChecklistFormatter; other notes show the
        // raw text.
        if (note.getNoteType().equals("list"))
            holder.content.setText(ChecklistFormatter.toSpanned(note.getContent()));
        else
            holder.content.setText(note.getContent());
        holder.color.setBackgroundColor(note.getColor());
        // The listener is removed before setChecked, so restoring a recycled row's state does not
        // fire a provider update and a sync for the note.
        holder.favorite.setOnCheckedChangeListener(null);
        if (note.getFavorite() == 1)
        {
            holder.favorite.setChecked(true);
        } else
        {
            holder.favorite.setChecked(false);
        }
        String noteKey = note.getNoteId();
        holder.favorite.setOnCheckedChangeListener(new CalendarFavoriteCheckListener(this, id, noteKey));
        long alarmTime = note.getAlarm();
        Calendar alarmDate = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        alarmDate.setTimeInMillis(alarmTime);
        // The label shows only for reminders set for now or later. A reminder today shows its time
        // on the 0-11 hour clock, and a later one shows day and month, such as "05 Jun".
        if (alarmTime > 0L && alarmTime >= now.getTimeInMillis())
        {
            holder.alarmDate.setVisibility(View.VISIBLE);
            if (!DateUtils.isSameDay(alarmDate.getTime(), now.getTime()))
            {
                holder.alarmDate.setText(DateUtils.formatMillis(alarmTime, DateUtils.dayMonthFormat));
            } else
            {
                holder.alarmDate.setText(DateUtils.formatMillis(alarmTime, DateUtils.timeFormat));
            }
        } else
        {
            holder.alarmDate.setVisibility(View.GONE);
        }
        String key = note.getNoteId();
        // Only the tagged layout has a container. Its old chips are removed first, because a
        // recycled row may still hold another note's tags.
        if (holder.tags != null && fragment.tagsByNote.get(key) != null)
            {
                holder.tags.removeAllViews();
                for (String tagTitle : fragment.tagsByNote.get(key)) {
                    TextView tag = (TextView) inflater.inflate(R.layout.include_session_tag_chip, holder.tags, false);
                    tag.setText(tagTitle);
                    holder.tags.addView(tag);
                }

            }
        return convertView;
    }
}
