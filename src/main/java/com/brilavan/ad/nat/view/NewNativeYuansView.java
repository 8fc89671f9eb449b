/*
 * Builds a self-rendered native ad view whose layout depends on the open type in the ad param. A
 * value of exactly "banner" gets a bare frame holding a ratio media container, and any other value
 * inflates a dialog layout with close buttons. initView builds and registers the view tree and
 * caches openType. canShow then reads width, height, x and y from the ad param, sizes and
 * positions the view for plaque, banner or message mode, and reports problems through openFail.
 * setImageViewParams and setMediaViewParams later fill the media container with either a bitmap or
 * a supplied media view.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.brilavan.R;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.util.NativeYuansUtil;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;

/**
 * @function 自渲染视图
 */
public class NewNativeYuansView extends BaseNativeView {
    private String logTag = "NativeYuansView";

    /** 容器 */
    private ViewGroup rootView;
    /** 对话框面板 */
    private RelativeLayout dialogLayout;
    /** 关闭按钮 */
    private ImageView closeView, closeView2;
    /** 媒体容器 */
    private RatioFrameLayout mediaContainer;
    /** 广告类型 plaque 插屏类型 banner 横幅类型 其余为消息类型 */
    private String openType;

    public NewNativeYuansView(@NonNull Context context, NativeAdData nativeData) {
        super(context, nativeData);
    }

    /**
     * Returns the open type straight from the ad param, so the tag keeps the configured value even
     * after canShow stores "msg" in the openType field.
     */
    @Override
    protected String getContainerTag() {
        return adParam.getOpenType();
    }

    @Override
    protected void initView() {
        // Cached here because canShow switches on this field; canShow relies on initView having
        // set it first.
        openType = adParam.getOpenType();
        FrameLayout.LayoutParams adLayoutParams = null;
        // Only the exact string "banner" takes this branch, so dialogLayout, closeView and
        // closeView2 are assigned only in the dialog branch and stay null for banners.
        if(TextUtils.equals(openType,"banner")) {
            //横幅的布局
            rootView = new FrameLayout(getContext());
            mediaContainer = new RatioFrameLayout(getContext());
            rootView.addView(mediaContainer);
            // A banner wraps its content, while the dialog layout below spans the full width of
            // this view.
            adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }else {
            //插屏的布局
            rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_yuans_view, null);
            dialogLayout = rootView.findViewById(R.id.dialog_layout);
            mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
            closeView = rootView.findViewById(R.id.close_view);
            closeView2 = rootView.findViewById(R.id.close_view2);
            adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        //注册view
        binderBuilder = new ViewBinder.Builder(rootView).mediaViewId(R.id.fl_mediaViewContainer);
        //添加点击事件
        bindClickListeners();
        registeredViews.add(dialogLayout);
        registeredViews.add(mediaContainer);
        // Centre gravity applies to whichever root was built, placing it in the middle of this
        // view.
        adLayoutParams.gravity = Gravity.CENTER;
        addView(rootView, adLayoutParams);
    }

