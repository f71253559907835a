/*
 * Parses the default palette string array into color ints with Color.parseColor. It returns null
 * when the array is empty, so callers must handle a null result.
 */
package com.ralvatec.bluenote.calendarstock;

import android.content.Context;
import android.graphics.Color;

import com.ralvatec.bluenote.R;

public class ThemeColors {

    public static int[] getColorChoices(Context context)
    {
        int[] colorChoices = null;
        String[] choiceStrs = context.getResources().getStringArray(R.array.default_color_choice_values);
        if( choiceStrs != null && choiceStrs.length > 0 )
        {
            colorChoices = new int[choiceStrs.length];
            for( int i = 0; i < choiceStrs.length; ++i)
            colorChoices[i] = Color.parseColor(choiceStrs[i]);
        }

        return colorChoices;
    }
}
