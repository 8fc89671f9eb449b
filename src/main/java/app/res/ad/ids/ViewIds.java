package app.res.ad.ids;

import com.brilavan.R;

/** View ids used by BaseNativeView. */
public final class ViewIds {
    public static final int img_logo = R.id.img_logo;
    public static final int tv_source = R.id.tv_source;
}
