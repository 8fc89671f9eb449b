package app.res.ad.ids;

import com.brilavan.R;

/** Drawable ids used by BaseNativeView. */
public final class DrawableIds {
    public static final int bg_guanggao_vigame = R.drawable.bg_guanggao_vigame;
}
