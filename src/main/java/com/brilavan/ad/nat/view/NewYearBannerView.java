/*
 * Renders a native ad as a banner pinned to the bottom, built from an inflated layout. It holds a
 * title, a description, an action button, a media box and an ad-flag logo row, filled from adData
 * with fallback texts. initView builds and binds the views, canShow fixes the height to
 * bannerHeightDp, attachToContainer starts a looping wobble on the button, and closeAd cancels it
 * and recycles blurBitmap. Media arrives through setImageViewParams as a bitmap or
 * setMediaViewParams as a view. Both first lay a backdrop under the media through
 * setMediaBackground, which falls back to loading the image URL through a callback when no bitmap
 * is at hand.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

/**
 * @function 自渲染视图 横幅
 */
public class NewYearBannerView extends BaseNativeView {

    private ViewGroup mContainer;
    private RelativeLayout dialogLayout;
    private Button actionButton;
    private RatioFrameLayout mediaContainer;
    private LinearLayout logoContainer;
    /**
     * Static, so every instance shares it; it sets both the view height in canShow and the media
     * box width in initView.
     */
    private static int bannerHeightDp = 100;
    /**
     * Holds either the RGB_565 copy made in setImageViewParams or the bitmap loaded for the
     * background; closeAd recycles whichever it holds.
     */
    private Bitmap blurBitmap;
    /**
     * Created in attachToContainer and cancelled in closeAd.
     */
    private AnimatorSet animatorSet;

    public NewYearBannerView(@NonNull Context context, NativeAdData nativeData) {
        super(context, nativeData);
    }

