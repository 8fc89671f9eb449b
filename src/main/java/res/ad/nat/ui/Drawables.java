package res.ad.nat.ui;

import com.brilavan.R;

/** Drawable ids used by NewYearPlaqueView. */
public final class Drawables {
    public static final int blur = R.drawable.blur;
}
