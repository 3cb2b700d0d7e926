/*
 * Converts dp and sp with the display metrics of the context passed in, and reads the status bar
 * height from the system resources.
 */
package com.zenvevik.benben.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp and sp to pixels, and the status bar's height.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example, 3
        // dp at density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimen exists, and 0 is then returned as the height.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
