/*
 * Binds note rows from a cursor to list items using two layouts: one with a tag strip for notes
 * that have an entry in fragment.noteTags, and one without. newView picks the layout and caches
 * the child views in a NoteViewHolder. bindView fills in the title, the content (checklists are
 * formatted as spans), the color, the star checkbox, any upcoming alarm and the tag chips. Row ids
 * come from the _id column, and each star checkbox gets a listener bound to its own row.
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

class NoteListAdapter extends CursorAdapter {

    final NoteListFragment fragment;
    private Context context;

    public NoteListAdapter(NoteListFragment noteListFragment, Context context, Cursor c) {
        super(context, c, 0);
        this.fragment = noteListFragment;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getNoteViewType returns (0 and 1), so recycled views are only
        // reused for rows with the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // On a cursor adapter, getItem moves the cursor to position, so the type is read from that
        // row.
        return getNoteViewType((Cursor) getItem(position));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        // Type 1 means fragment.noteTags has an entry for this note_id. bindView still null-checks
        // tagContainer, so the tag-less layout need not contain one.
        if (getNoteViewType(cursor) == 1) {
            v = li.inflate(R.layout.note_list_item, parent, false);
        } else {
            v = li.inflate(R.layout.note_list_item_without_tag, parent, false);
        }
        NoteViewHolder holder = new NoteViewHolder(this);
        holder.titleView = (TextView) v.findViewById(R.id.title);
        holder.contentView = (TextView) v.findViewById(R.id.content);
        holder.favoriteCheckBox = (CheckBox) v.findViewById(R.id.fav);
        holder.alarmView = (TextView) v.findViewById(R.id.alarm_date);
        holder.tagContainer = (LinearLayout) v.findViewById(R.id.tag_container);
        holder.colorView = (ImageView) v.findViewById(R.id.note_color);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NoteViewHolder holder = (NoteViewHolder) view.getTag();
        String type = cursor.getString(cursor
                .getColumnIndex("note_type"));
        String title = cursor.getString(cursor
                .getColumnIndex("title"));
        holder.titleView.setText(title);
        holder.titleView.setTypeface(NoteListFragment.titleTypeface);

        String content = cursor.getString(cursor
                .getColumnIndex("content"));
        // note_type must not be null here, since equals is called on it. Any value other than
        // "list" is shown as raw text.
        if (type.equals("list")) {
            holder.contentView.setText(ChecklistFormatter.toSpanned(content));
        } else {
            holder.contentView.setText(content);
        }

        int color = cursor.getInt(cursor.getColumnIndex("color"));
        holder.colorView.setBackgroundColor(color);

        final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        // The listener is cleared first so that setChecked on a recycled checkbox does not fire
        // the previous row's listener and write a favorite change to the wrong note.
        holder.favoriteCheckBox.setOnCheckedChangeListener(null);
        int fav = cursor.getInt(cursor.getColumnIndex("favorite"));
        if (fav == 1) {
            holder.favoriteCheckBox.setChecked(true);
        } else {
            holder.favoriteCheckBox.setChecked(false);
        }
        final String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
        // Attached only after the state is set, so binding a row never triggers a provider update
        // or a sync request.
        holder.favoriteCheckBox.setOnCheckedChangeListener(new NoteListFavoriteCheckListener(this, context,
                rowId, noteId));

        long alarmDate = cursor.getLong(cursor.getColumnIndex("alarm"));
        Calendar alarmCal = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        alarmCal.setTimeInMillis(alarmDate);
        // The alarm is shown only when it is set (greater than 0) and not yet past. An alarm later
        // today shows its time with AM or PM; one on another day shows its day and month.
        if (alarmDate > 0 && alarmDate >= currentCal.getTimeInMillis()) {
            holder.alarmView.setVisibility(View.VISIBLE);
            if (!DateUtils.isSameDay(alarmCal.getTime(), currentCal.getTime())) {

                holder.alarmView.setText(DateUtils.formatMillis(
                        alarmDate, DateUtils.dayMonthFormat));

            } else {
                // The suffix comes from the Calendar's AM_PM field and is appended to the
                // formatted time.
                if (alarmCal.get(Calendar.AM_PM) == Calendar.AM)
                    holder.alarmView.setText(DateUtils.formatMillis(alarmDate, DateUtils.timeFormat) + " AM");
                else
                    holder.alarmView.setText(DateUtils.formatMillis(alarmDate, DateUtils.timeFormat) + " PM");
            }

        } else {
            holder.alarmView.setVisibility(View.GONE);
        }

        String tagNoteId = cursor.getString(cursor.getColumnIndex("note_id"));
        // Chips are rebuilt from scratch on each bind, because a recycled row still holds the
        // previous note's chips. If either check fails, the container is left as it is.
        if (holder.tagContainer != null && fragment.noteTags.get(tagNoteId) != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder.tagContainer.removeAllViews();
            for (String tag : fragment.noteTags.get(tagNoteId)) {
                TextView tagTV = (TextView) inflater.inflate(R.layout.include_session_tag_chip,
                        holder.tagContainer, false);
                tagTV.setText(tag);
                holder.tagContainer.addView(tagTV);
            }
        }

    }

    private int getNoteViewType(Cursor cursor) {
        String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
        // A null map entry (no tags) gives 0. Any non-null entry, even an empty list, gives 1.
        if (fragment.noteTags.get(noteId) != null) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int pos) {
        // Moves the adapter's cursor to pos and reads _id. These are the ids the list view returns
        // from getCheckedItemIds.
        Cursor cursor = getCursor();
        cursor.moveToPosition(pos);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }


}
