package res.ad.nat.ui;

import com.brilavan.R;

/** Layout ids used by NewYearPlaqueView. */
public final class Layouts {
    public static final int native_plaque_dialog16 = R.layout.native_plaque_dialog16;
    public static final int native_plaque_dialog17 = R.layout.native_plaque_dialog17;
}
