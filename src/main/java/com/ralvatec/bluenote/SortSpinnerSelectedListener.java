/*
 * Reloads the note list when an entry is chosen in the sort spinner. A name found in
 * fragment.tagNames restarts loader 1 with that tag's id. Any other entry restarts the fragment's
 * default loader with no arguments. While ignoreSpinnerSelection is set, the next callback is
 * skipped and the flag is cleared.
 */
package com.ralvatec.bluenote;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class SortSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
    final NoteListFragment fragment;

    SortSpinnerSelectedListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (fragment.ignoreSpinnerSelection) {
            fragment.ignoreSpinnerSelection = false;
        } else {
            String selectedTag = (String) parent.getSelectedItem();
            Bundle args = new Bundle();
            int index = fragment.tagNames.indexOfValue(selectedTag);
            if (index >= 0) {
                args.putInt("id", fragment.tagNames.keyAt(index));
                fragment.getLoaderManager().restartLoader(1, args, fragment);
            } else {
                fragment.getLoaderManager().restartLoader(fragment.getLoaderId(), null, fragment);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
