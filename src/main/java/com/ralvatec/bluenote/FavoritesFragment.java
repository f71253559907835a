/*
 * Lists the notes that are marked favorite and not deleted, loaded through a CursorLoader started
 * in onCreate. When the loader delivers a cursor, the tag map is rebuilt from the provider first,
 * and only then is the cursor swapped into FavoriteNotesAdapter, which holds this fragment. The
 * empty view is toggled from the result. Tapping a row opens NoteActivity with that row's id,
 * without asking for a result.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoritesFragment extends Fragment
        implements LoaderManager.LoaderCallbacks, android.widget.AdapterView.OnItemClickListener
{
    private ListView listView;
    private FavoriteNotesAdapter adapter;
    private LinearLayout emptyView;
    Typeface typeface;
    /**
     * The two placeholders are bound in order: favorite=1 and deleted=0.
     */
    private String selection = "favorite=? AND deleted=?";
    private String[] selectionArgs = {
            String.valueOf(1), String.valueOf(0)
    };

    /**
     * The raw LoaderCallbacks types route the result through this cast into bindCursor.
     */
    public void onLoadFinished(Loader loader, Object data)
    {
        bindCursor(loader, (Cursor) data);
    }

    Map<String, ArrayList<String>> tagsByNote;

    public static FavoritesFragment newInstance()
    {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(0, null, this);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoregular.ttf");
        trackScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.favorites_list, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter starts with no cursor and receives one in bindCursor.
        adapter = new FavoriteNotesAdapter(this, getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        Animation slideInUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        LayoutAnimationController controller = new LayoutAnimationController(slideInUp);
        listView.setLayoutAnimation(controller);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Note.PROJECTION selects the columns. No sort order is given, so rows come in the
        // provider's default order.
        return new CursorLoader(getActivity(), NoteProvider.NOTE_URI, Note.PROJECTION, selection, selectionArgs, null);
    }

    public void bindCursor(Loader<Cursor> loader, Cursor cursor)
    {
        // Rebuilt on every load, so tag changes made elsewhere appear when the favorites reload.
        tagsByNote = buildTagMap();
        adapter.swapCursor(cursor);
        if (adapter.isEmpty())
        {
            emptyView.setVisibility(View.VISIBLE);
        } else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void onLoaderReset(Loader loader)
    {
        // Detaches the adapter from the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), NoteActivity.class);
        // Unlike the calendar list, this activity is not started for a result.
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Builds the same two-pass tag map as the calendar view's loadTags, but uses plain HashMaps
     * and returns the map instead of storing it.
     */
    private Map<String, ArrayList<String>> buildTagMap()
    {
        Map<String, ArrayList<String>> tagsByNote = new HashMap<String, ArrayList<String>>();
        Map<Integer, String> tagTitles = new HashMap<Integer, String>();
        Cursor tagCursor = getActivity().getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null);
        if (tagCursor.moveToFirst())
            do
            {
                int id = tagCursor.getInt(tagCursor.getColumnIndex("_id"));
                String title = tagCursor.getString(tagCursor.getColumnIndex("title"));
                tagTitles.put(id, title);
            } while (tagCursor.moveToNext());
        tagCursor.close();
        Cursor noteTagCursor = getActivity().getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, null, null, null);
        if (noteTagCursor.moveToFirst())
            do
            {
                String note_id = noteTagCursor.getString(noteTagCursor.getColumnIndex("note_id"));
                int tag_id = noteTagCursor.getInt(noteTagCursor.getColumnIndex("tag_id"));
                String tag_title = tagTitles.get(tag_id);
                if (tagsByNote.get(note_id) == null)
                    tagsByNote.put(note_id, new ArrayList<String>());
                tagsByNote.get(note_id).add(tag_title);
            } while (noteTagCursor.moveToNext());
        noteTagCursor.close();
        return tagsByNote;
    }

    /**
     * Sends one screen-view hit named "Favorite" to the global tracker each time the fragment is
     * created.
     */
    private void trackScreen()
    {
        Tracker tracker = ((BluenoteApp) getActivity().getApplication()).getTracker(TrackerId.GLOBAL_TRACKER);
        tracker.setScreenName("Favorite");
        tracker.send((new HitBuilders.AppViewBuilder()).build());
    }
}
