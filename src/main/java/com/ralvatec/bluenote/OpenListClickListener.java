/*
 * Opens a new checklist: starts NoteActivity with type "list", then collapses the fragment's
 * floating action menu so it is closed on return.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;

class OpenListClickListener implements View.OnClickListener{
    final NoteListFragment fragment;

    OpenListClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), NoteActivity.class);
        intent.putExtra("type", "list");
        fragment.startActivity(intent);
        fragment.fabMenu.collapse();
    }
}
