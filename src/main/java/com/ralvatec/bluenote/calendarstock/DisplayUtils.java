package com.ralvatec.bluenote.calendarstock;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size checks that choose large or small color swatches.
 */
public class DisplayUtils {

    /**
     * A tablet has a smallest width of at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so the answer is the same in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True for the large and extra large screen size classes.
     */
    public static boolean isLargeScreen(Context context) {
        // Only the size bits are compared.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
