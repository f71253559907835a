/*
 * Drives the contextual action bar that appears while notes are multi-selected in the note list.
 * The title always shows the checked count. Trash and star act at once: a batch provider update, a
 * widget refresh, a sync request, then the mode is finished. Alarm and color first store the
 * checked ids and positions on the fragment and open a picker, leaving the mode open for the
 * picker's listener. So the fragment's actionMode, selectedIds and selectedPositions must be set
 * before either picker appears.
 */
package com.ralvatec.bluenote;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.Toast;

import com.ralvatec.bluenote.calendarstock.ColorPickerDialogFragment;
import com.ralvatec.bluenote.calendarstock.DisplayUtils;
import com.ralvatec.bluenote.widget.NoteWidgetProvider;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.joda.time.DateTime;

import java.util.ArrayList;

class NoteActionModeCallback implements MultiChoiceModeListener {

    final NoteListFragment fragment;

    NoteActionModeCallback(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // This runs on every check and uncheck, so the title tracks the list. For example,
        // checking three notes and then unchecking one shows "2".
        updateTitle(mode);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored so that code running after onActionItemClicked returns, such as the picker
        // listeners, can finish this mode.
        fragment.actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.note_list_context_menu, menu);
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed here, so the inflated items stay as
        // they are.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.note_list_delete:
                // Ids and positions are read before mode.finish(), which ends the selection. Trash
                // needs the row ids for the provider update and the positions to find each note's
                // note_id.
                moveToTrash(fragment.listView.getCheckedItemIds());
                syncTrashedNotes(fragment.listView.getCheckedItemPositions());
                mode.finish();
                return true;
            case R.id.note_list_alarm:
                // Kept on the fragment because the date picker reports to the fragment, not to
                // this callback, so the selection must outlive this method.
                fragment.selectedIds = fragment.listView.getCheckedItemIds();
                fragment.selectedPositions = fragment.listView.getCheckedItemPositions();
                // The month is zero-based for the picker, hence getMonthOfYear() - 1.
                // preselects the day after today
                DateTime tomorrow = DateTime.now().plusDays(1);
                // The fragment itself receives the picked date.
                DatePickerDialog datePicker =
                        DatePickerDialog.newInstance(fragment,
                                tomorrow.getYear(),
                                tomorrow.getMonthOfYear() - 1,
                                tomorrow.getDayOfMonth(), true);
                datePicker.show(fragment.getFragmentManager(), "fragment_date_picker_name");
                // Saved again so the fragment can finish this same mode later. mode.finish() is
                // not called here, so the notes stay checked while the picker is open.
                fragment.actionMode = mode;
                return true;
            case R.id.note_color:
                fragment.selectedIds = fragment.listView.getCheckedItemIds();
                fragment.selectedPositions = fragment.listView.getCheckedItemPositions();
                // Passes the fragment's color array, and chooses the last argument with
                // DisplayUtils.isTablet: 1 on tablets, 2 otherwise.
                ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(
                        R.string.color_picker_default_title,
                        fragment.colors,
                        0,
                        4, DisplayUtils.isTablet(fragment.getActivity()) ?
                                1 :
                                2);
                // The listener gets the chosen color later and relies on the ids and positions
                // stored just above.
                colorPickerDialog.setListener(fragment.colorPickedListener);
                colorPickerDialog.show(fragment.getActivity().getFragmentManager(), "cal");
                fragment.actionMode = mode;
                return true;
            case R.id.note_list_star:
                // Only ever sets favorite to 1. Notes that are already starred are written again,
                // and nothing is unstarred here.
                starNotes(fragment.listView.getCheckedItemIds(), fragment.listView.getCheckedItemPositions());
                mode.finish();
                return true;
            default:
                // Unknown items return false so that other handlers can process them.
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    private void updateTitle(ActionMode mode) {
        // The title is just the number, for example "3".
        mode.setTitle(String.valueOf(fragment.listView.getCheckedItemCount()));
    }

