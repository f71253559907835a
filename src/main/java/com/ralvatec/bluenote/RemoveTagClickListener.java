/*
 * Handles a tap on a tag view in the note screen by asking for confirmation; the confirm and
 * cancel handlers receive this listener so they can reach the activity and the tag view to remove.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class RemoveTagClickListener implements View.OnClickListener {

	final NoteActivity activity;
	final String tagName;
	final TextView tagView;

	RemoveTagClickListener(NoteActivity activity, String tagName, TextView tagView) {
		this.activity = activity;
		this.tagName = tagName;
		this.tagView = tagView;
	}

	@Override
	public void onClick(View v) {
		// The message quotes the tag name as given; removal itself happens only in
		// ConfirmRemoveListener.
		new AlertDialog.Builder(activity)
				.setMessage("Do you want to remove \"" + tagName + "\" tag")
				.setPositiveButton("确定", new ConfirmRemoveListener(this))
				.setNegativeButton(R.string.cancel, new CancelRemoveListener(this))
				.show();
	}
}
