package com.ralvatec.bluenote;

import java.util.LinkedList;

/**
 * UndoStack provides a mechanism to keep track of changes made
 * to a TextView.
 */
final class UndoStack {

    /**
     * Holds edits oldest first; entries at or past position are undone ones that a new push drops.
     */
    private final LinkedList<TextChange> changes;

    /**
     * The current position in the linked list
     * of text changes.
     */
    private int position;

    /**
     * The maximum number of changes to store
     * before purging earlier edits history.
     *
     * A value of -1 indicates no maximum.
     */
    private int limit;

    final TextUndoController controller;

    UndoStack(TextUndoController controller) {
        this.controller = controller;

        //The start of the stack
        this.position = 0;

        //Indicates no maximum history
        this.limit = -1;
        this.changes = new LinkedList<TextChange>();
    }

    /**
     * Adds a change to the current position
     * and removes any changes that come after
     * this position.
     * <p/>
     * Invoke this method when a new change is to be made.
     *
     * @param change a new change to the monitored TextView
     */
    final void push(final TextChange change) {
        // A new edit discards every change after the current position.
        while (changes.size() > position) {
            changes.removeLast();
        }

        changes.add(change);

        //Advance the position
        position++;

        // With limit set to -1 the history is never trimmed.
        if (limit >= 0) {
            trim();
        }
    }

    /**
     * Drops the oldest changes beyond the limit.
     */
    private void trim() {
        // Each removal shifts indices by one, so position drops with it; for example limit 3 and 4
        // changes at position 4 leaves 3 changes at position 3.
        while (changes.size() > limit) {
            changes.removeFirst();
            position--;
        }

        if (position < 0) {
            position = 0;
        }
    }
}
