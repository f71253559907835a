/*
 * Confirms removing a tag from a note: the tag view leaves the layout at once, and the stored
 * note–tag link is deleted only when the view carries a tag id.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;

class ConfirmRemoveListener implements DialogInterface.OnClickListener {

	final RemoveTagClickListener parent;

	ConfirmRemoveListener(RemoveTagClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.tagLayout.removeView(parent.tagView);
		// A view with no tag id has no link to delete, so only the layout changes.
		if (parent.tagView.getTag() != null) {
			long id = (Long) parent.tagView.getTag();
			// The link is matched by the note's uuid and the tag's numeric id passed as a string.
			parent.activity.getContentResolver().delete(NoteProvider.NOTE_TAGS_URI, "note_id=? AND tag_id=?",
					new String[]{parent.activity.noteUuid, String.valueOf(id)});
		}
	}
}
