/*
 * Binds deleted-note rows from the trash cursor into list items, using either a layout with a tag
 * area or one without. The row type comes from hasTags, which looks up the note's text id in the
 * fragment's noteTags map. That map must therefore be filled before a cursor is swapped in, as
 * TrashFragment.onCursorLoaded does.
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

import java.util.ArrayList;
import java.util.Calendar;

//Cursor adapter to provide view to the list view

class TrashNotesAdapter extends CursorAdapter {
    /**
     * Values of the note table's deleted column: the trash loader selects rows equal to DELETED,
     * and restore writes UNDELETED.
     */
    public static final int UNDELETED = 0;
    public static final int DELETED = 1;
    final TrashFragment fragment;
    private Context context;


    public TrashNotesAdapter(TrashFragment fragment, Context context, Cursor c) {
        super(context, c, 0);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // There are two row types, 0 without tags and 1 with tags, so a recycled view is only
        // reused for a row needing the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return hasTags(cursor);
    }

    //Creates a new View
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout for the row's type and caches its children in a holder stored as the
        // view's tag, which bindView reads back.
        int viewType = hasTags(cursor);
        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View retView = null;
        if (viewType == 1)
            retView = inflater.inflate(R.layout.note_list_item, parent, false);
        else
            retView = inflater.inflate(R.layout.note_list_item_without_tag, parent, false);
        TrashNoteViewHolder holder = new TrashNoteViewHolder(this);
        holder.titleView = (TextView) retView
                .findViewById(R.id.title);
        holder.contentView = (TextView) retView
                .findViewById(R.id.content);
        holder.favCheckBox = (CheckBox) retView.findViewById(R.id.fav);
        holder.alarmView = (TextView) retView.findViewById(R.id.alarm_date);
        holder.tagContainer = (LinearLayout) retView.findViewById(R.id.tag_container);
        holder.colorView = (ImageView) retView.findViewById(R.id.note_color);
        retView.setTag(holder);

        return retView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        TrashNoteViewHolder holder = (TrashNoteViewHolder) view.getTag();

        //Set title
        String title = cursor
                .getString(cursor.getColumnIndex(NoteDbHelper.NOTE_TITLE));
        holder.titleView.setText(title);
        holder.titleView.setTypeface(fragment.typeface);

        //Format the checklist
        String content = cursor.getString(cursor.getColumnIndex(NoteDbHelper.NOTE_CONTENT));
        String noteType = cursor.getString(cursor.getColumnIndex(NoteDbHelper.NOTE_NOTE_TYPE));
        // Empty content falls back to the title. A note of type list is formatted through
        // ChecklistFormatter, and any other type is shown as plain text.
        if (content.isEmpty()) {
            holder.contentView.setText(title);
        } else if (noteType.equals("list")) {
            holder.contentView.setText(ChecklistFormatter.toSpanned(content));
        } else {
            holder.contentView.setText(content);
        }

        //Set note color
        int color = cursor.getInt(cursor
                .getColumnIndex(NoteDbHelper.NOTE_COLOR));
        holder.colorView.setBackgroundColor(color);

        //Get id of the item
        long itemId = cursor
                .getLong(cursor.getColumnIndex(NoteDbHelper.NOTE_ID_AUTO));

        //Set the state of the fav checkbox
        int isFav = cursor
                .getInt(cursor.getColumnIndex(NoteDbHelper.NOTE_FAVORITE));
        if (isFav == 1) {
            holder.favCheckBox.setChecked(true);
        } else
            holder.favCheckBox.setChecked(false);
        // The checkbox shows the favorite state but cannot be toggled from the trash.
        holder.favCheckBox.setEnabled(false);

        //Set alarm time
        long alarmTime = cursor.getLong(cursor.getColumnIndex(NoteDbHelper.NOTE_ALARM_TIME));
        String formattedTime = "";
        Calendar alarmTimeCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        alarmTimeCalendar.setTimeInMillis(alarmTime);
        // A zero, negative or past alarm hides the label. For example, an alarm later today shows
        // only its time, while one on a later day shows day and month.
        if (alarmTime <= 0 || alarmTime < nowCalendar.getTimeInMillis()) {
            holder.alarmView.setVisibility(View.GONE);
        } else {
            holder.alarmView.setVisibility(View.VISIBLE);
            //Find if date is equal to today
            if (!DateUtils.isSameDay(alarmTimeCalendar.getTime(), nowCalendar.getTime())) {
                formattedTime = DateUtils.formatMillis(alarmTime, DateUtils.dayMonthFormat);
            } else {
                formattedTime = DateUtils.formatMillis(alarmTime, DateUtils.timeFormat);
            }
            holder.alarmView.setText(formattedTime);
        }

        //Add labels if user added tags to this note
        String noteId = cursor.getString(cursor.getColumnIndex(NoteDbHelper.NOTE_ID));
        //If theres is tag then load them
        if (holder.tagContainer != null) {
            //Check if tags exist for the note
            ArrayList<String> tagsList = fragment.noteTags.get(noteId);
            // Old chips are removed before new ones are added, so a recycled row does not keep
            // another note's tags. One chip is inflated per title.
            if (tagsList != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                //Clear all chips
                holder.tagContainer.removeAllViews();
                //Add labels to layout
                for (String tagTitle : tagsList) {

                    TextView tagChip = (TextView) inflater.inflate(
                            R.layout.include_session_tag_chip,
                            holder.tagContainer, false);
                    tagChip.setText(tagTitle);
                    holder.tagContainer.addView(tagChip);
                }
            }
        }


    }

    //Check if note has tags
    //Return 1 if present and 0 if not present
    private int hasTags(Cursor cursor) {
        // Returns 1 when noteTags has any entry for this note id, else 0. A note whose links point
        // to missing tags still counts as tagged, because its list then holds null titles.
        String noteId = cursor.getString(cursor.getColumnIndex(NoteDbHelper.NOTE_ID));
        if (fragment.noteTags.get(noteId) != null)
            return 1;
        return 0;
    }

}
