/*
 * Dialog button handler on the note screen that answers any click by showing the activity's pro
 * dialog.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {

	final NoteActivity activity;

	SaveClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showProDialog();
	}
}
