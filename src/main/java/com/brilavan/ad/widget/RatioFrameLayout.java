/*
 * Turns the incoming measure specs into EXACTLY sizes before FrameLayout measures, so the children
 * are laid out in a box of fixed aspect ratio. The orientation decides which side is taken from
 * the parent and which one is derived.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-over-height ratio. In portrait the height follows the width,
 * in landscape the width follows the height; a ratio of 0 measures as a plain FrameLayout.
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        // requestLayout makes the new ratio apply on the next measure pass.
        this.ratio = ratio;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * An ActivityInfo orientation, landscape or portrait.
     */
    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 or below skips the override, which also keeps the division further down
        // from running with 0.
        if (ratio > 0) {
            // Only exact SCREEN_ORIENTATION_LANDSCAPE matches; every other value, for example
            // SENSOR_LANDSCAPE, takes the portrait branch.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                // Example: a height of 500 px and a ratio of 1.6 give a width of 800 px; the cast
                // truncates any fraction.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (height * ratio), View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            } else {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                // Example: a width of 1080 px and a ratio of 1.5 give a height of 720 px.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
