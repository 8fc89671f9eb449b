package res.ad.view.values;

import com.brilavan.R;

/** Drawable ids used by NewYearBannerView and NewNativeYuansView. */
public final class Drawables {
    public static final int blur = R.drawable.blur;
    public static final int plaque_bg9 = R.drawable.plaque_bg9;
}
