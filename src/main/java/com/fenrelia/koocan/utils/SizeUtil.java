/*
 * Converts dp to pixels with the display density and reports the screen width in pixels.
 */
package com.fenrelia.koocan.utils;

import android.content.Context;

public class SizeUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds instead of truncating: 3dp at density 1.5 is 4.5, giving 5 rather
        // than 4.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
