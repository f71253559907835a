/*
 * Each time the title field gains focus, a new undo controller is attached to it, so title undo
 * history starts over on every focus.
 */
package com.ralvatec.bluenote;

import android.view.View;

class NoteFocusListener implements View.OnFocusChangeListener {

	final NoteActivity activity;

	NoteFocusListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.titleUndoController = new TextUndoController(activity.titleEdit);
		}
	}
}
