/*
 * Upper-cases displayed text using the locale captured at construction; null text stays null, and
 * focus changes have no effect.
 */
package com.ralvatec.bluenote.transform;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.Locale;

/**
 * All caps text transformation.
 * Respects the current locale for transformations
 */
public class AllCapsTransformation implements CapsTransformation {
    private Locale locale;

    public AllCapsTransformation(Context context) {
        // The locale is read once, so a later configuration change does not reach this instance.
        locale = context.getResources().getConfiguration().locale;
    }
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Only what is shown changes, and the locale decides case rules that differ by language.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText,
                               boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
