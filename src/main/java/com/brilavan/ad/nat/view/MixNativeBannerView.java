/*
 * Shows one native banner in one of two layouts, chosen by substyle. Substyles 9 to 11 build a
 * bare frame holding the ad's own media view and a close button; every other substyle inflates a
 * layout with a title, description, action button and media container. initView builds the layout,
 * registers the view and binds listeners. showAd then calls canShow, which sets the banner height
 * and decides whether setAdResources runs or the view is attached directly. The setImageViewParams
 * and setMediaViewParams overrides place content over a blurred background. closeAd stops the
 * button pulse started in attachToContainer and recycles the background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

/**
 * 混合原生广告(hybrid)
 **/
public class MixNativeBannerView extends BaseNativeView {
    private TextView titleView;
    private TextView descView;
    private Button actionButton;
    private ImageView closeView;

    private ViewGroup rootView; //根布局

    private RatioFrameLayout mediaContainer; //包裹多媒体的容器
    private LinearLayout logoView; //logo
    /**
     * Holds either the RGB_565 copy of the ad image or an asynchronously loaded background;
     * closeAd recycles it.
     */
    private Bitmap bgBitmap;
    private AnimatorSet animatorSet;
    /**
     * substyle is set in initView and read by canShow; bannerHeight is the pixel height that
     * canShow applies.
     */
    int substyle, bannerHeight;

