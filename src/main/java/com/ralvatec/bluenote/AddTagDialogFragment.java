/*
 * Shows a dialog that lists the rows of the tags content URI and lets the user either pick an
 * existing tag or type a new one. A loader started in onCreate delivers a tags cursor, which is
 * swapped into the adapter built in onCreateDialog. Tapping a row sends that tag's title to the
 * host activity through the listener captured in onAttach. The add button hands the typed text to
 * InsertTagClickListener.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class AddTagDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private SimpleCursorAdapter tagAdapter;
    private ListView tagList;
    // Use this instance of the interface to deliver action events
    private AddTagDialogListener listener;

    //Ensure the parent activity has implemented the interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, rather than
            // later on the first click.
            listener = (AddTagDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AddTagDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loader has id 0 in this fragment's own LoaderManager, and initLoader reuses an
        // existing loader with that id instead of starting a new query.
        super.onCreate(savedInstanceState);
        //Initialize loader for the tags
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.add_tag_dialog, null);
        // The list starts with a null cursor and stays empty until the loader's result is swapped
        // in.
        tagList = (ListView) view.findViewById(android.R.id.list);

        //New adapter
        tagAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.simple_textview, null, new String[]{NoteDbHelper.TAGS_TITLE},
                new int[]{R.id.simple_textview}, 0);
        tagList.setAdapter(tagAdapter);

        tagList.setOnItemClickListener(this);
        builder.setView(view);
        final EditText input = (EditText) view
                .findViewById(R.id.tag_editText);
        Button addTagButton = (Button) view
                .findViewById(R.id.add_tag);
        // The listener gets this fragment and the text field, so it can insert the tag, clear the
        // field and hide the keyboard.
        addTagButton.setOnClickListener(new InsertTagClickListener(this, input));

        return builder.create();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // With a null projection, selection and sort order, every column of every tag row is
        // loaded in the provider's default order.
        return new CursorLoader(
                getActivity(),   // Parent activity context
                NoteProvider.TAGS_URI,
                null,                       // The columns to return for each row
                null,                    // Selection criteria
                null,                     // Selection criteria
                null);                   // The sort order for the returned rows
    }

    public void setTagCursor(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor, which stays the loader's to close.
        tagAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        setTagCursor(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor before the loader closes it, so the list never reads a closed cursor.
        tagAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //Get the title string and pass it to the dialog listener
        Cursor tagTitle = (Cursor) parent.getItemAtPosition(position);
        // The item is the adapter's cursor moved to the tapped row, so the title comes from its
        // title column.
        String title = tagTitle
                .getString(tagTitle.getColumnIndex(NoteDbHelper.TAGS_TITLE));
        //Call parent activity
        listener.onTagAdded(this, title);
    }

    public void hideKeyboard(View view) {
        // Used after a new tag is submitted, to hide the soft keyboard of the given view's window.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
