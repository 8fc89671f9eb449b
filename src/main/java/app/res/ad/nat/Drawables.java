package app.res.ad.nat;

import com.brilavan.R;

/** Drawable ids used by NewNativePlaqueView. */
public final class Drawables {
    public static final int blur = R.drawable.blur;
    public static final int plaque_media_bg15 = R.drawable.plaque_media_bg15;
}
