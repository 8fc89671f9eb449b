/*
 * Base for native ad views that fill themselves from an ad's media view or a downloaded image,
 * then register clickable views and attach to a container. showAd in the parent class calls
 * setAdResources, which picks one of three paths: an existing media view, an already loaded big
 * bitmap, or an asynchronous image download. Each path ends in registerViews followed by
 * attachToContainer, either right away or inside the download callback. On the splash path, marked
 * by an ADParam id of -1, failures and shows go to splashTrack instead of the per-ad callbacks.
 * Subclasses supply the layout through setImageViewParams, setMediaViewParams and getContainerTag.
 */
package com.brilavan.ad.nat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

public abstract class BaseNativeView extends IBaseNativeView {
    public BaseNativeView(@NonNull Context context, NativeAdData data) {
        this(context, null, data);
    }

    public BaseNativeView(@NonNull Context context, @Nullable AttributeSet attrs, NativeAdData data) {
        this(context, attrs, 0, data);
    }

    public BaseNativeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, NativeAdData data) {
        super(context, attrs, defStyleAttr, data);
    }

    /**
     * Mirrors the ad's download state on the button text, so a percent of 40 shows as the progress
     * label followed by 40%. On failure the ad's own button text comes back, but only when it is
     * not empty; otherwise the last text stays.
     */
    protected void setDownloadListener(final Button downloadButton) {
        adData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadFinished() {
                if (downloadButton != null) {
                    downloadButton.setText("点击安装");
                }
            }

            @Override
            public void downloadFailed(int code, String message) {
                if (downloadButton != null && !TextUtils.isEmpty(adData.getButtonText())) {
                    downloadButton.setText(adData.getButtonText());
                }
            }

            @Override
            public void downloadActive(int percent) {
                if (downloadButton != null) {
                    downloadButton.setText("下载" + percent + "%");
                }
            }

            @Override
            public void appInstalled() {
                if (downloadButton != null) {
                    downloadButton.setText("点击打开");
                }
            }
        });
    }

    /**
     * Picks the first non-empty entry in the image list and falls back to the icon URL when there
     * is none. The icon URL may itself be null or empty, and callers check that. A null adData
     * gives null.
     */
    protected String getImageUrl() {
        if (adData != null) {
            List<String> imageUrls = adData.getImageList();
            if (imageUrls != null && imageUrls.size() > 0) {
                for (String imageUrl : imageUrls) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        return imageUrl;
                    }
                }
            }
            return adData.getIconUrl();
        }
        return null;
    }

    // Tries both the newer and the older registerView signature.
    protected void registerViews(ViewBinder viewBinder) {
        // The two calls are independent: an exception in the first is logged and the second still
        // runs, so both can succeed. The cast to FrameLayout.LayoutParams in the first and to
        // ViewGroup in the second throw inside their try blocks when the types differ.
        try {
            adData.registerView(viewBinder, registeredViews, (FrameLayout.LayoutParams) viewBinder.getLoayView().getLayoutParams());
        } catch (Exception e) {
            LogUtil.e("ad-manager", "registerView() -- new registerView error", e);
        }
        try {
            adData.registerView((ViewGroup) viewBinder.getLoayView(), registeredViews, viewBinder.getLoayView().getLayoutParams());
        } catch (Exception e) {
            LogUtil.e("ad-manager", "registerView() -- old registerView error", e);
        }
    }

    /**
     * Appends to the given row, in this order, an optional source label and then the ad logo, so
     * the label sits before the logo. Nothing is added when adData is null.
     */
    protected void setGGLogo(LinearLayout layoutBanner) {
        if (adData != null) {
            if (!TextUtils.isEmpty(adData.getAdSource())) {
                TextView textSource = new TextView(getContext());
                textSource.setId(R.id.tv_source);
                textSource.setBackgroundColor(Color.parseColor("#80000000"));
                textSource.setText(adData.getAdSource());
                textSource.setPadding(DipUtils.dip2px(getContext(), 5.0f), 0, DipUtils.dip2px(getContext(), 5.0f), 0);
                textSource.setGravity(Gravity.CENTER);
                textSource.setTextColor(Color.WHITE);
                textSource.setTextSize(10.0f);
                textSource.setText(adData.getAdSource());
                layoutBanner.addView(textSource, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Height is fixed at 15dp; only the width depends on the logo bitmap.
            int logoHeight = DipUtils.dip2px(getContext(), 15.0f);
            int logoWidth;
            ImageView ggLogo = new ImageView(getContext());
            if (adData.getAdLogo() != null) {
                // The logo keeps its aspect ratio, so a 100x40 logo gives 2.5 × logoHeight.
                logoWidth = adData.getAdLogo().getWidth() * logoHeight / adData.getAdLogo().getHeight();
                ggLogo.setImageBitmap(adData.getAdLogo());
            } else {
                // Without a bitmap logo the bundled drawable is used at a fixed 30dp by 15dp.
                logoWidth = DipUtils.dip2px(getContext(), 30.0f);
                ggLogo.setImageResource(R.drawable.bg_guanggao_vigame);
            }
            ggLogo.setId(R.id.img_logo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(logoWidth, DipUtils.dip2px(getContext(), 15.0f));
            params.leftMargin = DipUtils.dip2px(getContext(), 10.0f);
            layoutBanner.addView(ggLogo, params);
        }
    }

    /**
     * The bgImage tag lets the view be found later with findViewWithTag. A null bitmap gives a
     * translucent black fill instead of an image.
     */
    protected ImageView createBackgroundImage(Context context, Bitmap bitmap) {
        ImageView imgBg = new ImageView(context);
        imgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgBg.setTag("bgImage");
        if (bitmap != null) {
            imgBg.setImageBitmap(bitmap);
        } else {
            imgBg.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return imgBg;
    }

    /**
     * Sets resourcesReady only on a path that has content. The download path returns early and
     * finishes registration and attachment in its callback, so the shared tail never runs twice
     * for one call.
     */
    @Override
    protected void setAdResources(final ADContainer container) {
        View mediaView = adData.getMediaView();
        if (mediaView != null) {
            // A View can have only one parent, so a media view still inside an earlier layout is
            // detached before setMediaViewParams places it again.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            resourcesReady = true;
            setMediaViewParams(mediaView);
        } else {
            final String imageUrl = getImageUrl();
            if (adData.getBigBitmap() == null) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    loadBitmap(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadFail(String url, String err) {
                            // Download failures are reported with code -13; on the splash path (id
                            // -1) they become a LOADFAIL splash event instead.
                            if (adParam.getId() != -1) {
                                adParam.openFail("-13", err, "", "");
                            } else {
                                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                            }
                        }

                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {
                            if (bitmap == null) {
                                // A successful load with a null bitmap is still treated as failure
                                // -13, even on the splash path.
                                adParam.openFail("-13", "image url is null", "", "");
                                return;
                            }
                            // Caching the bitmap on adData means a later setAdResources call for
                            // the same data takes the synchronous branch.
                            adData.setBigBitmap(bitmap);
                            resourcesReady = true;
                            setImageViewParams(bitmap);
                            if (binderBuilder != null) {
                                registerViews(binderBuilder.build());
                            }
                            attachToContainer(container, getContainerTag());
                        }
                    });
                    return;
                }
                // With no usable image URL the ad fails with -12, or a LOADFAIL splash event when
                // id is -1.
                if (adParam.getId() != -1) {
                    adParam.openFail("-12", "image url is null", "", "");
                } else {
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                }
                return;
            }
            resourcesReady = true;
            setImageViewParams(adData.getBigBitmap());
        }
        if (resourcesReady) {
            if (binderBuilder != null) {
                registerViews(binderBuilder.build());
            }
            attachToContainer(container, getContainerTag());
        }
    }

    /**
     * Kept as a separate method so a subclass can change how the image is fetched without touching
     * setAdResources.
     */
    protected void loadBitmap(String imageUrl, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), imageUrl, listener);
    }

    /**
     * Show events are sent before the view is added, so they are reported even if the add below
     * throws. A null container sends the view to the SDKManager instance instead.
     */
    protected void attachToContainer(ADContainer container, String key) {
        if (adParam != null) {
            adParam.onSelfShow();
            adParam.setStatusOpening();
            if (adParam.getId() != -1) {
                adParam.onADShow();
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
            }
        }
        try {
            if (container != null) {
                container.addADView(BaseNativeView.this, key);
            } else {
                SDKManager.getInstance().addADView(BaseNativeView.this, key);
            }
        } catch (Exception e) {
            LogUtil.e("ad-manager", "addAdView() -- add View error", e);
        }
    }

    /**
     * Reads xdelay and uses 1000 for any negative value: -1 gives 1000, 0 gives 0, 500 gives 500.
     */
    protected int getDelayTime(ADParam adParam) {
        int delayTime = adParam.getIntValue("xdelay");
        return delayTime < 0 ? 1000 : delayTime;
    }
}
