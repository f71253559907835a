/*
 * Dialog button handler that opens the add-tag dialog fragment over the note screen, registered
 * under the fragment tag "tag_dialog".
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class NewTagClickListener implements DialogInterface.OnClickListener {

	final NoteActivity activity;

	NewTagClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new AddTagDialogFragment()
				.show(activity.getFragmentManager(), "tag_dialog");
	}
}
