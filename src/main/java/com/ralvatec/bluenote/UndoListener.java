package com.ralvatec.bluenote;

import android.os.Parcelable;

/**
 * Receives the token given to UndoBar.show when the user taps undo.
 */
public interface UndoListener {
    //Called when the undo button is clicked for the given action token.
    void onUndo(Parcelable token);
}
