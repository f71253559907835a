/*
 * Shows a month calendar above a list of the notes that belong to the selected day. All
 * non-deleted notes and a map from each note to its tag titles are read from the content provider
 * into memory. This happens when the view is created and again when NoteActivity returns OK.
 * Between those loads, month changes and day taps only filter the in-memory list. The "calendar"
 * preference decides which date a note belongs to: its pending reminder time when set to
 * "reminder", otherwise its creation time.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.disegnator.robotocalendar.RobotoCalendarView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CalendarFragment extends Fragment implements RobotoCalendarView.RobotoCalendarListener
{
    private ArrayList<Note> notes;
    /**
     * The notes for the selected day. The same list object is handed to the adapter, so it is
     * cleared and refilled in place, never replaced.
     */
    private ArrayList<Note> dayNotes;
    private RobotoCalendarView calendarView;
    private ListView listView;
    private LinearLayout emptyView;
    private CalendarNoteAdapter adapter;
    private Calendar calendar;
    /**
     * The number of months away from today's month, where 0 is the current month. It is reset to 0
     * whenever the calendar is rebuilt from scratch.
     */
    private int monthOffset;
    private SharedPreferences prefs;
    private SparseArray<String> tagTitles;
    /**
     * Maps a note's note_id key to the titles of its tags. Notes with no tags have no entry, and
     * the adapter uses that absence to pick the row layout without a tag container.
     */
    HashMap<String, ArrayList<String>> tagsByNote;
    /**
     * Only rows whose deleted flag is 0 are loaded.
     */
    private String selection = "deleted=?";
    private String[] selectionArgs = {
            String.valueOf(0)
    };

    public static CalendarFragment newInstance()
    {
        return new CalendarFragment();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so its fields survive rotation.
        // onCreateView still reloads the notes and resets the calendar to the current month.
        setRetainInstance(true);
        trackScreen();
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setElevation(0.0F);
    }


    /**
     * Replaces notes with a fresh list built by copying each cursor row's columns into a Note. An
     * empty result leaves the list empty, because moveToFirst returns false.
     */
    private void loadNotes()
    {
        Cursor cursor = getActivity().getContentResolver().query(NoteProvider.NOTE_URI, null, selection, selectionArgs, null);
        notes = new ArrayList<Note>();
        if (cursor.moveToFirst())
            do
            {
                Note note = new Note();
                note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                note.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                note.setAlarm(cursor.getLong(cursor.getColumnIndex("alarm")));
                note.setNoteId(cursor.getString(cursor.getColumnIndex("note_id")));
                note.setTimeCreated(cursor.getLong(cursor.getColumnIndex("time_created")));
                note.setTimeLastUpdated(cursor.getLong(cursor.getColumnIndex("time_last_updated")));
                note.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                note.setNoteType(cursor.getString(cursor.getColumnIndex("note_type")));
                notes.add(note);
            } while (cursor.moveToNext());
        cursor.close();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Notes and tags must be loaded before the adapter and markNoteDates read them below.
        loadNotes();
        loadTags();
        View view = inflater.inflate(R.layout.fragment_calendar_view, container, false);
        calendarView = (RobotoCalendarView) view.findViewById(R.id.robotoCalendarPicker);
        monthOffset = 0;
        calendar = Calendar.getInstance(Locale.getDefault());
        calendarView.initializeCalendar(calendar);
        calendarView.setRobotoCalendarListener(this);
        calendarView.markDayAsCurrentDay(calendar.getTime());
        calendarView.markDayAsSelectedDay(calendar.getTime());
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top);
        calendarView.startAnimation(anim);
        FloatingActionButton actionAddNote = (FloatingActionButton) view.findViewById(R.id.button_floating_action);
        if (actionAddNote != null)
        {
            actionAddNote.setOnClickListener(new NewNoteClickListener(this));
            Animation fabAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
            actionAddNote.startAnimation(fabAnim);
        }
        dayNotes = new ArrayList<Note>();
        listView = (ListView) view.findViewById(R.id.calendar_listview);
        emptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        adapter = new CalendarNoteAdapter(this, dayNotes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NoteItemClickListener(this));
        markNoteDates();
        // Fills the day list for today, so the list has content on first display.
        onDateSelected(calendar.getTime());
        return view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2 is the request code both click listeners use when opening NoteActivity.
        if (resultCode == Activity.RESULT_OK && 2 == requestCode)
        {
            notes.clear();
            loadNotes();
            loadTags();
            // Returns to today's month.
            monthOffset = 0;
            calendar = Calendar.getInstance(Locale.getDefault());
            calendarView.initializeCalendar(calendar);
            markNoteDates();
            onDateSelected(calendar.getTime());
        }
    }

    // Marks the days of the shown month that carry a pending reminder or a created note
    private void markNoteDates()
    {
        for (Note note : notes)
        {
            Calendar current = Calendar.getInstance();
            // In reminder mode, an alarm of 0 (no reminder) or an alarm already in the past is
            // skipped, so only future reminders are marked. In either mode, a date is marked only
            // if its year and month match the shown month. For example, a note created on 3 March
            // is left unmarked while April is shown.
            if (prefs.getString("calendar", "").equals("reminder"))
            {
                Long alarmTime = note.getAlarm();
                if (alarmTime > 0 && alarmTime > Calendar.getInstance().getTimeInMillis())
                {
                    current.setTimeInMillis(note.getAlarm());
                    if (current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && current.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                        calendarView.markDayWithStyle(RobotoCalendarView.RED_CIRCLE, current.getTime());
                }
            } else
            {
                current.setTimeInMillis(note.getTimeCreated());
                if (current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && current.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                    calendarView.markDayWithStyle(RobotoCalendarView.RED_CIRCLE, current.getTime());
            }
        }

    }

    /**
     * Rebuilds the day list from the in-memory notes using the same date choice as markNoteDates,
     * but it compares whole days through DateUtils.isSameDay. The empty view is shown when no note
     * matches.
     */
    @Override
    public void onDateSelected(Date date)
    {
        calendarView.markDayAsSelectedDay(date);
        dayNotes.clear();
        for (Note current : notes)
        {
            Calendar currentTime = Calendar.getInstance();
            if (prefs.getString("calendar", "").equals("reminder"))
            {
                Long alarmTime = current.getAlarm();
                if (alarmTime > 0L && alarmTime > Calendar.getInstance().getTimeInMillis())
                {
                    currentTime.setTimeInMillis(current.getAlarm());
                    if (DateUtils.isSameDay(date, currentTime.getTime()))
                        dayNotes.add(current);
                }
            } else
            {
                currentTime.setTimeInMillis(current.getTimeCreated());
                if (DateUtils.isSameDay(date, currentTime.getTime()))
                    dayNotes.add(current);
            }
        }
        // Must run after dayNotes is refilled, so that the adapter's count and isEmpty reflect the
        // new day.
        adapter.notifyDataSetChanged();
        if (adapter.isEmpty())
        {
            emptyView.setVisibility(View.VISIBLE);
        } else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRightButtonClick()
    {
        monthOffset++;
        changeMonth();
    }

    @Override
    public void onLeftButtonClick()
    {
        monthOffset--;
        changeMonth();
    }

    /**
     * Recomputes the shown month from today plus monthOffset instead of stepping from the previous
     * month, and selects the same day of month. Calendar.add clamps the day, so on 31 January an
     * offset of 1 shows February and selects its last day.
     */
    private void changeMonth()
    {
        calendar = Calendar.getInstance(Locale.getDefault());
        // add() rolls the year, so an offset of -1 in January gives December of the previous year.
        calendar.add(Calendar.MONTH, monthOffset);
        calendarView.initializeCalendar(calendar);
        markNoteDates();
        calendarView.markDayAsSelectedDay(calendar.getTime());
        onDateSelected(calendar.getTime());
    }

    /**
     * Builds tagsByNote in two passes: first it maps each tag's _id to its title, then each
     * note_tags row appends its tag's title to the list for its note_id. Lists keep the order of
     * the note_tags rows, and nothing is deduplicated.
     */
    private void loadTags()
    {
        tagsByNote = new HashMap<String, ArrayList<String>>();
        tagTitles = new SparseArray<String>();
        Cursor tagCursor = getActivity().getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null);
        if (tagCursor.moveToFirst())
            do
            {
                int id = tagCursor.getInt(tagCursor.getColumnIndex("_id"));
                String title = tagCursor.getString(tagCursor.getColumnIndex("title"));
                tagTitles.put(id, title);
            } while (tagCursor.moveToNext());
        tagCursor.close();
        tagCursor = getActivity().getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, null, null, null);
        if (tagCursor.moveToFirst())
            do
            {
                String note_id = tagCursor.getString(tagCursor.getColumnIndex("note_id"));
                int tag_id = tagCursor.getInt(tagCursor.getColumnIndex("tag_id"));
                String tag_title = tagTitles.get(tag_id);
                // The first tag seen for a note creates that note's list.
                if (tagsByNote.get(note_id) == null)
                    tagsByNote.put(note_id, new ArrayList<String>());
                tagsByNote.get(note_id).add(tag_title);
            } while (tagCursor.moveToNext());
        tagCursor.close();
    }
    
    /**
     * Sends one screen-view hit named "Calendar view" to the global tracker. It is called from
     * onCreate, which runs once for a retained fragment, not once per view creation.
     */
    private void trackScreen()
    {
        Tracker tracker = ((BluenoteApp) getActivity().getApplication()).getTracker(TrackerId.GLOBAL_TRACKER);
        tracker.setScreenName("Calendar view");
        tracker.send((new HitBuilders.AppViewBuilder()).build());
    }
}
