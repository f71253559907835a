/*
 * Opens the tapped calendar row in NoteActivity, passing the item id, which is the note's database
 * _id. It uses request code 2, and because the activity is started through the fragment, the
 * fragment receives the result and reloads on OK.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class NoteItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final CalendarFragment fragment;


    NoteItemClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(fragment.getActivity(), NoteActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("requestCode", 2);
        fragment.startActivityForResult(intent, 2);
    }
}
