/*
 * Drives the contextual action bar for multiple selection in the trash list. The title tracks the
 * checked count; restore runs at once, and delete first asks for confirmation. The mode is stored
 * on the fragment, and the fragment's list supplies the checked ids and positions.
 */
package com.ralvatec.bluenote;

import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

class TrashChoiceModeListener implements AbsListView.MultiChoiceModeListener {
    final TrashFragment fragment;

    TrashChoiceModeListener(TrashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position, long id, boolean checked) {
        updateTitle(mode);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept on the fragment so that its onDestroy can close an open action bar.
        fragment.actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.trash_list_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu needs no update after inflation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.trash_restore: {
                // The ids drive the provider update, and the positions are used to read note ids
                // from the adapter for sync. Both are read before finish clears the selection.
                fragment.restoreNotes(fragment.listView.getCheckedItemIds());
                fragment.syncRestoredNotes(fragment.listView.getCheckedItemPositions());
                mode.finish();
                break;
            }
            case R.id.delete: {
                //Show confirmation dialog for delete
                new AlertDialog.Builder(fragment.getActivity())
                        .setMessage("删除 " + fragment.listView.getCheckedItemCount() + " notes forever")
                        .setPositiveButton(R.string.delete, new DeleteConfirmListener(this, mode))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            }

            default: {
                handled = false;
                break;
            }

        }
        return handled;

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    private void updateTitle(ActionMode mode) {
        mode.setTitle(fragment.listView.getCheckedItemCount()
                + " Selected");
    }

}
