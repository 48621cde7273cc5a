/*
 * Converts between dp and pixels using the display density from the context's resources, and gives
 * the screen size in dp.
 */
package com.mz.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * Pixels for the given dp, e.g. 20 dp at density 3 gives 60 px.
     */
    public static int DPFromPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * This is the inverse of DPFromPixel, without rounding. For example, 60 px at density 3 gives
     * 20.0 dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenWidthInDPs(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 px wide at density 2.75 gives about 392.7 dp.
        return dm.widthPixels / dm.density;
    }

    public static float getScreenHeightInDPs(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
