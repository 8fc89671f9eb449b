package res.ad.view.values;

import com.brilavan.R;

/** View ids used by NewYearBannerView and NewNativeYuansView. */
public final class Ids {
    public static final int close_view = R.id.close_view;
    public static final int close_view2 = R.id.close_view2;
    public static final int desc_text = R.id.desc_text;
    public static final int dialog_btn = R.id.dialog_btn;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int img_big = R.id.img_big;
    public static final int img_line = R.id.img_line;
    public static final int logo_view = R.id.logo_view;
    public static final int title_text = R.id.title_text;
}
