package com.ralvatec.bluenote;

/**
 * Holds one string that cannot be changed after construction.
 */
public class TextWrapper {

    private String text;

    public TextWrapper(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
