/*
 * Builds a full-screen dialog-style native ad: a translucent backdrop with a centered card that
 * holds a title, a description, a media area, an action button and a close button. initView
 * inflates one of two card layouts chosen by the ad's substyle, fills the text with fallbacks and
 * registers the clickable views. setImageViewParams or setMediaViewParams then fill the media area
 * over a blurred background. attachToContainer shows the close button after a configured delay and
 * starts the button pulse; closeAd stops that pulse and recycles the background bitmap, so these
 * methods share mAnimatorSet and backgroundBitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;

/**
 * Plaque (dialog) native ad view
 */
public class NewYearPlaqueView extends BaseNativeView {
    /**
     * Hidden at the end of initView and made visible in attachToContainer, after the configured
     * delay when that delay is positive.
     */
    private ImageView closeView; // 关闭按钮
    /**
     * Created in code rather than found in the layout. It gets the logo_view id that the binder is
     * configured with as its ad flag view, and the media setup methods add it to mediaContainer.
     */
    private LinearLayout logoLayout;
    private TextView titleView;
    private TextView descView;
    private RatioFrameLayout mediaContainer;
    private Button actionButton;

    // 弹窗样式，目前支持 16、17
    private int style;

    private View dialogLayout;
    private int layoutResId;
    /**
     * Holds either the RGB_565 copy made in setImageViewParams or the bitmap loaded in
     * setMediaBackground; closeAd recycles it and clears the reference.
     */
    private Bitmap backgroundBitmap;
    /**
     * Null until attachToContainer creates and starts it; closeAd cancels it.
     */
    private AnimatorSet mAnimatorSet;

    public NewYearPlaqueView(@NonNull Context context, @NonNull NativeAdData adData) {
        super(context, adData);
    }

