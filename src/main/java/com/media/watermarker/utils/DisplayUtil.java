/*
 * Converts sp to pixels and pixels to dp using the display's scale factors, rounding to the
 * nearest integer.
 */
package com.media.watermarker.utils;

import android.content.Context;

public class DisplayUtil {

    public static int sp2px(Context context, int spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // For example, 14 sp at a scale of 2.75 gives 38.5 + 0.5, which truncates to 39.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
