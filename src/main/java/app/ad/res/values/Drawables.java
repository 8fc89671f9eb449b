package app.ad.res.values;

import com.brilavan.R;

/** Drawable ids used by NewNativeMsgView. */
public final class Drawables {
    public static final int blur = R.drawable.blur;
    public static final int native_msg_gif_border = R.drawable.native_msg_gif_border;
}
