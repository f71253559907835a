package com.ralvatec.bluenote;

/**
 * A tag, held by its title, as the backup writes it.
 */
public class Tag {

    private String text;

    /**
     * The title is stored as given, so getText returns exactly what was passed.
     */
    public Tag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
