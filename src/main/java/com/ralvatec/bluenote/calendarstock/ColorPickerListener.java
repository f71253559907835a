package com.ralvatec.bluenote.calendarstock;

/**
 * Receives the color chosen by the user
 *
 */

public interface ColorPickerListener {
    /**
     * colorSelected is the color int of the clicked swatch, as passed to the swatch when it was
     * created.
     */
    public void onColorSelected(int colorSelected);
}
