/*
 * Converts dp to pixels by multiplying by screen density and rounding to nearest, e.g. 10 dp at
 * density 2.75 gives 28.
 */
package com.norvefen.zxzs.git.step;

import android.content.Context;

abstract class DensityUtil {
    static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5);
    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
