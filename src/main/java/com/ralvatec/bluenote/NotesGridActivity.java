/*
 * Shows the notes carried by the launching intent in a wearable GridViewPager, through a
 * NotesPagerAdapter built on that list.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.GridViewPager;

import java.util.ArrayList;

public class NotesGridActivity extends Activity {

    private ArrayList notes = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_grid);

        final GridViewPager pager = (GridViewPager) findViewById(R.id.stream_pager);

        // This overwrites the empty initial list; without a "notes" extra it yields null, and the
        // adapter receives null.
        notes = (ArrayList) getIntent().getSerializableExtra("notes");
        pager.setAdapter(new NotesPagerAdapter(this, getFragmentManager(), notes));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
