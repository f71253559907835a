package com.ralvatec.bluenote;

/**
 * One recorded edit: where it started and the text before and after.
 */
final class TextChange {
    final TextUndoController controller;

    /**
     * The starting position of the
     * change.
     * <p/>
     */
    private final int start;

    /**
     * The text before the change.
     * <p/>
     * This is used for undo operations.
     */
    private final CharSequence before;

    /**
     * The text after the change.
     * <p/>
     * This is used for redo operations.
     */
    private final CharSequence after;

    /**
     * before and after are stored as given and not copied.
     */
    public TextChange(TextUndoController controller, int start, CharSequence before, CharSequence after) {
        this.controller = controller;
        this.start = start;
        this.before = before;
        this.after = after;
    }
}
