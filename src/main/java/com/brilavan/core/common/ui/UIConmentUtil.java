package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class UIConmentUtil {
    /**
     * Takes the view out of its parent, if it has one; a null view is ignored.
     */
    public static void removeView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
