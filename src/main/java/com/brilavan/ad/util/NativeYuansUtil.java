package com.brilavan.ad.util;

import android.view.View;
import android.view.ViewGroup;

public class NativeYuansUtil {
    /**
     * A platform's media view is added to fill its container's width; this gives it its own width
     * instead, so that the centre gravity it was added with centres it.
     */
    public static void setWidth(View mediaView) {
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mediaView.setLayoutParams(layoutParams);
        }
    }
}
