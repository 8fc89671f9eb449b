package res.gen.ad.view;

import com.brilavan.R;

/** Layout ids used by NativeGifBannerView and NativeSplashView. */
public final class Layouts {
    public static final int native_gif_banner = R.layout.native_gif_banner;
    public static final int native_splash_view = R.layout.native_splash_view;
    public static final int native_splash_view_landscape = R.layout.native_splash_view_landscape;
}
