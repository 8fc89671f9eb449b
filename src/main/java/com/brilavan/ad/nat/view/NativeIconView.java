/*
 * Shows a small floating icon ad at the position and size given by the ad parameters "x", "y",
 * "width" and "height". initView creates the root layout and media container and prepares the
 * ViewBinder builder; canShow, which needs those views, adds the media container, ad flag, a
 * bordered overlay and a close button to the root, then places this view by margins on a white
 * background. setImageViewParams and setMediaViewParams add the media to the media container.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;

import pl.droidsonroids.gif.GifImageView;

public class NativeIconView extends BaseNativeView {

    /**
     * Root handed to the ViewBinder and added to registeredViews; canShow adds every other child
     * to it.
     */
    private FrameLayout iconRootLayout;
    private RatioFrameLayout iconMediaContainer;
    private LinearLayout logoLayout;

    public NativeIconView(@NonNull Context context, @NonNull NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initView() {
        iconRootLayout = new FrameLayout(getContext());
        iconMediaContainer = new RatioFrameLayout(getContext());
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconRootLayout.setId(R.id.dialog_layout);
        iconMediaContainer.setId(R.id.fl_mediaViewContainer);
        logoLayout.setId(R.id.logo_view);


        addView(iconRootLayout);
        registeredViews.add(iconRootLayout);
        binderBuilder = new ViewBinder.Builder(iconRootLayout)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
    }

    @Override
    protected boolean canShow(){
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, and
        // canShow does not catch it.
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int width = Integer.parseInt(adParam.getValue("width"));
        int height = Integer.parseInt(adParam.getValue("height"));
        // The 2 dp value serves as the close button's margin, and closeSize makes the button a 15
        // dp square.
        int padding = DipUtils.dip2px(getContext(), 2);
        int closeSize = DipUtils.dip2px(getContext(), 15);


        int h = width * 6 / 5;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, h);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(padding, padding, padding, padding);
        iconRootLayout.addView(iconMediaContainer);


        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        iconRootLayout.addView(logoLayout, logoParams);
        setGGLogo(logoLayout);

        // Added after the media and the ad flag, this full-size view is drawn over both and
        // carries the border drawable as its background.
        GifImageView gifImageView = new GifImageView(getContext());
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setBackgroundResource(R.drawable.native_msg_gif_border);
        ViewGroup.LayoutParams gifParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconRootLayout.addView(gifImageView, gifParams);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeParams.setMargins(padding, padding, padding, padding);
        // Added last, the close button is the topmost child, so taps in its corner reach it before
        // the overlay.
        iconRootLayout.addView(imageView, closeParams);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });


        // This view takes the configured size, with x and y as left and top margins in pixels;
        // x=20 and y=300 put its top-left corner 20 px from the left and 300 px from the top.
        FrameLayout.LayoutParams lp1222 = new FrameLayout.LayoutParams(width, height);
        lp1222.topMargin = y;
        lp1222.leftMargin = x;
        setLayoutParams(lp1222);

        setBackgroundColor(Color.WHITE);

        return true;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap){
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Bitmap and media view both fill the media container.
        iconMediaContainer.addView(imageView, mediaParams);
    }

    @Override
    protected void setMediaViewParams(View view){
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        iconMediaContainer.addView(view, mediaParams);
    }

    @Override
    protected String getContainerTag() {
        return "icon";
    }
}
