/*
 * Holds what a platform adapter fills in for one native ad: texts, picture URLs, decoded bitmaps,
 * an optional media view and its render type. It builds on NativeData, which keeps the ADParam and
 * the register and download listeners. Once the ad is closed, destory clears the bitmaps, the view
 * and every listener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * Native ad data as the platform adapter fills it: texts, pictures or a media view.
 */
public class NativeAdData extends NativeData {
    private String title;
    private String desc;
    private String buttonText;
    private String iconUrl;
    /**
     * Picture URLs kept as strings; nothing in this class downloads them.
     */
    private List<String> imageList;
    private String adSource;
    private Bitmap adLogo;
    private Bitmap bigBitmap;
    /**
     * A view made by the platform; null until an adapter sets one.
     */
    private View mediaView;
    private String renderType;
    /**
     * Only stored here; no code in this class calls it.
     */
    private MediaListener mediaListener;

    /**
     * The game's listener for the ad's video.
     */
    public interface MediaListener {
        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();

        /**
         * The code and message are whatever the platform reports for the failure.
         */
        void onVideoError(int code, String message);
    }

    /**
     * The context is the application's, as platform adapters pass it; nothing here keeps it.
     */
    public NativeAdData(Context context, ADParam adParam) {
        super(adParam);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Drops the pictures, the media view and the listeners once the ad is closed.
     */
    public void destory() {
        // The texts, icon URL and image list stay set; only the bitmaps, the view and the
        // listeners are dropped.
        adLogo = null;
        bigBitmap = null;
        mediaView = null;
        mediaListener = null;
        // Goes through the inherited setters because these listener fields are private to
        // NativeData.
        setDownloadListener(null);
        setRegisterViewListener(null);
    }
}
