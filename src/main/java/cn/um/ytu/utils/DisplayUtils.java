/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel.
 */
package cn.um.ytu.utils;

import android.content.Context;

public class DisplayUtils {
    /**
     * dp 转 px
     */
    public static int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10dp at density 1.5 gives (int) 15.5 = 15, and 11dp
        // gives (int) 17.0 = 17.
        return (int) (dp * scale + 0.5f);
    }
}
