/*
 * Converts dp to px, rounding half up: 10 dp at density 2.75 gives 28 px.
 */
package com.miui.cit.utils;

import android.content.Context;

/** dp to px. */
public class DipPixelUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
