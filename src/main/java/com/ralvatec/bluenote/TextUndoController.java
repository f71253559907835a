package com.ralvatec.bluenote;

import android.widget.TextView;

/**
 * Tracks edits to one TextView in an undo history.
 */
public class TextUndoController {

    private TextView textView;
    private UndoTextWatcher watcher;
    UndoStack history;
    /**
     * While true, the watcher records nothing, so programmatic changes do not enter history.
     */
    boolean ignoreChanges = false;

    /**
     * @param textView the textView whose modifications you want to track
     */
    public TextUndoController(TextView textView) {
        //Associate a TextView with this controller
        this.textView = textView;

        //Instantiate a new Undo history
        history = new UndoStack(this);

        //Create a watcher for the associated TextView
        watcher = new UndoTextWatcher(this);

        //Add to the list of TextWatchers
        this.textView.addTextChangedListener(watcher);
    }

}