    public MixNativeBannerView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    private void initBannerViews() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.mix_native_all_banner, this, true);
        titleView = (TextView) findViewById(R.id.mix_tv_tittle);
        descView = (TextView) findViewById(R.id.mix_tv_desc);
        closeView = (ImageView) findViewById(R.id.mix_img_close);
        logoView = (LinearLayout) findViewById(R.id.logo_view);
        mediaContainer = (RatioFrameLayout) findViewById(R.id.fl_mediaViewContainer);
        View titleLayout = findViewById(R.id.mix_title_layout);
        ViewGroup.LayoutParams titleParams = null;
        // Binds the media container and logo to the ad. The call-to-action id is added below, once
        // the substyle has picked the button.
        binderBuilder = new ViewBinder.Builder(rootView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
        String buttonText = "立即查看";
        if (!TextUtils.isEmpty(adData.getButtonText())) {
            buttonText = adData.getButtonText();
        }
        if (!TextUtils.isEmpty(adData.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(adData.getTitle());
        } else {
            titleView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(adData.getDesc())) {
            descView.setVisibility(VISIBLE);
            descView.setText(adData.getDesc());
        } else {
            descView.setVisibility(GONE);
        }
        // An empty title is shown as a fallback text instead, which overrides the GONE set just
        // above.
        if (TextUtils.isEmpty(adData.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText("猜你喜欢");
        }
        titleParams = titleLayout.getLayoutParams();
        // Substyle 4 uses mix_tv_btn1 with a full-width title row; every other substyle here uses
        // dialog_btn with a wrap-content title row.
        if (substyle == 4) {
            actionButton = (Button) findViewById(R.id.mix_tv_btn1);
            binderBuilder.callToActionId(R.id.mix_tv_btn1);
            titleParams.width = LayoutParams.MATCH_PARENT;
        } else {
            actionButton = (Button) findViewById(R.id.dialog_btn);
            binderBuilder.callToActionId(R.id.dialog_btn);
            titleParams.width = LayoutParams.WRAP_CONTENT;
        }
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(buttonText);
        titleLayout.setLayoutParams(titleParams);
    }

    private void initMediaLayout() {
        rootView = new FrameLayout(getContext());
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp;
        // Only the media id is bound, so actionButton stays null in this layout and both
        // bindListeners and attachToContainer skip it.
        binderBuilder = new ViewBinder.Builder(rootView)
                .mediaViewId(R.id.fl_mediaViewContainer);
        // The close button is 18dp square, and the media is offset by half that so the button
        // overlaps its top-left corner. For example, at density 3, 18dp is 54px and each margin is
        // 27px.
        int closeSize = DipUtils.dip2px(getContext(), 18);
        if (adData.getMediaView() != null) {
            View mediaView = adData.getMediaView();
            try {
                // A view can have only one parent, so the media view is detached first. Otherwise
                // addView would throw IllegalStateException.
                if (mediaView.getParent() != null) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            FrameLayout mediaViewContainer = new FrameLayout(getContext());
            mediaViewContainer.setId(R.id.fl_mediaViewContainer);
            lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            // 边距为关闭按钮尺寸的一半
            lp.leftMargin = closeSize / 2;
            lp.topMargin = closeSize / 2;
            mediaViewContainer.addView(mediaView);
            rootView.addView(mediaViewContainer, lp);
        }
        closeView = new ImageView(getContext());
        closeView.setImageResource(R.drawable.native_close);
        lp = new FrameLayout.LayoutParams(closeSize, closeSize);
        lp.gravity = Gravity.LEFT | Gravity.TOP;

        rootView.addView(closeView, lp);
    }

    /**
     * With a bitmap, it adds a center-cropped image and a blur overlay. Without one, it adds an
     * empty image and the overlay, then loads getImageUrl asynchronously. On failure, or when
     * there is no URL, the container falls back to semi-transparent black.
     */
    private void setMediaBackground(final RatioFrameLayout mediaContainer, Bitmap bitmap) {
        final ImageView bgView;
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            bgView = createBackgroundImage(getContext(), bitmap);
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaContainer.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            final ImageView shadowView = new ImageView(getContext());
            shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
            shadowView.setImageResource(R.drawable.blur);
            mediaContainer.addView(shadowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                bgView = createBackgroundImage(getContext(), null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                mediaContainer.addView(bgView, lp);

                ImageView shadowView = new ImageView(getContext());
                shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
                shadowView.setImageResource(R.drawable.blur);
                mediaContainer.addView(shadowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                loadBitmap(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String message) {
                        LogUtil.i("MixNativeBannerView", "load bgimg failed: " + message);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("MixNativeBannerView", "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i("MixNativeBannerView", "load bgimg Success");
                            // The loaded bitmap is kept so that closeAd can recycle it.
                            bgBitmap = bitmap;
                            bgView.setImageBitmap(bgBitmap);
                        }
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("MixNativeBannerView", "setMediaBG end");
    }

    private void bindListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }

        if (actionButton != null) {
            setDownloadListener(actionButton);
        }
    }

    @Override
    protected void initView() {
        //子类型
        substyle = adParam.getSubstyle();
        // Substyles 9, 10 and 11 use the media-only layout; every other value uses the inflated
        // banner layout.
        if (substyle == 9 || substyle == 10 || substyle == 11) {
            initMediaLayout();
        } else {
            initBannerViews();
        }
        // 注册View点击事件
        registeredViews.add(MixNativeBannerView.this);
        // 绑定监听函数
        bindListeners();
    }
    
    @Override
    protected boolean canShow() {
        boolean canShow = false;
        // Heights are in dp. For example, substyle 3 gets 3 description lines and 120dp, which is
        // 240px at density 2. Substyle 2 keeps the default 100dp. For 9, 10 and 11 only the height
        // is set and canShow stays false, so showAd skips setAdResources.
        int height = 100; // default 100dp
        switch (substyle) {
            case 1:
                descView.setLines(2);  //描述
                height = 80;
                canShow = true;
                break;
            case 2:
                descView.setLines(2);
                canShow = true;
                break;
            case 3:
                descView.setLines(3);
                height = 120;
                canShow = true;
                break;
            case 4:
                descView.setLines(3);
                height = 150;
                canShow = true;
                break;
            case 9:
                height = 50;
                break;
            case 10:
                height = 80;
                break;
            case 11:
                break;
            // Any other substyle, such as 0 or 5, gets one-line title and description and a 50dp
            // height. This branch needs the inflated views, which exist for every substyle outside
            // 9 to 11.
            default:
                titleView.setLines(1);  //标题
                descView.setLines(1);  //描述
                height = 50;
                canShow = true;
                break;
        }
        bannerHeight = DipUtils.dip2px(getContext(), height);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight));
        return canShow;
    }

    @Override
    public void closeAd() {
        super.closeAd();
        // The endless pulse would otherwise keep running and hold the button after close.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // The field is nulled after recycling, so a second closeAd skips the recycle.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected void attachToContainer(ADContainer container, String currentOpenType) {
        super.attachToContainer(container, currentOpenType);
        // Media-only layouts have no action button, so no pulse is started.
        if (actionButton == null) {
            return;
        }
        // Pulse scale 1 to 0.8 to 1 over 1 second on both axes, repeated until closeAd.
        animatorSet = new AnimatorSet(); //组合动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(actionButton, "scaleX",
                1.0f, 0.8f, 1.0f); //这里的1, 0.8, 1分别表示X轴从100到80在到100变化
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(actionButton, "scaleY",
                1.0f, 0.8f, 1.0f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE); //设置动画无限循环
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);//设置动画无限循环

        // A duration set on the AnimatorSet applies to both child animators, so each pulse cycle
        // lasts one second.
        animatorSet.setDuration(1000); //变化总时间为1秒
        animatorSet.play(scaleX).with(scaleY); //两个动画同时开始
        animatorSet.start();
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView bigImageView = new ImageView(getContext());
        bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bigImageView.setImageBitmap(bitmap);
        bigImageView.setId(R.id.img_big);
        // The ratio is width over height. For example, a 1200x600 image gives 2.0, and the
        // container sizes itself to that ratio.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        mediaContainer.setRatio(ratio);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The mutable RGB_565 copy becomes the background and is what closeAd recycles; the ad's
        // own bitmap is left untouched.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBackground(mediaContainer, bgBitmap);
        // The big image is added after the background and blur, so it draws on top of them.
        mediaContainer.addView(bigImageView, lp);
        setGGLogo(logoView);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // A fixed 1.6 ratio is used because a media view has no bitmap size to derive one from.
        // The background uses the ad's big bitmap when present, otherwise the image URL.
        mediaContainer.setRatio(1.6f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = DipUtils.dip2px(getContext(), 4);
        lp.gravity = Gravity.CENTER;
        setMediaBackground(mediaContainer, adData.getBigBitmap());
        mediaContainer.addView(mediaView, lp);
        setGGLogo(logoView);
    }

    @Override
    public void showAd(ADContainer container) {
        // A view can be attached only once, so a view that already has a parent fails the open
        // with "-10".
        if (getParent() != null) {
            LogUtil.e("IBaseNativeView", "不知道从哪里来的parent：" + this);
            adParam.openFail("-10", "Please check that the view has a parent view", "", "");
            return;
        }
        // If canShow is true, setAdResources handles loading. If false (substyles 9 to 11), the
        // media view is already in place, so the view is marked ready, registered through the
        // binder, and attached directly.
        if (canShow()) {
            setAdResources(container);
        }else {
            resourcesReady = true;
            // 注册View
            if (binderBuilder != null) {
                registerViews(binderBuilder.build());
            }
            // 附加到容器展示
            attachToContainer(container, getContainerTag());
        }
    }

    @Override
    protected String getContainerTag() {
        // This tag is passed to attachToContainer as the current open type.
        return "banner";
    }
}
