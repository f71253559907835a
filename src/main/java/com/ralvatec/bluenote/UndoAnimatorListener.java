/*
 * Ends a fade-out of the undo bar by removing its view from layout and clearing the message and
 * token, so saved state will not bring it back.
 */
package com.ralvatec.bluenote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class UndoAnimatorListener extends AnimatorListenerAdapter {
    final UndoBar undoBar;

    UndoAnimatorListener(UndoBar undoBar) {
        this.undoBar = undoBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        undoBar.undoView.setVisibility(View.GONE);
        undoBar.undoMessage = null;
        undoBar.undoToken = null;
    }

}
