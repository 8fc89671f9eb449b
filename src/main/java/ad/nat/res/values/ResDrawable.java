package ad.nat.res.values;

import com.brilavan.R;

/** Drawable ids used by MixNativeBannerView. */
public final class ResDrawable {
    public static final int blur = R.drawable.blur;
    public static final int native_close = R.drawable.native_close;
}
