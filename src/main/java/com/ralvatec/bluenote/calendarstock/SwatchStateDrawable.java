/*
 * Tints its layers with one color using SRC_ATOP, so only their painted pixels take the color, and
 * switches to a darker tint while pressed or focused.
 */
package com.ralvatec.bluenote.calendarstock;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class SwatchStateDrawable extends LayerDrawable {

    private int color;

    public SwatchStateDrawable(Drawable[] layers, int color) {
        super(layers);
        this.color = color;
    }

    /**
     * Darkens the color while pressed or focused, resets it otherwise
     */
    @Override
    protected boolean onStateChange(int[] stateSet)
    {
        boolean isPressed = false;
        for( int state : stateSet ) {
            if( state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                isPressed = true;
                break;
            }
        }

        if( isPressed )
            super.setColorFilter(darken(color), PorterDuff.Mode.SRC_ATOP);
        else
            super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return super.onStateChange(stateSet);
    }

    private int darken(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Value is cut to 70%: a color with value 1.0 drops to 0.7 while hue and saturation stay
        // the same.
        hsv[2] *= 0.7f; // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    @Override
    public boolean isStateful()
    {
        // Returning true makes the view pass state changes here; without it the press darkening
        // would never run.
        return true;
    }
}
