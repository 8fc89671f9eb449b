package app.ad.res.values;

import com.brilavan.R;

/** View ids used by NewNativeMsgView. */
public final class Ids {
    public static final int close_view = R.id.close_view;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int desc_text = R.id.desc_text;
    public static final int dialog_btn = R.id.dialog_btn;
    public static final int img_icon = R.id.img_icon;
    public static final int title_text = R.id.title_text;
    public static final int logo_view = R.id.logo_view;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int gif_image = R.id.gif_image;
    public static final int img_big = R.id.img_big;
}
