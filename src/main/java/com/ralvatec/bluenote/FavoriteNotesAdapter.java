/*
 * Binds rows of a notes cursor to list items, choosing a layout with a tag container or one
 * without, depending on whether the fragment's tagsByNote map has an entry for the row's note_id.
 * newView inflates the chosen layout and caches its widgets in a FavoriteNoteViewHolder. bindView
 * fills them from the cursor's columns and attaches a FavoriteNotesCheckListener to the star
 * checkbox. The fragment's typeface and tagsByNote map are read on every bind, so tagsByNote must
 * be non-null before rows are bound.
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

class FavoriteNotesAdapter extends CursorAdapter
{
  final FavoritesFragment	notesFragment;
  private Context			context;

  public FavoriteNotesAdapter(final FavoritesFragment notesFragment, final Context context, final Cursor c)
  {
    super(context, c, 0);
    this.notesFragment = notesFragment;
    this.context = context;
  }

  @Override
  public int getViewTypeCount()
  {
    // Two view types match the two layouts; hasTag returns only 0 or 1, which keeps every type
    // below this count.
    return 2;
  }

  @Override
  public int getItemViewType(final int position)
  {
    final Cursor cur = (Cursor) getItem(position);

    // getItem moves the cursor to position, so hasTag reads that row's note_id.
    return hasTag(cur);
  }

  @Override
  public View newView(final Context context, final Cursor cursor, final ViewGroup parent)
  {
    View view;

    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Type 1 (note has tags) gets the layout with tag_container; in the other layout findViewById
    // can return null for it, which bindView tests before use.
    if (hasTag(cursor) == 1) view = inflater.inflate(R.layout.note_list_item, parent, false);
    else view = inflater.inflate(R.layout.note_list_item_without_tag, parent, false);

    final FavoriteNoteViewHolder holder = new FavoriteNoteViewHolder(this);
    holder.title = (TextView) view.findViewById(R.id.title);
    holder.content = (TextView) view.findViewById(R.id.content);
    holder.favorite = (CheckBox) view.findViewById(R.id.fav);
    holder.alarmDate = (TextView) view.findViewById(R.id.alarm_date);
    holder.tagContainer = (LinearLayout) view.findViewById(R.id.tag_container);
    holder.noteColor = (ImageView) view.findViewById(R.id.note_color);
    // bindView reads the holder back from this tag, so every view it receives must come from
    // newView.
    view.setTag(holder);

    return view;
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor)
  {
    final FavoriteNoteViewHolder holder = (FavoriteNoteViewHolder) view.getTag();

    final String title = cursor.getString(cursor.getColumnIndex("title"));
    holder.title.setText(title);
    holder.title.setTypeface(notesFragment.typeface);

    final String content = cursor.getString(cursor.getColumnIndex("content"));
    final String note_type = cursor.getString(cursor.getColumnIndex("note_type"));
    // Checklist notes are rendered as spanned text by ChecklistFormatter; any other note_type
    // shows the raw content.
    if (note_type.equals("list"))
    {
      holder.content.setText(ChecklistFormatter.toSpanned(content));
    }
    else
    {
      holder.content.setText(content);
    }

    final int color = cursor.getInt(cursor.getColumnIndex("color"));
    holder.noteColor.setBackgroundColor(color);
    final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
    final String noteId = cursor.getString(cursor.getColumnIndex("note_id"));

    // Cleared before setChecked so restoring a recycled row's state doesn't fire the previous
    // row's listener and write a spurious favorite update.
    holder.favorite.setOnCheckedChangeListener(null);
    if (cursor.getInt(cursor.getColumnIndex("favorite")) == 1) holder.favorite.setChecked(true);
    else holder.favorite.setChecked(false);
    // A fresh listener per bind captures this row's _id and note_id, so a later toggle updates the
    // right note.
    holder.favorite.setOnCheckedChangeListener(new FavoriteNotesCheckListener(this, context, rowId, noteId));

    // Alarm date
    final long alarmDate = cursor.getLong(cursor.getColumnIndex("alarm"));
    final Calendar alarmCalendar = Calendar.getInstance();
    final Calendar today = Calendar.getInstance();
    alarmCalendar.setTimeInMillis(alarmDate);

    // The label shows only for a set alarm that is not in the past: 0 means none, and any time
    // earlier than now hides it.
    if ((alarmDate > 0) && (alarmDate >= today.getTimeInMillis()))
    {
      holder.alarmDate.setVisibility(View.VISIBLE);
      // Alarms on another day show day and month; alarms later today show only the time.
      if (!DateUtils.isSameDay(alarmCalendar.getTime(), today.getTime())) holder.alarmDate.setText(DateUtils.formatMillis(alarmDate,
          DateUtils.dayMonthFormat));
      else holder.alarmDate.setText(DateUtils.formatMillis(alarmDate, DateUtils.timeFormat));
    }
    else
    {
      holder.alarmDate.setVisibility(View.GONE);
    }

    final String key = cursor.getString(cursor.getColumnIndex("note_id"));
    // Rows whose layout has no tag container, or whose note has no tags, leave the container
    // untouched.
    if ((holder.tagContainer != null) && (notesFragment.tagsByNote.get(key) != null))
    {
      final LayoutInflater inflater = LayoutInflater.from(context);
      // A recycled row may still hold chips from an earlier note, so old chips go before one chip
      // is added per tag string.
      holder.tagContainer.removeAllViews();

      for (final String session : notesFragment.tagsByNote.get(key))
      {
        final TextView tag = (TextView) inflater.inflate(R.layout.include_session_tag_chip, holder.tagContainer, false);
        tag.setText(session);
        holder.tagContainer.addView(tag);
      }
    }
  }

  /**
   * Returns 1 when tagsByNote has an entry for the row's note_id, else 0; the value doubles as the
   * view type.
   */
  private int hasTag(final Cursor cur)
  {
    final String key = cur.getString(cur.getColumnIndex("note_id"));
    if (notesFragment.tagsByNote.get(key) != null) return 1;
    else return 0;
  }
}
