/*
 * Starts the bar's fade-out, then passes the token to the listener; the token is cleared only when
 * the fade ends.
 */
package com.ralvatec.bluenote;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
    final UndoBar undoBar;

    UndoClickListener(UndoBar undoBar) {
        this.undoBar = undoBar;
    }

    @Override
    public void onClick(View view) {
        undoBar.hide(false);
        undoBar.listener.onUndo(undoBar.undoToken);
    }

}
