/*
 * Wraps a plain Button in a FrameLayout padded 3 dp on every side, so a stroke-only background
 * drawn at that width shows as a ring around the button. setButtonColor fills the button, and
 * setRipplesColor colours the ring.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brilavan.core.common.ui.DipUtils;

/**
 * A call-to-action Button with a coloured ring around it.
 */
public class DYButtonView extends FrameLayout {
    private final Button button;
    private final int ringWidth;

    public DYButtonView(Context context) {
        this(context, null);
    }

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp at density 3.0 gives (int)(9 + 0.5) = 9 px; the padding and the stroke share this
        // value, so the ring fills the gap.
        ringWidth = DipUtils.dip2px(context, 3);
        setPadding(ringWidth, ringWidth, ringWidth, ringWidth);
        button = new Button(context);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Button getButtonView() {
        return button;
    }

    public void setButtonColor(int color) {
        button.setBackgroundColor(color);
    }

    public void setRipplesColor(int color) {
        // Only a stroke is set, so the middle stays transparent and the button shows through it.
        GradientDrawable ring = new GradientDrawable();
        ring.setStroke(ringWidth, color);
        setBackground(ring);
    }
}
