/*
 * Deletes one tag through the content resolver after the user confirms in TagFragment's dialog.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;
import android.net.Uri;

class RemoveTagConfirmListener implements DialogInterface.OnClickListener {

    final TagFragment fragment;
    final long tagId;

    RemoveTagConfirmListener(TagFragment fragment, long tagId) {
        this.fragment = fragment;
        this.tagId = tagId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Remove tag with id = tagId
        Uri uri = Uri.withAppendedPath(NoteProvider.TAGS_URI, String.valueOf(tagId));
        // The id goes both into the URI path and into the _id=? selection argument. How the two
        // are combined is up to NoteProvider.
        fragment.getActivity().getContentResolver().delete(
                uri, "_id=?",
                new String[]{String.valueOf(tagId)});
    }
}
