/*
 * Binds search result rows from a note cursor to list items, choosing between two layouts
 * depending on whether searchActivity.tagsByNote has an entry for the row's note_id. newView
 * inflates the layout and caches its children in a SearchResultViewHolder. bindView fills those
 * children from the current row: checklist content is formatted with ChecklistFormatter, each
 * favorite checkbox gets a SearchResultFavoriteCheckListener, and an upcoming alarm shows its date
 * or time. getItemViewType and newView share hasTags, so a recycled view's layout matches its
 * type.
 */
package com.ralvatec.bluenote;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

class SearchResultAdapter extends CursorAdapter {

    final SearchableActivity searchActivity;

    public SearchResultAdapter(SearchableActivity searchActivity, Context context, Cursor c) {
        super(context, c, 0);
        this.searchActivity = searchActivity;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, 0 for notes without a tag entry and 1 for notes with one, matching
        // what hasTags returns. The list only recycles views of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to the position and returns it, so hasTags reads that
        // row.
        Cursor cursor = (Cursor) getItem(position);
        return hasTags(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView;

        // A note with any tag entry, even an empty list, gets the layout meant to hold chips.
        // bindView checks tagContainer for null before using it.
        if (hasTags(cursor) == 1) {
            rootView = inflater.inflate(R.layout.note_list_item, parent, false);
        } else {
            rootView = inflater.inflate(R.layout.note_list_item_without_tag, parent, false);
        }

        //setup viewholder
        SearchResultViewHolder holder = new SearchResultViewHolder(this);
        holder.title = (TextView) rootView.findViewById(R.id.title);
        holder.content = (TextView) rootView.findViewById(R.id.content);
        holder.favorite = (CheckBox) rootView.findViewById(R.id.fav);
        holder.alarmDate = (TextView) rootView.findViewById(R.id.alarm_date);
        holder.tagContainer = (LinearLayout) rootView.findViewById(R.id.tag_container);
        holder.noteColor = (ImageView) rootView.findViewById(R.id.note_color);
        // Storing the holder as the view tag lets bindView reuse the looked-up children instead of
        // searching the view tree for every row.
        rootView.setTag(holder);

        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SearchResultViewHolder holder = (SearchResultViewHolder) view.getTag();

        // note_type decides formatting: only "list" notes go through ChecklistFormatter.
        String type = cursor.getString(cursor.getColumnIndex("note_type"));

        //set title
        String title = cursor.getString(cursor.getColumnIndex("title"));
        holder.title.setText(title);
        holder.title.setTypeface(searchActivity.typeface);

        //set content
        String content = cursor.getString(cursor.getColumnIndex("content"));
        //If content is empty, show title instead
        if (content.isEmpty()) {
            // An empty content line repeats the title, so the row never shows a blank second line.
            holder.content.setText(title);
        } else if (type.equals("list")) {
            holder.content.setText(ChecklistFormatter.toSpanned(content));
        } else {
            holder.content.setText(content);
        }

        //set note color
        int color = cursor.getInt(cursor.getColumnIndex("color"));
        // The stored color int is applied unchanged to the color strip.
        holder.noteColor.setBackgroundColor(color);

        // Set favorite checkbox
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // The old listener is removed before setChecked because a recycled view still carries the
        // previous row's listener. Without this, binding would write that other row's favorite
        // flag.
        holder.favorite.setOnCheckedChangeListener(null);
        if (cursor.getInt(cursor.getColumnIndex("favorite")) == 1) {
            holder.favorite.setChecked(true);
        } else {
            holder.favorite.setChecked(false);
        }
        //Provide the favorite switch with its appropriate id and handle its click listener
        holder.favorite.setOnCheckedChangeListener(new SearchResultFavoriteCheckListener(this, context, id));

        //Show alarmDate if note has an alarm set for it
        long activeAlarm = cursor.getLong(cursor.getColumnIndex("alarm"));
        // Both calendars are needed: one holds the alarm time and the other the current time, for
        // the same-day check below.
        Calendar dateTimeFromDb = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        dateTimeFromDb.setTimeInMillis(activeAlarm);

        // Zero means no alarm, and past alarms are hidden. For example, an alarm later today shows
        // its time, while one tomorrow shows day and month.
        if (activeAlarm > 0 && activeAlarm >= now.getTimeInMillis()) {
            holder.alarmDate.setVisibility(View.VISIBLE);
            //if the alarmDate is today, show the time
            //else show the day-month
            if (!DateUtils.isSameDay(dateTimeFromDb.getTime(), now.getTime())) {
                holder.alarmDate.setText(DateUtils.formatMillis(activeAlarm, DateUtils.dayMonthFormat));
            } else {
                holder.alarmDate.setText(DateUtils.formatMillis(activeAlarm, DateUtils.timeFormat));
            }
        } else {
            // GONE keeps a recycled view from showing an earlier row's date.
            holder.alarmDate.setVisibility(View.GONE);
        }

        // note_id, not _id, is the key into tagsByNote, the same key hasTags uses.
        String noteId = cursor.getString(cursor.getColumnIndex("note_id"));

        //Set up tags for notes
        if (holder.tagContainer != null && searchActivity.tagsByNote.get(noteId) != null) {
            // The container is cleared first because a recycled view keeps chips from the row it
            // last showed. Each tag then becomes one inflated chip.
            LayoutInflater inflater = LayoutInflater.from(context);
            //Clear previously set tags
            holder.tagContainer.removeAllViews();
            //Add all tags belonging to this note
            for (String tag : searchActivity.tagsByNote.get(noteId)) {
                final TextView tagChip = (TextView) inflater.inflate(
                        R.layout.include_session_tag_chip, holder.tagContainer, false);
                tagChip.setText(tag);
                //Now add the chip to the parent container
                holder.tagContainer.addView(tagChip);
            }
        }
    }

    /**
     * Returns 1 when tagsByNote has an entry for the row's note_id, else 0. getItemViewType
     * returns this value directly, so it must stay below getViewTypeCount.
     */
    private int hasTags(Cursor cursor) {
        String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
        if (searchActivity.tagsByNote.get(noteId) != null) {
            return 1;
        } else {
            return 0;
        }
    }
}
