/*
 * Posted by the undo bar to fade itself out after the configured delay.
 */
package com.ralvatec.bluenote;

class UndoHideRunnable implements Runnable {
    final UndoBar undoBar;

    UndoHideRunnable(UndoBar undoBar) {
        this.undoBar = undoBar;
    }

    @Override
    public void run() {
        undoBar.hide(false);
    }

}
