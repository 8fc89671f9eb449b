/*
 * Shows a banner ad whose height comes from the ad's substyle and whose width is six times that,
 * with a background drawable and a close button. initView inflates the layout, loads the
 * background with Glide, wires the close button and prepares the ViewBinder builder; canShow sizes
 * this view, the background and the close button, and may widen the shared "banner" layout from
 * SDKManager. The earlier width of that layout is kept in savedBannerWidth, and closeAd puts it
 * back before the base class closes the ad.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brilavan.R;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;

public class NativeGifBannerView extends BaseNativeView {

    private View rootView;
    private RatioFrameLayout bannerContainer;
    private ImageView closeButton;
    private ImageView bannerBackground;
    /**
     * Width of the shared banner layout before canShow widened it; 0 means it was never widened,
     * and closeAd then leaves the layout alone.
     */
    private int savedBannerWidth;

    public NativeGifBannerView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);
        addView(rootView);
        bannerContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        closeButton = rootView.findViewById(R.id.close_view);
        LinearLayout adTagLayout = rootView.findViewById(R.id.logo_view);
        bannerBackground = rootView.findViewById(R.id.banner_bg);
        binderBuilder = new ViewBinder.Builder(rootView)
        .mediaViewId(R.id.fl_mediaViewContainer)
        .adFlagViewId(R.id.logo_view);
        // The media container gets a 1.6 ratio and landscape orientation whatever the app's
        // orientation is.
        bannerContainer.setRatio(1.6f);
        bannerContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Glide.with(getContext())
                .load(R.drawable.native_msg_gif_bg)
                .into(bannerBackground);
        setGGLogo(adTagLayout);
        registeredViews.add(rootView);
        registeredViews.add(bannerContainer);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }


    @Override
    protected boolean canShow(){
        // Substyles 7 and 8 pick taller banners; any other value keeps the 50 dp default and the
        // close button height from the inflated layout.
        int type = adParam.getSubstyle();
        int height = DipUtils.dip2px(getContext(), 50);
        ViewGroup.LayoutParams lp = closeButton.getLayoutParams();
        switch (type) {

            case 7:
            height = DipUtils.dip2px(getContext(), 80);
            // A quarter of 80 dp and a fifth of 100 dp are both 20 dp, so the two substyles give
            // the close button about the same height.
            lp.height = height/4;
            closeButton.setLayoutParams(lp);
            break;

            case 8:
            height = DipUtils.dip2px(getContext(), 100);
            lp.height = height/5;
            closeButton.setLayoutParams(lp);
            break;
        }

        // For example, 50 dp tall gives 300 dp wide by default, and substyle 8 gives 100 dp by 600
        // dp.
        int width = height * 6;
        FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(width, height);
        lpp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lpp);



        ViewGroup.LayoutParams lp1 = bannerBackground.getLayoutParams();
        lp1.width = width;
        lp1.height = height;
        bannerBackground.setLayoutParams(lp1);

        // Widen the banner container if needed and remember its width for closeAd
        ViewGroup layout = SDKManager.getInstance().getLayout("banner");
        if (null != layout) {
            ViewGroup.LayoutParams lp2 = layout.getLayoutParams();
            int currentWidth = lp2.width;
            // The layout is only ever widened, never narrowed. MATCH_PARENT and WRAP_CONTENT are
            // negative, so they are always exceeded, and closeAd gives them back too.
            if (width > currentWidth) {
                savedBannerWidth = currentWidth;
                lp2.width = width;
                layout.setLayoutParams(lp2);
            }
        }
        return true;
    }

    @Override
    public void closeAd() {
        ViewGroup layout = SDKManager.getInstance().getLayout("banner");
        if (null != layout) {
            // A saved width of 0 cannot be told apart from never having widened, so it is not
            // restored.
            if(savedBannerWidth != 0) {
                ViewGroup.LayoutParams lp = layout.getLayoutParams();
                lp.width = savedBannerWidth;
                layout.setLayoutParams(lp);
            }
        }
        // The width is restored before the base class's close logic runs.
        super.closeAd();
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap){
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);


        // The image takes the banner's full height and only its own width, while a media view
        // fills the whole container.
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerContainer.addView(imageView, mediaParams);
    }

    @Override
    protected void setMediaViewParams(View view){
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerContainer.addView(view, mediaParams);
    }

    @Override
    protected String getContainerTag() {
        return "banner";
    }
}
