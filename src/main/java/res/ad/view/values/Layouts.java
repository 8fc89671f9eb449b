package res.ad.view.values;

import com.brilavan.R;

/** Layout ids used by NewYearBannerView and NewNativeYuansView. */
public final class Layouts {
    public static final int native_newyear_banner = R.layout.native_newyear_banner;
    public static final int native_yuans_view = R.layout.native_yuans_view;
}
