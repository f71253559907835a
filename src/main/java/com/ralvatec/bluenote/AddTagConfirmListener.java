/*
 * Handles the Ok button of the add-tag dialog. A non-empty title is inserted as a new row at
 * NoteProvider.TAGS_URI through the content resolver; an empty one only shows a short toast.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AddTagConfirmListener implements DialogInterface.OnClickListener {

    final AddTagClickListener parent;
    final EditText editText;

    AddTagConfirmListener(AddTagClickListener parent, EditText editText) {
        this.parent = parent;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Create a new tag
        if (!editText.getText().toString().isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("title", editText.getText().toString());
            // Only the title column is set. The text is not trimmed, so a title made only of
            // spaces passes the empty check and is stored.
            parent.fragment.getActivity().getContentResolver().insert(NoteProvider.TAGS_URI, values);
        } else {
            Toast.makeText(parent.fragment.getActivity(), "标签为空", Toast.LENGTH_SHORT).show();
        }
    }
}
