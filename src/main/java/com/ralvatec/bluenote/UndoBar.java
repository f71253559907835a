package com.ralvatec.bluenote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

/**
 * Bar that shows a message with an undo button and hides itself after undobar_hide_delay.
 */
public class UndoBar {
    private Handler handler = new Handler();
    /**
     * Listener for clicks on the undo button.
     */
    UndoListener listener;
    /**
     * The container View used to manage animations.
     */
    View undoView;
    /**
     * The CharSequence to display in the label.
     */
    CharSequence undoMessage;
    /**
     * The Parcelable token passed to the listener to identify the action.
     */
    Parcelable undoToken;
    private ViewPropertyAnimator animator;
    /**
     * Same instance each time, so removeCallbacks can cancel a pending hide.
     */
    private Runnable hideRunnable = new UndoHideRunnable(this);
    private TextView messageView;

    //Creates a new UndoBar for the given view and hides it
    public UndoBar(View undoView, UndoListener listener) {
        this.undoView = undoView;
        this.animator = this.undoView.animate();
        this.listener = listener;

        messageView = (TextView) this.undoView.findViewById(R.id.undobar_message);
        this.undoView.findViewById(R.id.undobar_button).setOnClickListener(
                new UndoClickListener(this));
        hide(true);
    }

    /**
     * Show Undo Bar and display a message on it.
     *
     * @param immediate true to show at once, false to fade in.
     * @param text      the message to display.
     * @param token     passed to the listener when undo is clicked.
     */
    public void show(boolean immediate, CharSequence text, Parcelable token) {
        this.undoToken = token;
        this.undoMessage = text;

        messageView.setText(undoMessage);
        // Showing again restarts the hide timer instead of adding a second one.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, undoView.getResources().getInteger(
                R.integer.undobar_hide_delay));

        undoView.setVisibility(View.VISIBLE);
        // Cancels a running fade-out, dropping its end listener first so it won't hide the bar
        // just shown.
        animator.setListener(null).cancel();
        if (immediate) {
            undoView.setAlpha(1);
        } else {
            animator.alpha(1).setDuration(
                    undoView.getResources()
                            .getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
        }
    }

    //Hide the undo bar, at once or by fading out
    public void hide(boolean immediate) {
        handler.removeCallbacks(hideRunnable);
        if (immediate) {
            undoView.setVisibility(View.GONE);
            undoView.setAlpha(0);
            // Cleared so saveState stores nothing for a hidden bar.
            undoMessage = null;
            undoToken = null;
        } else {
            animator.cancel();
            // Message and token stay set until the fade ends, when UndoAnimatorListener clears
            // them.
            animator.alpha(0)
                    .setDuration(
                            undoView.getResources().getInteger(
                                    android.R.integer.config_shortAnimTime))
                    .setListener(new UndoAnimatorListener(this));
        }
    }

    public void saveState(Bundle outState) {
        outState.putCharSequence("undo_message", undoMessage);
        outState.putParcelable("undo_token", undoToken);
    }

    public void restoreState(Bundle savedInstance) {
        if (savedInstance != null) {
            undoMessage = savedInstance.getCharSequence("undo_message");
            undoToken = savedInstance
                    .getParcelable("undo_token");
            // Shown again only if there was a token or message to undo.
            if (undoToken != null || !TextUtils.isEmpty(undoMessage)) {
                show(true, undoMessage, undoToken);
            }
        }
    }

}
