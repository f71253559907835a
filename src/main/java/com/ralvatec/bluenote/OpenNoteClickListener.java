/*
 * Like the checklist button, but starts NoteActivity with type "note" for a plain note, then
 * collapses the fragment's floating action menu.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;

class OpenNoteClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    OpenNoteClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), NoteActivity.class);
        intent.putExtra("type", "note");
        fragment.startActivity(intent);
        fragment.fabMenu.collapse();
    }
}
