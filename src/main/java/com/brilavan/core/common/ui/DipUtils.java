package com.brilavan.core.common.ui;

import android.content.Context;

/**
 * dp / px conversion from the display density, rounded to the nearest px or dp.
 */
public class DipUtils {
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
