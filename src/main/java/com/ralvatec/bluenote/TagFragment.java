/*
 * Lists all tags from NoteProvider.TAGS_URI through a CursorLoader and lets the user add or remove
 * them. The loader started in onCreate delivers its cursor to onLoadFinished, which swaps it into
 * the SimpleCursorAdapter made in onCreateView and shows or hides the empty view. The add button
 * opens AddTagClickListener's dialog, and tapping a row opens a delete dialog handled by
 * RemoveTagConfirmListener; both write through the content resolver.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class TagFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    //Instance members

    private SimpleCursorAdapter adapter;
    private LinearLayout emptyView;

    public static TagFragment newInstance() {
        TagFragment tagFragment = new TagFragment();
        return tagFragment;
    }

    //Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses loader id 0 with no arguments. The callbacks it triggers use adapter and emptyView,
        // which are both created in onCreateView.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Requires the host to be MainActivity. Custom action bar content is turned off while tags
        // are listed.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout
        View rootView = inflater.inflate(R.layout.fragment_tag, container, false);

        //Set up ListView
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter starts with no cursor, and only the title column is mapped to the row's text
        // view.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_textview, null, new String[]{"title"}, new int[]{R.id.simple_textview}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Get the empty view
        emptyView = (LinearLayout) rootView.findViewById(android.R.id.empty);
        // Add new tag
        FloatingActionButton addTagButton = (FloatingActionButton) rootView.findViewById(R.id.add_tag);
        // The inflater is passed on so the add dialog can inflate its own layout.
        addTagButton.setOnClickListener(new AddTagClickListener(this, inflater));

        return rootView;
    }

    //AdapterView.OnItemClickListener interface

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Show the dialog when item is clicked
        new AlertDialog.Builder(getActivity())
                .setMessage("从所有记事中移除标签")
                .setPositiveButton(R.string.delete, new RemoveTagConfirmListener(this, l))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    //CursorLoader related callbacks

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Null projection, selection and sort order ask the provider for every tag with all
        // columns in its default order.
        return new CursorLoader(getActivity(), NoteProvider.TAGS_URI, null,
                null, null, null);
    }

    public void setCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // isEmpty reflects the new cursor, so a null or empty result shows the empty view.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        setCursor(cursorLoader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader's cursor is closed, so the list stops
        // reading from it.
        adapter.swapCursor(null);
    }
}