    @Override
    protected boolean canShow() {
        Size size = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        // These four values are parsed before the try block, so a missing or non-numeric value
        // throws out of canShow instead of reaching the openFail call in the catch.
        int adWidth = Integer.parseInt(adParam.getValue("width"));
        int adHeight = Integer.parseInt(adParam.getValue("height"));
        int adLeft = Integer.parseInt(adParam.getValue("x"));
        int adTop = Integer.parseInt(adParam.getValue("y"));
        // This is the default for the message branch. The plaque branch only raises the height,
        // and the banner branch replaces it with an identical centred copy.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LogUtil.i(logTag, "showAd id="+ adParam.getId());
        try {
            String platformName = adParam.getPlatformName();
            switch(openType) {
                case "plaque":
                    //插屏的布局
                    int padding = DipUtils.dip2px(getContext(), 10);
                    dialogLayout.setPadding(padding, padding, padding, padding);
                    adLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    //设置外面背景模糊
                    setBackgroundColor(Color.parseColor("#80000000"));
                    //快手对话框的大小是根据宽度来的
                    if(TextUtils.equals(adParam.getPlatformName(), "kuaishou")) {
                        ViewGroup.LayoutParams dialogLayoutParams = dialogLayout.getLayoutParams();
                        // Makes the dialog a square as wide as the screen; on a 1080-pixel-wide
                        // display it becomes 1080 by 1080.
                        dialogLayoutParams.width = dialogLayoutParams.height = size.getWidth();
                        dialogLayout.setLayoutParams(dialogLayoutParams);
                    }

                    // For these two platform names the dialog gets a framed background, the
                    // divider line and the first close button; for others the inflated defaults
                    // stay.
                    if(TextUtils.equals(platformName, "headline")
                            || TextUtils.equals(platformName, "GDT")){
                        dialogLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        rootView.findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                        closeView.setVisibility(VISIBLE);
                    }
                    break;
                case "banner":
                    //横幅的布局
                    adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    adLayoutParams.gravity = Gravity.CENTER;
                    break;
                default:
                    //其余情况都走消息的模式
                    openType = "msg";
                    // Handles an ad that starts on screen but runs past the bottom. Example: a
                    // 1080 by 1920 screen with y=1500 and height 600 gives 2100 > 1920, so adWidth
                    // becomes 1920-1500=420 and adLeft becomes (1080-420)/2=330.
                    if(adTop + adHeight > size.getHeight() && adTop <= size.getHeight()){
                        adWidth = size.getHeight() - adTop;
                        adLeft = (size.getWidth() - adWidth) /2;
                    } else if (adTop > size.getHeight()){
                        adParam.openFail("-19", "y值大于屏幕高", "", "");
                        return false;
                    }

                    adLayoutParams.width = adWidth;
                    adLayoutParams.topMargin = adTop;
                    adLayoutParams.leftMargin = adLeft;

                    //快手容器的高度是根据宽度来的
                    if(TextUtils.equals(adParam.getPlatformName(), "kuaishou")) {
                        FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        // Height is 90% of the width, truncated by the cast; a width of 600 gives
                        // 540.
                        rootLayoutParams.height = (int)(adWidth * 0.9);
                        adLayoutParams.height = rootLayoutParams.height;
                        rootView.setLayoutParams(rootLayoutParams);
                    }

                    // Writes the possibly adjusted geometry back into the ad param, so later
                    // readers see the values that were actually applied.
                    adParam.setValue("width", adWidth + "");
                    adParam.setValue("height", adHeight + "");
                    adParam.setValue("x", adLeft + "");
                    adParam.setValue("y", adTop + "");
                    // Message mode gets the same padding and framed background as a plaque but
                    // shows the second close button instead.
                    if(TextUtils.equals(platformName, "headline")
                            || TextUtils.equals(platformName, "GDT")){
                        int padding0 = DipUtils.dip2px(getContext(), 10);
                        dialogLayout.setPadding(padding0, padding0, padding0, padding0);
                        dialogLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        closeView2.setVisibility(VISIBLE);
                    }

                    break;

            }
            setLayoutParams(adLayoutParams);
        } catch (Exception e) {
            // Any exception inside the switch, such as a null view for a layout that lacks it,
            // reports code -19 and keeps the view hidden.
            adParam.openFail("-19", "add view failed", "", "");
            LogUtil.e(logTag, "showAd id="+ adParam.getId() + " error", e);
            return false;
        }
        return true;
    }

    /**
    * @function 添加事件点击
    */
    private void bindClickListeners() {
        // The null checks matter because both close views exist only in the inflated dialog
        // layout.
        if(closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }
        if(closeView2 != null) {
            closeView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                }
            });
        }
        //消费点击事件，防止透传
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void setImageViewParams(Bitmap bmp) {
        // FIT_CENTER keeps the bitmap's aspect ratio inside a container it fills in both
        // directions.
        ImageView mediaView = new ImageView(getContext());
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setImageBitmap(bmp);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mediaContainer.addView(mediaView, lp);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // The media view takes the full width and its own height, centred in the container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mediaContainer.addView(mediaView, lp);
        NativeYuansUtil.setWidth(mediaView);
    }
}
