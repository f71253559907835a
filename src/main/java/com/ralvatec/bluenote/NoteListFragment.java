package com.ralvatec.bluenote;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvatec.bluenote.calendarstock.ThemeColors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The main list of notes not in the trash, filtered by a tag spinner in the action bar, with a
 * floating menu for new notes and checklists and a multi-choice action mode for bulk changes.
 */
public class NoteListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Static, so every instance shares it, and each onCreate loads it again from the asset.
     */
    static Typeface titleTypeface;

    ListView listView;
    NoteListAdapter adapter;
    AdView adView;
    FloatingActionsMenu fabMenu;
    ActionMode actionMode;
    /**
     * Palette of the color dialog; entry 10 is the "no color" choice.
     */
    int[] colors;
    ColorPickedListener colorPickedListener;
    // Checked rows saved before the date or color dialog opens
    long[] selectedIds;
    /**
     * Paired with selectedIds; checkedNoteIds reads note ids through these positions after the
     * dialog closes.
     */
    SparseBooleanArray selectedPositions;

    //Maps the note id to tag titles
    Map<String, ArrayList<String>> noteTags;
    //Maps the tag id to its title; the spinner holds these same String objects
    SparseArray<String> tagNames;
    boolean ignoreSpinnerSelection;
    /**
     * The spinner adapter holds this same list, so loadTags refills it in place. Replacing the
     * object would leave the spinner showing the old list.
     */
    private ArrayList<String> spinnerTags = new ArrayList<String>();
    private SpinnerTitleAdapter spinnerAdapter;
    // The loader whose results the list shows: 0 all notes, 1 the notes of one tag
    private int loaderId = 0;

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Results arrive in onLoadFinished, which needs adapter and spinnerAdapter, made later in
        // onCreateView and onActivityCreated.
        getLoaderManager().initLoader(getLoaderId(), null, this);
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoregular.ttf");
        colors = ThemeColors.getColorChoices(getActivity());
        colorPickedListener = new ColorPickedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_list, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        // Starts with no cursor; onLoadFinished swaps the loader's cursor in.
        adapter = new NoteListAdapter(this, getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A long press opens the action mode run by NoteActionModeCallback for bulk changes.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new NoteActionModeCallback(this));

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        view.findViewById(R.id.fab_new_note).setOnClickListener(new OpenNoteClickListener(this));
        view.findViewById(R.id.fab_new_list).setOnClickListener(new OpenListClickListener(this));

        adView = (AdView) view.findViewById(R.id.adView);
        // The ad loads unless "IsPro" was stored as true; a missing key counts as false.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IsPro", false)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setAdListener(new BannerAdListener(this));
            adView.loadAd(new AdRequest.Builder().build());
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be MainActivity, or this cast throws.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // The themed context styles the spinner for the action bar rather than for the page.
        Spinner spinner = new Spinner(actionBar.getThemedContext());
        spinnerAdapter = new SpinnerTitleAdapter(this, spinnerTags);
        spinner.setAdapter(spinnerAdapter);
        // The spinner reports its first selection by itself; that one must not reload the list.
        ignoreSpinnerSelection = true;
        spinner.setOnItemSelectedListener(new SortSpinnerSelectedListener(this));
        actionBar.setCustomView(spinner);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner belongs to this fragment; no other section may show it.
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    /**
     * The loader of all notes, which the spinner's first entry restarts.
     */
    int getLoaderId() {
        // Always 0, unlike loaderId, which follows the last loader created.
        return 0;
    }

    /**
     * Hides the banner once the pro purchase is owned and reloads the shown notes.
     */
    public void refreshList() {
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IsPro", false))
            adView.setVisibility(View.GONE);
        // loaderId is only set in onCreateLoader, so this loader exists; onContentChanged makes it
        // query again.
        getLoaderManager().getLoader(loaderId).onContentChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Recorded so that onLoadFinished ignores results from any other loader.
        loaderId = id;
        // Loader 1 requires args with an int "id", the tag's row id. Tag 7 gives NOTE_URI/tag/7,
        // with projection and selection left to the provider.
        if (id == 1) {
            return new CursorLoader(getActivity(),
                    Uri.withAppendedPath(NoteProvider.NOTE_URI, "tag/" + args.getInt("id")),
                    null, null, null, null);
        }
        // deleted=0 keeps trashed notes, whose deleted value is 1, out of the list.
        return new CursorLoader(getActivity(), NoteProvider.NOTE_URI, Note.PROJECTION,
                "deleted=?", new String[]{"0"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Loader 0 stays alive while a tag is chosen, and its reloads must not replace the filter.
        if (loader.getId() != loaderId)
            return;
        // Any note change (the provider notifies note/<id>) reloads the list, the tag filter too.
        cursor.setNotificationUri(getActivity().getContentResolver(), NoteProvider.NOTE_URI);
        // Tags load before the swap, so rows bound from the new cursor find their entries in
        // noteTags.
        loadTags();
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), NoteActivity.class);
        // id is the row's _id from the cursor, passed as a long.
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Fills tagNames, the spinner's titles ("全部" first) and noteTags from the provider.
     */
    private void loadTags() {
        tagNames = new SparseArray<String>();
        spinnerTags.clear();
        // This all-notes entry stays at position 0, so spinner position p holds the title from row
        // p-1 of the tags cursor.
        spinnerTags.add("\u5168\u90e8");
        Cursor tagCursor = getActivity().getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null);
        while (tagCursor.moveToNext()) {
            String title = tagCursor.getString(tagCursor.getColumnIndex("title"));
            tagNames.put(tagCursor.getInt(tagCursor.getColumnIndex("_id")), title);
            spinnerTags.add(title);
        }
        tagCursor.close();
        spinnerAdapter.notifyDataSetChanged();

        // Rebuilt on each load. A note with no tag rows gets no key, which the adapters read as
        // untagged.
        noteTags = new HashMap<String, ArrayList<String>>();
        Cursor noteTagCursor = getActivity().getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, null, null, null);
        while (noteTagCursor.moveToNext()) {
            String noteId = noteTagCursor.getString(noteTagCursor.getColumnIndex("note_id"));
            if (noteTags.get(noteId) == null)
                noteTags.put(noteId, new ArrayList<String>());
            // A tag_id missing from tagNames adds a null title, since SparseArray.get returns null
            // for an absent key.
            noteTags.get(noteId).add(tagNames.get(noteTagCursor.getInt(noteTagCursor.getColumnIndex("tag_id"))));
        }
        noteTagCursor.close();
    }

    /**
     * Queues the sync of a new color for the notes at the checked positions.
     */
    void syncNoteColor(SparseBooleanArray checkedPositions, int color) {
        Intent syncIntent = new Intent(getActivity(), DropboxIntentService.class);
        syncIntent.putExtra("sync_local_notes", "sync_local_notes_color");
        // Positions are read through the adapter's current cursor, so they must still match the
        // rows that were checked.
        syncIntent.putExtra("noteid_list", checkedNoteIds(checkedPositions));
        syncIntent.putExtra("color", color);
        syncIntent.putExtra("time_last_updated", System.currentTimeMillis());
        getActivity().startService(syncIntent);
    }

    /**
     * The reminder picked for the selected notes: the chosen day at the current time of day. It is
     * stored, scheduled and synced, and the action mode closes.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        long alarm = calendar.getTimeInMillis();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // One update per selected row, all sent in a single batch.
        for (long rowId : selectedIds) {
            operations.add(ContentProviderOperation
                    .newUpdate(Uri.withAppendedPath(NoteProvider.NOTE_URI, String.valueOf(rowId)))
                    .withValue("alarm", alarm).build());
        }
        try {
            // The authority string must match the one NoteProvider is registered under.
            getActivity().getContentResolver().applyBatch("com.ralvatec.bluenote.NoteProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        NoteBackup noteBackup = new NoteBackup(getActivity());
        for (long rowId : selectedIds)
            noteBackup.scheduleAlarm(rowId, alarm);

        Intent syncIntent = new Intent(getActivity(), DropboxIntentService.class);
        // The service matches this action string exactly.
        syncIntent.putExtra("sync_local_notes", "sync_local_notes_alam");
        // The positions were saved before the dialog opened, because the checked state is read
        // only after it closes.
        syncIntent.putExtra("noteid_list", checkedNoteIds(selectedPositions));
        syncIntent.putExtra("alarm", alarm);
        syncIntent.putExtra("time_last_updated", System.currentTimeMillis());
        getActivity().startService(syncIntent);

        // Closing the action mode clears the checked rows.
        actionMode.finish();
    }

    /**
     * Only entries whose value is true count. {2:true, 5:false, 7:true} gives the note_id of rows
     * 2 and 7, in key order. getItem moves the adapter's cursor onto each position.
     */
    private ArrayList<String> checkedNoteIds(SparseBooleanArray checkedPositions) {
        ArrayList<String> noteIds = new ArrayList<String>();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                Cursor cursor = (Cursor) adapter.getItem(checkedPositions.keyAt(i));
                noteIds.add(cursor.getString(cursor.getColumnIndex("note_id")));
            }
        }
        return noteIds;
    }
}
