/*
 * Handles the cancel button of the remove-tag confirmation by only closing the dialog, so the tag
 * view and its stored link stay.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class CancelRemoveListener implements DialogInterface.OnClickListener {

	final RemoveTagClickListener parent;

	CancelRemoveListener(RemoveTagClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
