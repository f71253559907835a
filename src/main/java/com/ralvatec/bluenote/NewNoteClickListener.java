/*
 * Opens NoteActivity to create a plain note. It starts the activity through the fragment with
 * request code 2, so CalendarFragment.onActivityResult reloads its notes after an OK result. The
 * same code is also sent as an extra.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;

class NewNoteClickListener implements View.OnClickListener
{
    final CalendarFragment fragment;


    NewNoteClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(fragment.getActivity(), NoteActivity.class);
        intent.putExtra("type", "note");
        intent.putExtra("requestCode", 2);
        fragment.startActivityForResult(intent, 2);
    }

}