    /**
     * Soft-deletes the notes. Each row id gets one update setting deleted to 1, and all of them
     * are applied as a single batch through the provider authority.
     */
    private void moveToTrash(long[] checked) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (long rowId : checked) {
            Uri updateUri = Uri.withAppendedPath(NoteProvider.NOTE_URI,
                    String.valueOf(rowId));
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(updateUri)
                    .withValue("deleted", 1).build();
            operations.add(operation);
        }

        // A RemoteException or OperationApplicationException is only printed. The widget broadcast
        // and the toast still follow, and the toast counts the requested ids, not the rows
        // actually changed.
        try {
            fragment.getActivity().getContentResolver()
                    .applyBatch("com.ralvatec.bluenote.NoteProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        Intent intent = NoteWidgetProvider
                .getUpdateIntent(fragment.getActivity());
        fragment.getActivity().sendBroadcast(intent);

        // For three ids the toast reads "3 Moved to trash".
        Toast.makeText(fragment.getActivity(), checked.length + " Moved to trash",
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Same batch pattern as moveToTrash but sets favorite to 1, then asks the sync service to star
     * the same notes.
     */
    private void starNotes(long[] checked, SparseBooleanArray checkedPositions) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (long rowId : checked) {
            Uri updateUri = Uri.withAppendedPath(NoteProvider.NOTE_URI,
                    String.valueOf(rowId));
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(updateUri)
                    .withValue("favorite", 1).build();
            operations.add(operation);
        }

        try {
            fragment.getActivity().getContentResolver()
                    .applyBatch("com.ralvatec.bluenote.NoteProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        Intent intent = NoteWidgetProvider.getUpdateIntent(fragment.getActivity());
        fragment.getActivity().sendBroadcast(intent);
        ArrayList<String> noteIds = new ArrayList<String>();
        // A SparseBooleanArray can keep positions mapped to false after an uncheck, so valueAt is
        // tested. keyAt gives the list position used to fetch that row from the adapter.
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                // On a cursor adapter, getItem returns the cursor moved to that row. The string
                // note_id is read from it, rather than the numeric _id used for the provider
                // update.
                Cursor noteCursor = (Cursor) fragment.adapter.getItem(checkedPositions.keyAt(i));
                noteIds.add(noteCursor.getString(noteCursor.getColumnIndex("note_id")));
            }

        }

        // These are the same extras NoteListFavoriteCheckListener sends for a single star toggle,
        // but here they carry every checked note.
        Intent syncIntent = new Intent(fragment.getActivity(),
                DropboxIntentService.class);
        syncIntent.putExtra("sync_local_notes",
                "sync_local_star_notes");
        syncIntent.putExtra("noteid_list", noteIds);
        syncIntent.putExtra("favorite", 1);
        syncIntent.putExtra("time_last_updated", System.currentTimeMillis());
        fragment.getActivity().startService(syncIntent);


    }

    /**
     * Sends the selected note_ids to the sync service with deleted=1, using the
     * "sync_local_notes_restore" action. It runs right after moveToTrash.
     */
    private void syncTrashedNotes(SparseBooleanArray checkedPositions) {

        ArrayList<String> noteIds = new ArrayList<String>();
        // Built the same way as in starNotes. The positions still hold the selection from before
        // the trash, because this runs before mode.finish().
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                Cursor noteCursor = (Cursor) fragment.adapter.getItem(checkedPositions
                        .keyAt(i));
                noteIds.add(noteCursor.getString(noteCursor
                        .getColumnIndex("note_id")));
            }

        }

        Intent syncIntent = new Intent(fragment.getActivity(),
                DropboxIntentService.class);
        syncIntent.putExtra("sync_local_notes",
                "sync_local_notes_restore");
        syncIntent.putExtra("noteid_list", noteIds);
        syncIntent.putExtra("deleted", 1);
        // The timestamp is taken when the request is built, after moveToTrash's batch has run.
        syncIntent.putExtra("time_last_updated",
                System.currentTimeMillis());
        fragment.getActivity().startService(syncIntent);

    }



}
