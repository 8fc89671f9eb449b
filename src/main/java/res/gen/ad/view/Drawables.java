package res.gen.ad.view;

import com.brilavan.R;

/** Drawable ids used by NativeGifBannerView, NativeIconView and NativeSplashView. */
public final class Drawables {
    public static final int blur = R.drawable.blur;
    public static final int native_close = R.drawable.native_close;
    public static final int native_msg_gif_bg = R.drawable.native_msg_gif_bg;
    public static final int native_msg_gif_border = R.drawable.native_msg_gif_border;
}
