package com.ralvatec.bluenote;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * UndoTextWatcher is a special TextWatcher that is designed
 * to track changes to the attached TextView.
 */
final class UndoTextWatcher implements TextWatcher {

    /**
     * Records each edit as a TextChange and pushes it to the controller's history.
     */
    final TextUndoController controller;
    private CharSequence before;
    private CharSequence after;

    UndoTextWatcher(TextUndoController controller) {
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (!controller.ignoreChanges) {
            // Captures the text about to be replaced, before it is overwritten.
            this.before = charSequence.subSequence(start, start + count);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (!controller.ignoreChanges) {
            // Captures the new text, then pairs it with the text saved in beforeTextChanged.
            this.after = charSequence.subSequence(start, start + count);

            //Create a change event to track the change
            TextChange event = new TextChange(controller, start, this.before, this.after);

            controller.history.push(event);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
