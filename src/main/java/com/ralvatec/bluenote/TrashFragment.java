package com.ralvatec.bluenote;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvatec.bluenote.widget.NoteWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists notes whose deleted flag is set and lets the user restore them or remove them for good
 * through a multi-choice action mode.
 */
public class TrashFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    ListView listView;
    ActionMode actionMode;
    /**
     * Paired with selectionArgs so only rows whose deleted column equals TrashNotesAdapter.DELETED
     * (1) are loaded.
     */
    String selection = NoteDbHelper.NOTE_DELETED + "=?";
    //Selection args to fetch only deleted notes
    String[] selectionArgs = {String.valueOf(TrashNotesAdapter.DELETED)};

    //Maps the note id to tag titles
    Map<String, ArrayList<String>> noteTags;
    Typeface typeface;
    private TrashNotesAdapter adapter;
    private LinearLayout emptyView;

    //Create a new instance of the fragment
    public static TrashFragment newInstance() {
        TrashFragment frag = new TrashFragment();

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader starts before the view exists; onCursorLoaded uses the adapter, which is
        // built in onCreateView.
        getLoaderManager().initLoader(0, null, this);
        // Loaded once per fragment and shared by every list row through the adapter.
        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/robotoregular.ttf");
        trackScreen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trash, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);

        emptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        //Create a new note cursor adapter
        adapter = new TrashNotesAdapter(this, getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Set a MultiChoiceModeListener to show the CAB when items are selected
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new TrashChoiceModeListener(this));

        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        // create layout animation
        LayoutAnimationController controller = new LayoutAnimationController(a);

        listView.setLayoutAnimation(controller);

        return view;
    }

    //Delete notes
    void deleteNotes(long[] itemIds) {
        //Batch process delete
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
        // One delete operation per checked id, so an empty array sends an empty batch.
        for (int i = 0; i < itemIds.length; i++) {
            //Delete the notes
            ContentProviderOperation op = ContentProviderOperation
                    .newDelete(Uri.withAppendedPath(NoteProvider.DELETED_URI, String.valueOf(itemIds[i])))
                    .build();
            opsList.add(op);
        }
        // Failures are only printed; the widget broadcast below is still sent whatever the batch
        // outcome.
        try {
            getActivity().getContentResolver().applyBatch("com.ralvatec.bluenote.NoteProvider", opsList);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }


        Context context = getActivity();
        // Asks the home screen widget to refresh so it no longer shows the changed notes.
        Intent intent = NoteWidgetProvider.getUpdateIntent(context);
        context.sendBroadcast(intent);
    }

    //Sync the deleted notes with cloud
    void syncDeletedNotes(SparseBooleanArray checked) {
        //Add selected notes to delete in an array
        ArrayList<String> noteIds = new ArrayList<String>();
        // SparseBooleanArray keeps unchecked positions too, so only entries whose value is true
        // are collected.
        for (int i = 0; i < checked.size(); i++) {
            //If note is selected then delete it
            if (checked.valueAt(i)) {
                //Get cursor at position
                Cursor cursor = (Cursor) adapter.getItem(checked.keyAt(i));
                //Get note id
                noteIds.add(cursor.getString(cursor.getColumnIndex(NoteDbHelper.NOTE_ID)));
            }
        }

        //Sync DB
        Intent dbSyncDeleteIntent = new Intent(getActivity(),
                DropboxIntentService.class);
        // The service reads this extra to pick the remote action; the note_id strings go in
        // noteid_list.
        dbSyncDeleteIntent.putExtra("sync_local_notes", "sync_local_delete_notes");
        dbSyncDeleteIntent.putExtra("noteid_list", noteIds);
        getActivity().startService(dbSyncDeleteIntent);
    }

    //Sync the restored notes with cloud
    void syncRestoredNotes(SparseBooleanArray checked) {
        //Add selected notes to restore in an array
        ArrayList<String> noteIds = new ArrayList<String>();
        // Uses the adapter cursor at each checked position, so this must run while the list still
        // shows those rows.
        for (int i = 0; i < checked.size(); i++) {
            //If note is selected then restore it
            if (checked.valueAt(i)) {
                //Get cursor at position
                Cursor cursor = (Cursor) adapter.getItem(checked.keyAt(i));
                //Get note id
                noteIds.add(cursor.getString(cursor.getColumnIndex(NoteDbHelper.NOTE_ID)));
            }
        }
        //Sync DB
        Intent dbSyncRestoreIntent = new Intent(getActivity(),
                DropboxIntentService.class);
        dbSyncRestoreIntent.putExtra("sync_local_notes", "sync_local_notes_restore");
        dbSyncRestoreIntent.putExtra("noteid_list", noteIds);
        // Sends the restored state and a fresh update time so the remote copy is marked as changed
        // now.
        dbSyncRestoreIntent.putExtra(NoteDbHelper.NOTE_DELETED, TrashNotesAdapter.UNDELETED);
        dbSyncRestoreIntent.putExtra(NoteDbHelper.TIME_LAST_UPDATED, System.currentTimeMillis());
        getActivity().startService(dbSyncRestoreIntent);
    }

    //Restore deleted note
    void restoreNotes(long[] itemIds) {
        //Batch process restore
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
        for (long id : itemIds) {
            //Restore the notes
            ContentProviderOperation op = ContentProviderOperation
                    .newUpdate(Uri.withAppendedPath(NoteProvider.DELETED_URI, String.valueOf(id)))
                    .withValue(NoteDbHelper.NOTE_DELETED, TrashNotesAdapter.UNDELETED)
                    .build();
            opsList.add(op);

        }
        try {
            getActivity().getContentResolver().applyBatch("com.ralvatec.bluenote.NoteProvider", opsList);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (OperationApplicationException e1) {
            e1.printStackTrace();
        }

        Context context = getActivity();
        Intent intent = NoteWidgetProvider.getUpdateIntent(context);
        context.sendBroadcast(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Rows stay in provider order, since no sort order is given.
        return new CursorLoader(
                getActivity(),   // Parent activity context
                NoteProvider.DELETED_URI,              // Table to query
                Note.PROJECTION,            // Projection to return
                selection,            // Only deleted notes
                selectionArgs,            // Selection arguments
                null            // Default sort order
        );
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object o) {
        onCursorLoaded(cursorLoader, (Cursor) o);
    }

    //Called when query has been returned
    public void onCursorLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
        //Get note tags
        noteTags = loadNoteTags();
        adapter.swapCursor(cursor);
        // The empty view is toggled by hand, as the list has no empty view attached.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // Releases the old cursor so the adapter holds no closed data.
        adapter.swapCursor(null);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Open preview of the note if clicked
        Intent intent = new Intent(getActivity(), DeletedNoteActivity.class);
        // The row id is the note's _id column, passed so the preview can load that one note.
        intent.putExtra("id", l);
        startActivity(intent);
    }

    /**
     * Builds note_id -> list of tag titles from the tags table and the note_tags join table.
     */
    private Map<String, ArrayList<String>> loadNoteTags() {

        //Store tag titles and ids here
        Map<String, ArrayList<String>> map = new HashMap<>();
        Map<Integer, String> tagsMap = new HashMap<>();

        //Get the tag name and ids
        Cursor mTagsCursor = getActivity().getContentResolver().query(
                NoteProvider.TAGS_URI,  // The content URI of the tags table
                null,                       // The columns to return for each row
                null,                    // Selection criteria
                null,                     // Selection criteria
                null);                   // The sort order for the returned rows

        //Load all the tags and store them
        if (mTagsCursor.moveToFirst()) {
            do {
                int id = mTagsCursor.getInt(mTagsCursor.getColumnIndex(NoteDbHelper.TAGS_ID));
                String title = mTagsCursor.getString(mTagsCursor.getColumnIndex(NoteDbHelper.TAGS_TITLE));
                // Tag ids in tags are unique, so each id maps to a single title.
                tagsMap.put(id, title);
            } while (mTagsCursor.moveToNext());
        }
        mTagsCursor.close();

        //Fetch all tag ids for each note id
        Cursor noteTagsCursor = getActivity().getContentResolver().query(
                NoteProvider.NOTE_TAGS_URI,
                null,
                null,
                null,
                null
        );
        if (noteTagsCursor.moveToFirst()) {
            do {
                String note_id = noteTagsCursor.getString(noteTagsCursor.getColumnIndex(NoteDbHelper.NOTE_TAGS_NOTE_ID));
                int tag_id = noteTagsCursor.getInt(noteTagsCursor.getColumnIndex(NoteDbHelper.NOTE_TAGS_TAG_ID));
                //Get title for tag id
                String title = tagsMap.get(tag_id);
                //Check if list is already present
                if (map.get(note_id) == null) {
                    map.put(note_id, new ArrayList<String>());
                }
                map.get(note_id).add(title);
            } while (noteTagsCursor.moveToNext());
        }
        noteTagsCursor.close();
        return map;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open action mode so it does not outlive the fragment.
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Reports a screen view named "Trash" to the app's global tracker.
     */
    private void trackScreen() {
        Tracker tracker = ((BluenoteApp) getActivity().getApplication()).getTracker(
                TrackerId.GLOBAL_TRACKER);
        tracker.setScreenName("Trash");
        // Send the hit
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
