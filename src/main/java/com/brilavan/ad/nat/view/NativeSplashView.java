/*
 * Shows a full-screen splash ad with the ad's title, description, media and call-to-action button,
 * along with the app's own name, version and icon. initView builds all of it and prepares the
 * ViewBinder builder and a 4-second countdown; attachToContainer starts the countdown, and either
 * its end or a tap on the skip label calls closeAd, which cancels it. canShow only makes the view
 * fill its parent. setImageViewParams reports a failure when no bitmap is given and otherwise
 * shows it, while setMediaViewParams places a media view over a blurred background fetched from
 * the ad's image URL.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class NativeSplashView extends BaseNativeView {

    /**
     * Shows the countdown and closes the ad when tapped; a tick with under 4 whole seconds left
     * makes it visible.
     */
    private TextView skipButton;
    private ViewGroup splashRootView;
    private RatioFrameLayout mediaContainer;
    /**
     * Created in initView, started in attachToContainer and cancelled in closeAd.
     */
    private CountDownTimer skipCountdownTimer;
    /**
     * Ad flag container filled by setGGLogo; setImageViewParams or setMediaViewParams adds it to
     * the media container.
     */
    private LinearLayout logoLayout;

    public NativeSplashView(Context context,NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * The label is loaded from the application info, so it may be a string resource or literal
     * text.
     */
    private void loadAppInfo(){
        // These views are looked up in whichever splash layout initView inflated, so both layouts
        // must contain these ids.
        TextView app_name = splashRootView.findViewById(R.id.app_name);
        TextView app_version = splashRootView.findViewById(R.id.app_version);
        ImageView app_icon = splashRootView.findViewById(R.id.app_icon);

        try {
            PackageManager pm = getContext().getPackageManager();
            // If the lookup throws, the three views keep what the layout gave them.
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(),0);
            app_name.setText(pi.applicationInfo.loadLabel(pm));
            app_version.setText(pi.versionName);
            app_icon.setImageDrawable(pi.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a background image with a blur drawable over it before the media is added, so the media
     * sits above the blurred picture. With a bitmap, the background shows at once; without one,
     * the ad's image URL is fetched and the result is set on the placeholder when it arrives.
     * Nothing is added when the URL is empty.
     */
    private void loadMediaBackground(RatioFrameLayout mediaContainer, Bitmap bitmap){
        if(null != bitmap){
            ImageView imageView = createBackgroundImage(getContext(),bitmap);
            mediaContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView imageview = new ImageView(getContext());
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageview.setImageResource(R.drawable.blur);
            mediaContainer.addView(imageview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageView imageView = createBackgroundImage(getContext(),null);
                mediaContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView imageviewBackground = new ImageView(getContext());
                imageviewBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                imageviewBackground.setImageResource(R.drawable.blur);
                mediaContainer.addView(imageviewBackground, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // On failure or a null bitmap the placeholder stays empty, leaving only the blur
                // drawable.
                loadBitmap(imgUrl,new NewPictureLoader.PictureBitmapListener(){

                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NativeSplashView","load bgimg failed: "+msg);
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if(bitmap == null){
                            LogUtil.i("NativeSplashView","load bgimg failed: bitmap is null");
                            return;
                        }
                        LogUtil.i("NativeSplashView","load bgimg Success");
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }

        LogUtil.i("NativeSplashView","setMediaBG end");
    }

    private void setListener(DYButtonView dyButtonView){
        // Swallow clicks on the splash background
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        skipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The dyButtonView's inner button gets the base class's download listener.
        setDownloadListener(dyButtonView.getButtonView());
    }


    @Override
    protected void initView() {
        int screenOrientation = ConfigVigame.getInstance().getScreenOrientation();
        // Landscape selects the landscape layout, and any other value the portrait one. The
        // media container is given the same orientation below.
        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            splashRootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view_landscape, null);
        } else {
            splashRootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view, null);
        }

        TextView titleview = splashRootView.findViewById(R.id.title_text);
        skipButton = splashRootView.findViewById(R.id.close_view);

        mediaContainer = splashRootView.findViewById(R.id.fl_mediaViewContainer);
        TextView descView = (TextView) splashRootView.findViewById(R.id.desc_text);
        DYButtonView dyButtonView = splashRootView.findViewById(R.id.dialog_dy_btn);
        // The inner button takes the dialog_btn id so the ViewBinder below finds it as the call to
        // action.
        dyButtonView.getButtonView().setId(R.id.dialog_btn);
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // logoLayout is not part of the inflated layout; it can be found by this id only after
        // setImageViewParams or setMediaViewParams adds it to the media container.
        logoLayout.setId(R.id.logo_view);
        binderBuilder = new ViewBinder.Builder(splashRootView)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            mediaContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mediaContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int m = 4000;
        int n = 100;
        // Runs 4000 ms and ticks every 100 ms; nothing happens until attachToContainer starts it.
        skipCountdownTimer = new CountDownTimer(m, n) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, shown plus one; for example 2500 ms left gives 2 and a label
                // of 3 s, and a tick with 4000 ms or more left is skipped by the count < 4 check.
                long second = millisUntilFinished / 1000;
                long count = second;
                if (null != skipButton && count < 4) {
                    skipButton.setVisibility(VISIBLE);
                    skipButton.setText("跳过" + (count + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                closeAd();
            }

        };

        // The dialog layout fills the splash with a white background and no padding or margins;
        // the cast requires FrameLayout layout params.
        View dialogLayout = splashRootView.findViewById(R.id.dialog_layout);
        dialogLayout.setBackgroundColor(Color.WHITE);
        dialogLayout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams la = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        la.setMargins(0, 0, 0, 0);
        dialogLayout.setLayoutParams(la);

        registeredViews.add(dialogLayout);

        // Without ad data the method returns here, before the texts, listeners and root view are
        // added.
        if (adData == null) {
            return;
        }

        if (dyButtonView != null){
            dyButtonView.setButtonColor(Color.parseColor("#0099FF"));
            dyButtonView.setRipplesColor(Color.parseColor("#800099FF"));
        }

        // Each text falls back to a fixed default when the ad's value is empty; the description's
        // default is empty.
        String desc = "";
        if(!TextUtils.isEmpty(adData.getDesc())){
            desc = adData.getDesc();
        }
        String title = "猜你喜欢";
        if(!TextUtils.isEmpty(adData.getTitle())){
            title = adData.getTitle();
        }
        String button = "点击查看";
        if(!TextUtils.isEmpty(adData.getButtonText())){
            button = adData.getButtonText();
        }
        if(titleview != null){
            if(!TextUtils.isEmpty(title)){
                titleview.setText(title);
            }
        }

        // The title always ends up non-empty, so an empty description takes the title and the
        // description view is always shown.
        if("".equals(desc) && !"".equals(title)){
            desc = title;
        }

        if(!"".equals(desc)) {
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }

        registeredViews.add(mediaContainer);
        registeredViews.add(dyButtonView);
        dyButtonView.getButtonView().setText(button);
        loadAppInfo();
        setListener(dyButtonView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(splashRootView, lp);
    }

    @Override
    protected boolean canShow() {
        // Fills the parent and always returns true.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
        return true;
    }

    @Override
    public void closeAd() {
        // Cancelling first keeps onFinish from calling closeAd again once the ad is closed.
        if (null != skipCountdownTimer) {
            skipCountdownTimer.cancel();
        }
        super.closeAd();
    }

    @Override
    protected void attachToContainer(ADContainer adContainer, String tag) {
        // The countdown starts only after the base class has attached the view, so its 4 seconds
        // count from attachment.
        super.attachToContainer(adContainer, tag);
        if (null != skipCountdownTimer) {
            skipCountdownTimer.start();
        }
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap){
        // A null bitmap is reported as an open failure with code -13 for ads with an id, or as a
        // splash load-fail event for id -1, and the base-class resourcesReady flag is cleared.
        if(bitmap == null){
            LogUtil.i("NativeSplashView","load img failed: bitmap is null");
            if(adParam.getId() != -1){
                adParam.openFail("-13","");
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"),ADParam.EVENTStatus.LOADFAIL,adParam.getCode());
            }
            resourcesReady = false;
            return;
        }

        // Images under 150 px on either side keep their pixel size centered in the container;
        // larger ones fill it with FIT_CENTER.
        int iconTag = 150;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Small images keep their own size
        if(width < iconTag || height < iconTag){
            layoutParams.width = width;
            layoutParams.height = height;
        }
        // Only landscape bitmaps set the ratio: 1280x720 fills the container with a ratio of about
        // 1.78, 120x80 stays 120x80 with a ratio of 1.5, and 720x1280 leaves the ratio unchanged.
        if(width > height){
            mediaContainer.setRatio(1f*width/height);
        }

        mediaContainer.addView(imageView, layoutParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The ad flag is added after the image, so it is drawn over the image's bottom-right
        // corner.
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }

    @Override
    protected void setMediaViewParams(View view){
        // A media view always gets a 16:10 ratio and a background fetched from the image URL,
        // since loadMediaBackground receives no bitmap here.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        float ratio = 16f/10f;
        mediaContainer.setRatio(ratio);
        LogUtil.i("NativeSplashView", "createView has mediaView, ratio="+ratio);
        loadMediaBackground(mediaContainer,null);
        mediaContainer.addView(view, layoutParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaContainer.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);
    }

    @Override
    protected String getContainerTag() {
        return "natSplash";
    }
}
