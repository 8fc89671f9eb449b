package res.ad.nat.ui;

import com.brilavan.R;

/** View ids used by NewYearPlaqueView. */
public final class ViewIds {
    public static final int btn_layout = R.id.btn_layout;
    public static final int close_view = R.id.close_view;
    public static final int constraintLayout = R.id.constraintLayout;
    public static final int desc_text = R.id.desc_text;
    public static final int dialog_btn = R.id.dialog_btn;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int img_big = R.id.img_big;
    public static final int logo_view = R.id.logo_view;
    public static final int title_text = R.id.title_text;
}
