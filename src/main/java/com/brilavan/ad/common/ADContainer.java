package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows ad views over an Activity's content, in one full-size layout per tag.
 */
public class ADContainer {
    private final Activity activity;
    private final Map<String, FrameLayout> layouts = new HashMap<>();

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addADView(View view, String tag) {
        FrameLayout layout = layouts.get(tag);
        if (layout == null) {
            layout = new FrameLayout(activity);
            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(tag, layout);
        }
        layout.addView(view);
    }

    /**
     * The layout for the tag, or null while nothing was added under it.
     */
    public ViewGroup getLayout(String tag) {
        return layouts.get(tag);
    }
}