    @Override
    protected  void initView() {
        // Must run first: it sets style, which formatButtonText reads below, and it inflates the
        // views that the following lookups find.
        inflateContentView();

        dialogLayout = findViewById(R.id.dialog_layout);
        binderBuilder = new ViewBinder.Builder(dialogLayout)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);
        closeView = findViewById(R.id.close_view);
        logoLayout = new LinearLayout(getContext());
        titleView = findViewById(R.id.title_text);
        mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        descView = findViewById(R.id.desc_text);
        actionButton = findViewById(R.id.dialog_btn);
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);

        // The whole card, the media area and the button are registered as clickable; the title is
        // added below only when the layout has one.
        registeredViews.add(dialogLayout);
        // 设置可点击的view
        registeredViews.add(mediaContainer);
        registeredViews.add(actionButton);

        // 没有desc就隐藏
        String desc = "";
        if (!TextUtils.isEmpty(adData.getDesc())) {
            desc = adData.getDesc();
        }
        // An empty description is hidden with INVISIBLE rather than GONE, so the card keeps the
        // space the text would take.
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        } else {
            descView.setVisibility(INVISIBLE);
        }

        // With no button text from the ad a fixed default label is used; both paths go through
        // formatButtonText, so a four-character label under style 16 is split over two lines.
        String buttonText = adData.getButtonText();
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = formatButtonText("点击查看"); // 默认样式
        } else {
            buttonText = formatButtonText(buttonText);
        }

        actionButton.setText(buttonText);

        // 没有title就设置为默认文字
        if (titleView != null) {
            String title = "";
            if (!TextUtils.isEmpty(adData.getTitle())) {
                title = adData.getTitle();
            } else {
                title = "猜你喜欢";
            }
            titleView.setText(title);
            // The title is registered as clickable only when the layout provides a title view.
            registeredViews.add(titleView);
        }
        setViewListener(actionButton);
        // The close button stays hidden until attachToContainer shows it.
        closeView.setVisibility(INVISIBLE);
    }

    private void inflateContentView() {
        // Only substyles 16 and 17 have layouts. Any other value falls back to 16 and is written
        // back to adParam as subStyle, so later reads of that param see the style actually shown.
        style = adParam.getSubstyle();

        switch (style) {
            case 16:
                layoutResId = R.layout.native_plaque_dialog16;
                break;

            case 17:
                layoutResId = R.layout.native_plaque_dialog17;
                break;

            default:
                style = 16;
                adParam.setValue("subStyle", String.valueOf(style));
                layoutResId = R.layout.native_plaque_dialog16;
                break;

        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Inflating with a null parent drops the layout params of the layout's root, so the card
        // is placed only by the params built here: full width, content height, centered.
        addView(LayoutInflater.from(getContext()).inflate(
                layoutResId, null), params);
        // The whole plaque view is tinted translucent black behind the centered card.
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void setViewListener(final Button actionButton) {
        // 空点击监听，拦截背景点击
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The button label follows the download. It switches to an install label when the download
        // finishes, to an open label once the app is installed, and back to the ad's own text on
        // failure; progress is ignored. Each change happens only when the ad supplied button text.
        adData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int percent) {
            }

            @Override
            public void downloadFailed(int status, String errMsg) {
                if (!TextUtils.isEmpty(adData.getButtonText())) {
                    if (actionButton != null) {
                        actionButton.setText(formatButtonText(adData.getButtonText()));
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(adData.getButtonText())) {
                    if (actionButton != null) {
                        actionButton.setText(formatButtonText("点击安装"));
                    }
                }
            }

            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(adData.getButtonText())) {
                    if (actionButton != null) {
                        actionButton.setText(formatButtonText("点击打开"));
                    }
                }
            }

        });

        // Runs on every layout pass until the inner constraintLayout is at least as wide and as
        // tall as dialogLayout. While it is smaller, it gets the params taken from dialogLayout,
        // with width and height set to dialogLayout's current size, and the listener stays for the
        // next pass.
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean shouldRemoveListener = true;
                FrameLayout.LayoutParams dialogParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
                int dWidth = dialogLayout.getWidth();
                int dHeight = dialogLayout.getHeight();

                View constraintLayout = dialogLayout.findViewById(R.id.constraintLayout);
                int cWidth = constraintLayout.getWidth();
                int cHeight = constraintLayout.getHeight();

                // Example: an inner 600x400 inside a 640x400 dialog is given 640x400 and the
                // listener is kept; the next pass finds equal sizes and removes it.
                if (cWidth < dWidth || cHeight < dHeight) {
                    dialogParams.width = dWidth;
                    dialogParams.height = dHeight;
                    constraintLayout.setLayoutParams(dialogParams);
                    shouldRemoveListener = false;
                }

                if (shouldRemoveListener) {
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
    }

    @Override
    protected boolean canShow() {
        // Before showing, the plaque is made to fill its parent, centered; it always reports that
        // it can be shown.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        return true;
    }

    @Override
    public void closeAd() {
        // The base close runs first. The null and isRecycled checks make the recycle step harmless
        // when no background bitmap exists or it is already recycled.
        super.closeAd();
        // The endless pulse would otherwise keep running and hold the view after close.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    protected void attachToContainer(ADContainer adContainer, String adId) {
        super.attachToContainer(adContainer, adId);
        // A positive delay from getDelayTime postpones the close button by that many milliseconds
        // on a Handler tied to the current thread's looper; zero or a negative value shows it at
        // once.
        int closeDelay = getDelayTime(adParam);
        if(closeDelay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(VISIBLE);
                }
            }, closeDelay);
        } else {
            closeView.setVisibility(VISIBLE);
        }

        // Pulses btn_layout 1 → 0.8 → 1. The set's 1000 ms duration applies to each child, so one
        // pulse lasts 1 s, repeating until closeAd.
        View dialogGroup = dialogLayout.findViewById(R.id.btn_layout);
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dialogGroup, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dialogGroup, "scaleY", 1f, 0.8f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.play(scaleX).with(scaleY);
        mAnimatorSet.start();
    }

    /**
     * 显示单独的大图图片
     */
    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // Layers the media area from bottom to top: the blurred background made from the copy, the
        // full image fitted inside without cropping, then the logo in the bottom-right corner.
        ImageView img_big = new ImageView(getContext());
        img_big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_big.setImageBitmap(bitmap);
        img_big.setId(R.id.img_big);

        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imgParams.gravity = Gravity.CENTER;

        // 拷贝bitmap用于显示背景
        backgroundBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBackground(mediaContainer, backgroundBitmap);
        mediaContainer.addView(img_big, imgParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }

    /**
     * 设置带有视频的布局
     */
    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        // Video media always gets a fixed ratio of 1.6 on the container, whatever the media's own
        // shape.
        float ratio = 1.6f;
        mediaContainer.setRatio(ratio);
        LogUtil.i("NewYearPlaqueView", "createView has mediaView, ratio=" + ratio);
        // The background comes from the ad's big bitmap, or from a URL load when that is null. It
        // is added before the media view so it sits beneath it.
        setMediaBackground(mediaContainer, adData.getBigBitmap());
        // A ConstraintLayout media view is added with its own layout params; any other view is
        // stretched to fill the container, centered.
        if (mediaView instanceof ConstraintLayout) {
            mediaContainer.addView(mediaView);
        } else {
            mediaContainer.addView(mediaView, params);
        }
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }

    @Override
    protected String getContainerTag() {
        return "plaque";
    }

    /**
     * 按钮特殊处理, 单独实现此方法
     * 当样式为16且按钮文字长度为4的时候，按照2/2的样式进行显示
     */
    private String formatButtonText(String text) {
        // Example: under style 16 a four-character label ABCD becomes AB and CD on two lines.
        // Under style 17, or at any other length, the text comes back unchanged, and null or empty
        // text passes through as is.
        if (!TextUtils.isEmpty(text) && text.length() == 4 && style == 16) {
            return text.substring(0, 2) + "\n" + text.substring(2);
        } else {
            return text;
        }
    }

    /**
     * 设置媒体区域背景图及模糊遮罩
     */
    private void setMediaBackground(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        // A supplied bitmap is shown at once under the blur overlay. Otherwise the image URL is
        // loaded asynchronously, and any path that ends without an image leaves a translucent
        // black backdrop instead.
        if (bitmap != null){
            mediaContainer.addView(createBackgroundImage(getContext(), bitmap),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.blur);
            mediaContainer.addView(imageView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            // 通过加载对应url获得bitmap
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                // The background and overlay views are added before the load starts, so they stay
                // beneath the media views added after this method whatever the load timing; a
                // successful load only fills the empty background view.
                final ImageView imageView = createBackgroundImage(getContext(), null);
                mediaContainer.addView(imageView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView imageView1 = new ImageView(getContext());
                imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView1.setImageResource(R.drawable.blur);
                mediaContainer.addView(imageView1,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadBitmap(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String errMsg) {
                        LogUtil.i("NewYearPlaqueView", "load bgimg failed: " + errMsg);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NewYearPlaqueView", "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i("NewYearPlaqueView", "load bgimg Success");
                            // The loaded bitmap is stored in backgroundBitmap, so closeAd recycles
                            // it as well.
                            backgroundBitmap = bitmap;
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewYearPlaqueView", "setMediaBG end");
    }
}
