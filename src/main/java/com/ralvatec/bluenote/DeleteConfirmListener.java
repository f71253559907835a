/*
 * Runs the permanent delete once the trash confirmation is accepted: it deletes the checked notes
 * and sends their note ids for sync, then closes the action mode.
 */
package com.ralvatec.bluenote;

import android.content.DialogInterface;
import android.view.ActionMode;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final TrashChoiceModeListener listener;
    final ActionMode actionMode;

    DeleteConfirmListener(TrashChoiceModeListener listener,
                                 ActionMode mode) {
        this.listener = listener;
        actionMode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // Both calls read the list's current selection, so the mode is finished only afterwards.
        listener.fragment.deleteNotes(listener.fragment.listView.getCheckedItemIds());
        listener.fragment.syncDeletedNotes(listener.fragment.listView.getCheckedItemPositions());
        actionMode.finish();

    }

}
