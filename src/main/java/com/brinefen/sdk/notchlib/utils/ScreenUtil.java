/*
 * Returns the display metrics' size in pixels as a two-element array: width at index 0 and height
 * at index 1.
 */
package com.brinefen.sdk.notchlib.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /**
     * The screen's width and height in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
