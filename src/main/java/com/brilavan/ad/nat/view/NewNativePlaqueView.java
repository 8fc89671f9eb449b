/*
 * Shows a native interstitial ad as a dialog over a semi-transparent black scrim, and picks one of
 * several layouts from the ad's substyle parameter. initView inflates that layout, fills in the
 * title, description and call-to-action text, records view ids on the ViewBinder builder, hides
 * the close button and sizes the dialog for the current screen orientation. setImageViewParams or
 * setMediaViewParams then put the creative into the ratio-keeping media container, with a blurred
 * backdrop and a logo strip. Both, like attachToContainer, read the substyle, orientation,
 * screenHeight and view fields that initView sets, so initView has to run first. attachToContainer
 * reveals the close button after the configured delay and starts either a slide-in or an endless
 * pulse of the button, which closeAd cancels.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;

public class NewNativePlaqueView extends BaseNativeView {
    private View rootView;
    private RatioFrameLayout mediaLayout;
    private ImageView closeView;
    private TextView titleView;
    private TextView descView;
    private Button ctaButton;
    private View dialogLayout;
    private LinearLayout logoLayout;
    private int layoutRes;
    /**
     * Layout style from adParam; inflateLayout normalises unknown values to 3, and most later
     * branches key off it.
     */
    private int substyle;
    /**
     * Top margin in pixels from the "y" parameter; it stays 0 unless canShow reads a value.
     */
    private int offsetY;
    /**
     * Set by applyOrientation from the display size and read by setMediaBackground to choose the
     * backdrop treatment.
     */
    private int orientation;
    private int screenWidth;
    /**
     * Also the start offset of the style-15 slide-in animation in attachToContainer.
     */
    private int screenHeight;
    /**
     * Counts passes of the landscape pre-draw listener so it can unregister itself after a few
     * passes.
     */
    private int preDrawCount;
    /**
     * Only created for non-15 styles; closeAd checks it for null for that reason.
     */
    private AnimatorSet animatorSet;

    public NewNativePlaqueView(@NonNull Context context, @NonNull NativeAdData data) {
        super(context, data);
    }

    /**
     * Maps substyle to a layout resource. 9/10, 11/12 and 13/14 share a layout; 10, 12 and 14
     * differ in initView by hiding the title block. 19–21 reuse layout 3 and differ only in
     * close-button size.
     */
    private void inflateLayout() {
        substyle = adParam.getSubstyle();
        switch (substyle) {
            case 1:
                layoutRes = R.layout.native_plaque_dialog1;
                break;
            case 2:
                layoutRes = R.layout.native_plaque_dialog2;
                break;
            case 3:
                layoutRes = R.layout.native_plaque_dialog3;
                break;
            case 4:
                layoutRes = R.layout.native_plaque_dialog4;
                break;
            case 5:
                layoutRes = R.layout.native_plaque_dialog5;
                break;
            case 6:
                layoutRes = R.layout.native_plaque_dialog6;
                break;
            case 7:
                layoutRes = R.layout.native_plaque_dialog7;
                break;
            case 8:
                layoutRes = R.layout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                layoutRes = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                layoutRes = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                layoutRes = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                layoutRes = R.layout.native_plaque_dialog15;
                break;
            case 19:
            case 20:
            case 21:
                layoutRes = R.layout.native_plaque_dialog3;
                break;
            default:
                // Any other value falls back to style 3, and the parameter is rewritten so later
                // reads of "subStyle" agree with the layout actually used.
                adParam.setValue("subStyle", "3");
                substyle = 3;
                layoutRes = R.layout.native_plaque_dialog3;
                break;
        }
        // Inflated without a parent, so the root's XML layout params are not applied; initView
        // supplies FrameLayout params when it adds rootView.
        rootView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    /**
     * Styles 19–21 shrink the close button's touch area to 11dp, 15dp with 1dp padding, or 20dp
     * with 4dp padding. Other styles keep the size from the layout. onClick later restores 19–21
     * to 25dp.
     */
    private void setupCloseButton() {
        // 修改关闭按钮点击范围
        int closeBtnSize = 0;
        int closeBtnPadding = 0;
        if (substyle == 19) {
            closeBtnSize = DipUtils.dip2px(getContext(), 11);
            LogUtil.i("NewNativePlaqueView", "关闭按钮点击范围11dp");
        } else if (substyle == 20) {
            closeBtnSize = DipUtils.dip2px(getContext(), 15);
            closeBtnPadding = DipUtils.dip2px(getContext(), 1);
            LogUtil.i("NewNativePlaqueView", "关闭按钮点击范围15dp");
        } else if (substyle == 21) {
            closeBtnSize = DipUtils.dip2px(getContext(), 20);
            closeBtnPadding = DipUtils.dip2px(getContext(), 4);
            LogUtil.i("NewNativePlaqueView", "关闭按钮点击范围20dp");
        } else {
            LogUtil.i("NewNativePlaqueView", "关闭按钮点击范围按样式布局大小");
        }

        if (closeBtnSize > 0) {
            // An exception here, such as from missing layout params, is ignored and leaves the
            // layout's own size in place.
            try {
                ViewGroup.LayoutParams params = closeView.getLayoutParams();
                params.width = closeBtnSize;
                params.height = closeBtnSize;
                closeView.setLayoutParams(params);
                closeView.setPadding(closeBtnPadding, closeBtnPadding, closeBtnPadding, closeBtnPadding);
            } catch (Exception e){

            }
        }

        // The button starts hidden in every style; attachToContainer makes it visible, immediately
        // or after the delay.
        closeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Used only for style 15 from setMediaViewParams. The casts require the media container to sit
     * in a RelativeLayout and top_layout/bottom_layout to sit in a LinearLayout, or they throw
     * ClassCastException.
     */
    private void setDialog15TopLayoutParams(final RatioFrameLayout mediaLayout) {
        // 媒体区域上边距增加44dp
        RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        mediaParams.topMargin = mediaParams.topMargin + DipUtils.dip2px(getContext(),44);
        mediaLayout.setLayoutParams(mediaParams);

        // top_layout 权重
        RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        // Dropping the weight and wrapping content lets top_layout shrink to its contents, while
        // bottom_layout below takes the remaining height.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        topParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        topParams.weight = 0f;
        topLayout.setLayoutParams(topParams);

        // bottom_layout 高度
        RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(bottomParams);
    }


    /**
     * Adds a backdrop layer plus the blur drawable on top of it, below whatever the caller adds
     * afterwards. It may also force the container ratio. With a null bitmap it loads getImageUrl()
     * asynchronously, and falls back to a plain translucent background when there is no URL or
     * loading fails.
     */
    private void setMediaBackground(final RatioFrameLayout mediaLayout, Bitmap bitmap) {
        if (bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Styles 9–17 in portrait always get a full-size backdrop and keep the ratio the
                // caller set.
                if (substyle >= 9 && substyle <= 17) { // 底图全屏模糊处理
                    View backImg = createBackgroundImage(getContext(), bitmap);
                    mediaLayout.addView(backImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView blurImg = new ImageView(getContext());
                    blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    blurImg.setImageResource(R.drawable.blur);
                    mediaLayout.addView(blurImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else if (w / h < 1.25f || w < 150 || h < 150) {
                    LogUtil.i("NewNativePlaqueView", "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + 1.25f);
                    mediaLayout.setRatio(1.25f);
                    ImageView backImg = createBackgroundImage(getContext(), bitmap);
                    backImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mediaLayout.addView(backImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView blurImg = new ImageView(getContext());
                    blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    blurImg.setImageResource(R.drawable.blur);
                    mediaLayout.addView(blurImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else {
                // In landscape every bitmap gets the backdrop and blur, because the media area is
                // stretched to full height there.
                View backImg = createBackgroundImage(getContext(), bitmap);
                mediaLayout.addView(backImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView blurImg = new ImageView(getContext());
                blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImg.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            String backImageUrl = getImageUrl();
            if (!TextUtils.isEmpty(backImageUrl)) {
                // The empty backdrop view is added before the download starts, so the blur overlay
                // already sits above it when the bitmap arrives.
                final ImageView imageView = createBackgroundImage(getContext(), null);
                mediaLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView blurImg = new ImageView(getContext());
                blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImg.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                loadBitmap(backImageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String message) {
                        LogUtil.i("NewNativePlaqueView", "load bgimg failed: " + message);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NewNativePlaqueView", "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));

                        } else {
                            LogUtil.i("NewNativePlaqueView", "load bgimg Success");
                            // The loaded image is stored on adData as the big bitmap, the same
                            // slot that setImageViewParams and setMediaViewParams use.
                            adData.setBigBitmap(bitmap);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewNativePlaqueView", "setMediaBG end");
    }

    // 适配横竖屏问题，竖屏进入横屏后将视频显示区域居中
    private void applyOrientation(final RatioFrameLayout mediaLayout, final FrameLayout.LayoutParams layoutParams) {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // 横竖屏
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Orientation is judged only by comparing pixel width to height, not by the activity's
        // requested orientation.
        if (screenWidth > screenHeight) {
            LogUtil.i("NewNativePlaqueView", "横屏");
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            ViewGroup.LayoutParams dialogLayoutParams = mediaLayout.getLayoutParams();
            dialogLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mediaLayout.setLayoutParams(dialogLayoutParams);
        } else {
            LogUtil.i("NewNativePlaqueView", "竖屏");
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mediaLayout.setScreenOrientation(orientation);

        // 屏幕方向变化插屏大小适配
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏，根据视频比例适配 变为插屏全屏 图片居中展示
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            LogUtil.i("NewNativePlaqueView", "mediaLayout.getViewTreeObserver");
            preDrawCount = 0;
            if (substyle == 2 || substyle == 5) {
                // 样式2、5的dialog_layout_2宽度自适应
                View dialogLayout2 = rootView.findViewById(R.id.dialog_layout_2);
                if (dialogLayout2 != null) {
                    ViewGroup.LayoutParams layoutParams2 = dialogLayout2.getLayoutParams();
                    layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialogLayout2.setLayoutParams(layoutParams2);
                }
            }
            // Width can only be corrected after layout, when mediaLayout and rootView have real
            // sizes, so the work happens just before drawing.
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed on its third call (count 2), but the body still runs
                    // that time, so the sizing runs three times to settle after each relayout.
                    if (preDrawCount > 1) mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams dialogLayoutParams = dialogLayout.getLayoutParams();
                    if (dialogLayoutParams != null) {
                        // 获取布局原生的宽度
                        int dialogPaddingLeft = dialogLayout.getPaddingLeft();
                        int dialogPaddingRight = dialogLayout.getPaddingRight();
                        int w;
                        // w is the dialog width needed: media width plus the dialog's horizontal
                        // padding, plus 10dp per side for styles 9–17.
                        if (substyle >= 9 && substyle <= 17) {
                            // dialog_layout距左右有dip 10像素距离
                            w = mediaLayout.getWidth() + dialogPaddingLeft + dialogPaddingRight + DipUtils.dip2px(getContext(), 10) * 2;
                        } else {
                            w = mediaLayout.getWidth() + dialogPaddingLeft + dialogPaddingRight;
                        }
                        // 插屏最小宽度 = 高度的9/10
                        int layoutMinWidth = rootView.getHeight() * 9 / 10;
                        ViewGroup.LayoutParams mediaLayoutParams = mediaLayout.getLayoutParams();
                        LogUtil.i("NewNativePlaqueView", "mediaLayout.getWidth=" + w + " -- getHeight=" + mediaLayout.getHeight() + " -- ratio=" + mediaLayout.getRatio());
                        LogUtil.i("NewNativePlaqueView", "w=" + w + " -- layoutMinWidth=" + layoutMinWidth);
                        if (w < layoutMinWidth) {
                            // 居中样式边距 根据大小裁切图片
                            if (substyle >= 9 && substyle <= 17) { // 左右有间距
                                mediaLayoutParams.width = layoutMinWidth - dialogPaddingLeft - dialogPaddingRight - DipUtils.dip2px(getContext(), 10) * 2;
                            } else { // 没有边距
                                mediaLayoutParams.width = layoutMinWidth - dialogPaddingLeft - dialogPaddingRight;
                            }
                            w = layoutMinWidth;
                            LogUtil.i("NewNativePlaqueView", "mediaLayout.width=" + mediaLayoutParams.width);
                            mediaLayout.setRatio((float) mediaLayoutParams.width / mediaLayout.getHeight());
                            mediaLayout.setLayoutParams(mediaLayoutParams);
                        } else {
                            // Compares the laid-out aspect with the container ratio. For example,
                            // height 500, ratio 1.6 and actual width 1400 gives 2.8, more than 1.6
                            // + 1, so the width becomes 500 × 1.6 = 800 and the ratio is cleared
                            // to 0 to stop further ratio-driven resizing.
                            float ratio = (float) mediaLayout.getWidth() / mediaLayout.getHeight();
                            if (mediaLayout.getRatio() != 0 && (ratio > mediaLayout.getRatio() + 1 || ratio < mediaLayout.getRatio() - 1)) { // 图片区域大小不一致导致视频大小与切割后的图片尺寸不一致
                                mediaLayoutParams.width = (int) (mediaLayout.getHeight() * mediaLayout.getRatio());
                                mediaLayout.setRatio(0);
                                mediaLayout.setLayoutParams(mediaLayoutParams);
                                if (substyle >= 9 && substyle <= 17) { // dialog_layout距左右有dip 10像素距离
                                    w = mediaLayoutParams.width + dialogPaddingLeft + dialogPaddingRight + DipUtils.dip2px(getContext(), 10) * 2;
                                } else {
                                    w = mediaLayoutParams.width + dialogPaddingLeft + dialogPaddingRight;
                                }
                            }
                        }
                        dialogLayoutParams.width = w;
                        dialogLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        dialogLayout.setLayoutParams(dialogLayoutParams);
                    }
                    preDrawCount++;
                    // Returning false cancels this frame so the new layout params take effect
                    // before anything is drawn.
                    return false;
                }
            });
        }
    }

    /**
     * The root view also gets a click listener, which makes it clickable, so taps on the scrim
     * outside the dialog are consumed here and do nothing.
     */
    private void bindClickListeners() {
        // 关闭插屏
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // CTA按钮点击
        setDownloadListener(ctaButton);

        // 点击整个Nat
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，不做处理
            }
        });
    }

    // 创建View
    @Override
    protected void initView() {
        // Has to come first: everything below reads rootView and substyle from inflateLayout.
        inflateLayout();
        binderBuilder = new ViewBinder.Builder(rootView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);

        titleView = (TextView) rootView.findViewById(R.id.title_text);
        closeView = (ImageView) rootView.findViewById(R.id.close_view);
        mediaLayout = (RatioFrameLayout) rootView.findViewById(R.id.fl_mediaViewContainer);

        descView = (TextView) rootView.findViewById(R.id.desc_text);

        ctaButton = (Button) rootView.findViewById(R.id.dialog_btn);
        // Some layouts have a DYButtonView instead of a plain button. Its inner button gets the
        // dialog_btn id so the binder and the later ctaButton code treat both kinds the same.
        if (ctaButton == null) {
            DYButtonView buttonView = (DYButtonView) rootView.findViewById(R.id.dialog_dy_btn);
            ctaButton = buttonView.getButtonView();
            ctaButton.setId(R.id.dialog_btn);
            buttonView.setButtonColor(Color.parseColor("#0099FF"));
            buttonView.setRipplesColor(Color.parseColor("#800099FF"));
        }

        // Created empty with the logo_view id that the binder uses as ad flag view;
        // setImageViewParams or setMediaViewParams later add it to the media container's
        // bottom-right corner.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);

        // This local is the p_titleveiw block, not the titleView field; the field is referred to
        // as this.titleView below.
        View titleView = rootView.findViewById(R.id.p_titleveiw);
        dialogLayout = rootView.findViewById(R.id.dialog_layout);
        registeredViews.add(dialogLayout);
        registeredViews.add(mediaLayout);

        if (titleView != null) {
            if (substyle == 10 || substyle == 12 || substyle == 14) {
                titleView.setVisibility(View.GONE);
                // With the title block hidden, the dialog's top margin is cleared so the dialog
                // does not leave a gap where the title was.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
                params.topMargin = 0;
                dialogLayout.setLayoutParams(params);
            } else {
                registeredViews.add(titleView);
            }
        }
        // Style 15 shows the app icon when one is provided, downloading it and keeping it in the
        // inherited bitmap field; a failed download leaves the icon view empty.
        if (substyle == 15) {
            String iconUrl = adData.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                final ImageView iconView = (ImageView) rootView.findViewById(R.id.img_icon);
                iconView.setVisibility(View.VISIBLE);
                binderBuilder.iconImageId(R.id.img_icon);

                NewPictureLoader.getInstance()
                        .downPictureBitmap(getContext(), iconUrl, new NewPictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadSuccess(String url, Bitmap bitmap) {
                                if (iconView != null) {
                                    NewNativePlaqueView.this.bitmap = bitmap;
                                    iconView.setImageBitmap(NewNativePlaqueView.this.bitmap);
                                }
                            }

                            @Override
                            public void onLoadFail(String url, String message) {

                            }
                        });
            }
        }

        String desc = "";
        if (!TextUtils.isEmpty(adData.getDesc())) {
            desc = adData.getDesc();
        }
        // Default title used when the ad has none.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(adData.getTitle())) {
            title = adData.getTitle();
        }

        String btnText = "点击查看";
        if (!TextUtils.isEmpty(adData.getButtonText())) {
            btnText = adData.getButtonText();
        }
        if (this.titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setText(title);
            }
            binderBuilder.titleId(R.id.title_text);
        }

        // Styles 3 and 6 show title and description on one line. With title "A" and description
        // "B" that gives "A  B"; other styles show "B", or "A" when the description is empty.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if (substyle == 3 || substyle == 6) {
                desc = title + "  " + desc;
            } else {
                if (TextUtils.isEmpty(desc)) {
                    desc = title;
                }
            }
            if (descView != null) {
                descView.setVisibility(VISIBLE);
                descView.setText(desc);
                binderBuilder.descId(R.id.desc_text);
            }
        }
        if (ctaButton != null) {
            registeredViews.add(ctaButton);
            ctaButton.setText(btnText);
            binderBuilder.callToActionId(ctaButton.getId());
        }

        bindClickListeners();

        // 调整关闭按钮
        setupCloseButton();

        // Default sizing is full width with wrapped height. applyOrientation may switch it to
        // wrapped width and full height, and the branch below adjusts it per style before rootView
        // is added.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyOrientation(mediaLayout, layoutParams);

        if (substyle == 15) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Style 15 fills the height below the status bar instead of being centred.
            layoutParams.topMargin = NotchUtil.getStatusBarHeight(getContext());
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        this.addView(rootView, layoutParams);
    }

    // 是否可展示
    @Override
    protected boolean canShow() {
        // An empty or missing "y" value leaves offsetY unchanged.
        if (!TextUtils.isEmpty(adParam.getValue("y"))) {
            offsetY = Integer.parseInt(adParam.getValue("y"));
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 居中
        layoutParams.gravity = Gravity.CENTER;
        // The single child is rootView from initView. A positive offset moves it from centred to
        // top-aligned at that margin, still horizontally centred.
        if (getChildCount() == 1 && offsetY > 0) {
            FrameLayout.LayoutParams childLayoutParams = (FrameLayout.LayoutParams)getChildAt(0).getLayoutParams();
            childLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            childLayoutParams.topMargin = offsetY;
        }
        this.setLayoutParams(layoutParams);
        return true;
    }

    // 展示广告
    @Override
    protected void attachToContainer(ADContainer cnt, String tag) {
        super.attachToContainer(cnt, tag);
        // Any delay from adParam is passed to postDelayed in milliseconds; zero or less shows the
        // close button at once.
        int delayTime = getDelayTime(adParam);
        if (delayTime > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(VISIBLE);
                }
            }, delayTime);
        } else {
            closeView.setVisibility(VISIBLE);
        }

        if (substyle == 15) {
            View dialog_layout = rootView.findViewById(R.id.dialog_layout);
            // Slides the dialog up from one screen height below its place to its final spot in 500
            // ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dialog_layout, "translationY", new float[]{screenHeight, 0});
            animator.setDuration(500);
            animator.start();
        } else {
            // CTA按钮大小动画
            animatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(ctaButton, "scaleX", new float[]{1.0f, 0.8f, 1.0f});
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ctaButton, "scaleY", new float[]{1.0f, 0.8f, 1.0f});
            // A repeat count of -1 is ValueAnimator.INFINITE, so the button pulses 1.0→0.8→1.0
            // every second until closeAd.
            animator1.setRepeatCount(-1);
            animator2.setRepeatCount(-1);
            animatorSet.setDuration(1000);
            animatorSet.play(animator1).with(animator2);
            animatorSet.start();
        }
    }

    @Override
    public void closeAd() {
        super.closeAd();
        // The endless pulse would otherwise keep running and hold the button after close.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onClick() {
        // The base click handling runs first. For styles 19–21 the close button then gets a larger
        // 25dp touch area with 6dp padding, and any exception from this resizing is ignored.
        super.onClick();
        try {
            if (substyle == 19 || substyle == 20 || substyle == 21) {
                // 点击广告视图将其还原到25dp
                int closeBtnSize = DipUtils.dip2px(getContext(), 25);
                int closeBtnPadding = DipUtils.dip2px(getContext(), 6);

                ViewGroup.LayoutParams params = closeView.getLayoutParams();
                params.width = closeBtnSize;
                params.height = closeBtnSize;
                closeView.setLayoutParams(params);
                closeView.setPadding(closeBtnPadding, closeBtnPadding, closeBtnPadding, closeBtnPadding);
                LogUtil.i("NewNativePlaqueView", "关闭按钮点击范围还原出25dp");
            }
        } catch (Exception e){

        }
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // 小尺寸正方形图片按原大小显示
        if (w == h && (w < 150 || h < 150)) {
            params.width = w;
            params.height = h;
        }

        if (substyle >= 9 && substyle <= 17) { // 图片居中+背景模糊
            if (substyle == 15) {
                int verticalPadding = DipUtils.dip2px(getContext(), 4); // 上下边距
                int horizontalPadding = DipUtils.dip2px(getContext(), 2); // 左右边距
                imageView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                imageView.setBackgroundResource(R.drawable.plaque_media_bg15);
            }
        } else {
            // Outside styles 9–17 the container follows the image's own aspect; for example,
            // 800×400 gives a ratio of 2.0.
            mediaLayout.setRatio(w / (float) h);
        }
        LogUtil.i("NewNativePlaqueView", "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());

        if (substyle != 15) {
            // A mutable RGB_565 copy is stored on adData and used for the backdrop; style 15 skips
            // both and shows the image only on its framed background.
            Bitmap bigImgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            adData.setBigBitmap(bigImgBitmap);
            setMediaBackground(mediaLayout, bigImgBitmap);
        }
        mediaLayout.addView(imageView, params);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mediaLayout.setRatio(16 / (float) 10);
        LogUtil.i("NewNativePlaqueView", "createView has mediaView, ratio=" + 16 / (float) 10);
        setMediaBackground(mediaLayout, adData.getBigBitmap());
        mediaLayout.addView(mediaView, params);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);

        if (substyle == 15) {
            setDialog15TopLayoutParams(mediaLayout);
        }
    }

    @Override
    protected String getContainerTag() {
        return "plaque";
    }
}
