/*
 * Handles the add button in the tag dialog. A non-empty entry hides the keyboard, is inserted as a
 * new tags row through the content resolver, and clears the field. An empty entry only shows a
 * short toast.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class InsertTagClickListener implements View.OnClickListener {
    final AddTagDialogFragment fragment;
    final EditText input;

    InsertTagClickListener(AddTagDialogFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        // Make new Tag
        if (!input.getText().toString().isEmpty()) {

            fragment.hideKeyboard(input);
            ContentValues values = new ContentValues();
            values.put(NoteDbHelper.TAGS_TITLE, input.getText().toString());
            fragment.getActivity().getContentResolver().insert(NoteProvider.TAGS_URI,
                    values);
            input.setText("");
        } else {
            Toast.makeText(fragment.getActivity(), "标签为空", Toast.LENGTH_SHORT).show();
        }
    }
}
