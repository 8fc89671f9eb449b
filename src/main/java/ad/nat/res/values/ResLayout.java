package ad.nat.res.values;

import com.brilavan.R;

/** Layout ids used by MixNativeBannerView. */
public final class ResLayout {
    public static final int mix_native_all_banner = R.layout.mix_native_all_banner;
}
