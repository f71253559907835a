/*
 * Applies a color picked in the color picker to every note whose row id was stored in the
 * fragment's selectedIds before the picker opened. It writes all the updates as one provider batch
 * and broadcasts a refresh to the note widget. It then hands the positions and final color to
 * syncNoteColor and ends the action mode that was stored when the color item was clicked.
 */
package com.ralvatec.bluenote;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.ralvatec.bluenote.calendarstock.ColorPickerListener;
import com.ralvatec.bluenote.widget.NoteWidgetProvider;

import java.util.ArrayList;

class ColorPickedListener implements ColorPickerListener {

    final NoteListFragment fragment;

    ColorPickedListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onColorSelected(int color) {

        // picking this palette entry clears the note color
        if (color == fragment.colors[10])
            color = 0;

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // selectedIds is set by NoteActionModeCallback's color branch, and there is one update per
        // id. An empty array gives an empty batch.
        for (long rowId : fragment.selectedIds) {
            Uri updateUri = Uri.withAppendedPath(NoteProvider.NOTE_URI,
                    String.valueOf(rowId));
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(updateUri)
                    .withValue("color", color).build();
            operations.add(operation);
        }

        try {
            // If either exception is thrown it is only printed, and the widget broadcast, sync
            // call and finish below still run.
            fragment.getActivity().getContentResolver()
                    .applyBatch("com.ralvatec.bluenote.NoteProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        Intent intent = NoteWidgetProvider.getUpdateIntent(fragment.getActivity());
        fragment.getActivity().sendBroadcast(intent);

        fragment.syncNoteColor(fragment.selectedPositions, color);

        // This is the mode saved in onActionItemClicked. The picker does not finish it, so it
        // stays open until this line.
        fragment.actionMode.finish();

    }

}
