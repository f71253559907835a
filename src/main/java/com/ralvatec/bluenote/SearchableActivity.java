/*
 * Search screen that lists notes whose title or content contains the query text and opens a tapped
 * note in the note editor. A search runs when the activity starts or receives a new intent with
 * the search action, and each search replaces the list's cursor. At creation it also loads a
 * Roboto typeface and builds a map from note id to the titles of that note's tags, both kept in
 * fields.
 */
package com.ralvatec.bluenote;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchableActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    Typeface typeface;
    private SearchResultAdapter adapter;
    private ListView listView;
    Map<String, ArrayList<String>> tagsByNote;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchable_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        handleIntent(intent);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotoregular.ttf");
        tagsByNote = buildTagsByNote();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search delivered to the running activity arrives here; the stored intent is not
        // replaced, so getIntent still returns the first one.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Intents with any other action leave the list as it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // handles a search query
            String query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        }
    }

    private void search(String query) {

        String selection = "content LIKE ? OR title LIKE ?";
        // The query is wrapped in % so it matches anywhere: searching milk gives %milk%, which
        // matches a title such as Buy milk. A % or _ typed by the user also acts as a wildcard,
        // since no escape is set.
        String pattern = "%" + query + "%";

        // The pattern is bound twice as selection arguments, once for content and once for title.
        Cursor cursor = getContentResolver().query(NoteProvider.NOTE_URI, null, selection,
                new String[]{pattern, pattern}, null);
        // The previous result cursor is closed before the new adapter takes over; on the first
        // search adapter is null and nothing is closed.
        if (adapter != null)
            adapter.getCursor().close();
        adapter = new SearchResultAdapter(this, this, cursor);
        listView.setAdapter(new SearchResultAdapter(this, this, cursor));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NoteActivity.class);
        // The note id is read from the adapter's cursor row at that position and passed as the
        // "id" extra.
        intent.putExtra("id", adapter.getItemId(position));
        startActivity(intent);
    }

    /**
     * Builds note id → tag titles in two passes: first every tag's id and title, then each
     * note_tags row adds its tag's title to its note's list. Example: tags 1=work and 2=home with
     * links (A,1) and (A,2) give A → [work, home]. A link whose tag id is not among the tags adds
     * null to the list.
     */
    private Map<String, ArrayList<String>> buildTagsByNote() {
        Map<String, ArrayList<String>> tagsByNote = new HashMap<>();
        Map<Integer, String> tagsById = new HashMap<>();
        Cursor cursor = getContentResolver().query(NoteProvider.TAGS_URI, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String tag = cursor.getString(cursor.getColumnIndex("title"));
                tagsById.put(id, tag);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Cursor noteTagCursor = getContentResolver().query(NoteProvider.NOTE_TAGS_URI, null, null, null, null);
        if (noteTagCursor.moveToFirst()) {
            do {
                String noteId = noteTagCursor.getString(noteTagCursor.getColumnIndex("note_id"));
                int tagId = noteTagCursor.getInt(noteTagCursor.getColumnIndex("tag_id"));
                String tag = tagsById.get(tagId);
                // A note's list is created on its first link.
                if (tagsByNote.get(noteId) == null) {
                    tagsByNote.put(noteId, new ArrayList<String>());
                }
                tagsByNote.get(noteId).add(tag);
            } while (noteTagCursor.moveToNext());
        }
        noteTagCursor.close();
        return tagsByNote;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation returns to the parent activity declared for this screen.
            case android.R.id.home:
                // respond to menu item selection
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
