package com.ralvatec.bluenote;

/**
 * Attribute sets read by CircleButton and ColorPickerPreference; the index of each attribute in
 * its array is the one the readers use.
 */
public final class ResourceStyleables {

    public static final int[] CircleButton = R.styleable.CircleButton;

    public static final int[] ColorPickerPreference = R.styleable.ColorPickerPreference;
}
