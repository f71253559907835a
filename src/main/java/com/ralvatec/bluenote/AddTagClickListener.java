/*
 * Opens a dialog built from the add_tag layout when the add-tag button is clicked. It hands the
 * dialog's text field to AddTagConfirmListener, which inserts the tag when Ok is pressed.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

class AddTagClickListener implements View.OnClickListener {

    final TagFragment fragment;
    final LayoutInflater inflater;

    AddTagClickListener(TagFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    @Override
    public void onClick(final View view) {
        //Show the dialog to create a new tag
        View dialogView = inflater.inflate(R.layout.add_tag, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.tag_editText);
        // Cancel has no listener, so it only closes the dialog. The EditText goes to the confirm
        // listener so the typed title can be read on Ok.
        new AlertDialog.Builder(fragment.getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new AddTagConfirmListener(this, editText))
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
