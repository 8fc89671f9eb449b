package ad.nat.res.values;

import com.brilavan.R;

/** View ids used by MixNativeBannerView. */
public final class ResId {
    public static final int dialog_btn = R.id.dialog_btn;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int img_big = R.id.img_big;
    public static final int logo_view = R.id.logo_view;
    public static final int mix_img_close = R.id.mix_img_close;
    public static final int mix_title_layout = R.id.mix_title_layout;
    public static final int mix_tv_btn1 = R.id.mix_tv_btn1;
    public static final int mix_tv_desc = R.id.mix_tv_desc;
    public static final int mix_tv_tittle = R.id.mix_tv_tittle;
}