    @Override
    protected void initView() {
        //添加容器
        mContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_newyear_banner, null);
        // Bottom gravity pins the inflated layout to the bottom edge of this view.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(mContainer, adLayoutParams);
        //对话框的布局
        dialogLayout = findViewById(R.id.dialog_layout);
        //创建自渲染布局
        actionButton = findViewById(R.id.dialog_btn);
        TextView titleText = findViewById(R.id.title_text);
        TextView descText = findViewById(R.id.desc_text);
        mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        ImageView closeView = findViewById(R.id.close_view);
        //logo容器
        logoContainer = new LinearLayout(getContext());
        logoContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The id lets the binder's adFlagViewId find this programmatically created row.
        logoContainer.setId(R.id.logo_view);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the logo row to the bottom-right corner of the dialog.
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayout.addView(logoContainer, logoParams);
        //构建binder
        binderBuilder = new ViewBinder.Builder(mContainer).callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view)
                .titleId(R.id.title_text).descId(R.id.desc_text);
        //限定媒体视图的大小
        ViewGroup.LayoutParams layoutParams = mediaContainer.getLayoutParams();
        // Gives a 16:9 box whose width derives from the banner height. At a density of 2, 100dp is
        // 200px, and 200*16/9 is 355 with integer division.
        layoutParams.width = DipUtils.dip2px(getContext(), bannerHeightDp) * 16 / 9;
        mediaContainer.setLayoutParams(layoutParams);
        //注册点击事件
        registeredViews.add(dialogLayout);
        registeredViews.add(mediaContainer);
        registeredViews.add(actionButton);
        registeredViews.add(titleText);
        //广告描述
        String desc = "";
        if(!TextUtils.isEmpty(adData.getDesc())) {
            desc = adData.getDesc();
        }

        // An empty description makes the text INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if(!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        }else {
            descText.setVisibility(View.INVISIBLE);
        }
        //按钮文本
        String userAction = adData.getButtonText();
        // The default label is used only when the ad supplies no button text.
        if(!TextUtils.isEmpty(userAction)) {
            actionButton.setText(userAction);
        }else {
            actionButton.setText("点击查看");
        }
        //广告标题
        if(!TextUtils.isEmpty(adData.getTitle())) {
            titleText.setText(adData.getTitle());
        }else {
            titleText.setText("猜你喜欢");
        }
        //消费点击事件，防止透传
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //控件事件
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        //设置下载事件
        setDownloadListener(actionButton);
    }

    @Override
    protected boolean canShow() {
        //设置宽度为全屏、高度为bannerHeightDp
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(getContext(), bannerHeightDp));
        // Replaces any earlier params with full width and a fixed bannerHeightDp height in pixels.
        setLayoutParams(adLayoutParams);
        return true;
    }

    @Override
    public void closeAd() {
        super.closeAd();
        // The endless wobble would otherwise keep running and hold the button after close.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        //释放背景图片
        if(blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    @Override
    protected void attachToContainer(ADContainer container, String showType) {
        super.attachToContainer(container, showType);
        // The wobble starts only once the view has been attached to a container.
        animatorSet = new AnimatorSet();
        // The button wobbles ±15° through 13 keyframes in each 1000 ms pass. A repeat count of -1
        // makes this loop until closeAd.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(actionButton, "rotation", 0f, 15.0f, 0f, -15.0f, 0f, 15.0f, 0f, -15.0f, 0f, 15.0f, 0f, -15.0f, 0f);
        rotateAnimator.setRepeatCount(-1);
        animatorSet.setDuration(1000);
        animatorSet.play(rotateAnimator);
        animatorSet.start();
    }


    /**
     * 设置下载callback监测
     * */
    @Override
    protected void setDownloadListener(final Button actionButton){
        adData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                // Each callback changes the label only when the ad supplied its own button text,
                // so the default label never changes; progress updates in downloadActive are
                // ignored.
                if(!TextUtils.isEmpty(adData.getButtonText()) && actionButton != null) {
                    actionButton.setText("点击打开");
                }
            }

            @Override
            public void downloadActive(int percent) {

            }

            @Override
            public void downloadFailed(int code, String message) {
                // A failed download restores the ad's original button text.
                if(!TextUtils.isEmpty(adData.getButtonText()) && actionButton != null) {
                    actionButton.setText(adData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if(!TextUtils.isEmpty(adData.getButtonText()) && actionButton != null) {
                    actionButton.setText("点击安装");
                }
            }
        });
    }

    /**
     * 设置媒体背景
     */
    private void setMediaBackground(final FrameLayout container, Bitmap bitmap) {
        // Order of addView sets the drawing order: the picture first, then the blur drawable over
        // it, and the caller adds the media last so it sits on top.
        if(bitmap != null) {
            ImageView background = createBackgroundImage(getContext(), bitmap);
            container.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView bgView = new ImageView(getContext());
            bgView.setScaleType(ImageView.ScaleType.FIT_XY);
            bgView.setImageResource(R.drawable.blur);
            container.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            // With no bitmap, the background comes from the ad's image URL, and an empty URL
            // leaves only the translucent backdrop.
            final String imgUrl = getImageUrl();
            if(!TextUtils.isEmpty(imgUrl)) {
                // The image view and overlay are added now, empty, so the layering stays fixed
                // however late the load callback arrives.
                final ImageView bg = createBackgroundImage(getContext(), null);
                container.addView(bg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView bgView = new ImageView(getContext());
                bgView.setScaleType(ImageView.ScaleType.FIT_XY);
                bgView.setImageResource(R.drawable.blur);
                container.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadBitmap(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NewYearBannerView","load bgimg failed: "+msg);
                        //设置背景遮罩
                        container.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NewYearBannerView","load bgimg failed: bitmap is null");
                            //设置背景遮罩
                            container.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i("NewYearBannerView","load bgimg Success");
                            // Storing the loaded bitmap here hands it to closeAd for recycling.
                            blurBitmap = bitmap;
                            bg.setImageBitmap(blurBitmap);
                        }
                    }
                });

            }else {
                //设置背景遮罩
                container.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewYearBannerView","setMediaBG end");
    }

    @Override
    protected void setImageViewParams(Bitmap bmp) {
        ImageView mediaView = new ImageView(getContext());
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setImageBitmap(bmp);
        mediaView.setId(R.id.img_big);
        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;
        // Only small square images keep their own pixel size. A 120 by 120 bitmap stays 120 by 120
        // and centred, while a 200 by 200 or any non-square one fills the container.
        if(bmpW == bmpH && (bmpW < 150 || bmpH< 150)) {
            //调整图片宽高为默认尺寸
            mediaParams.width = bmpW;
            mediaParams.height = bmpH;
        }
        // The mutable RGB_565 copy becomes the background, while bmp stays on the foreground view;
        // closeAd recycles the copy.
        blurBitmap = bmp.copy(Bitmap.Config.RGB_565, true);
        //创建背景图片设置背景
        setMediaBackground(mediaContainer, blurBitmap);
        mediaContainer.addView(mediaView, mediaParams);
        //设置logo广告标识
        setGGLogo(logoContainer);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A null big bitmap sends setMediaBackground down the URL-loading path.
        setMediaBackground(mediaContainer, adData.getBigBitmap());
        mediaContainer.addView(mediaView, mediaParams);
        //设置logo广告标识
        setGGLogo(logoContainer);
    }

    @Override
    protected String getContainerTag() {
        // Always "banner", whatever open type the ad param carries.
        return "banner";
    }
}
