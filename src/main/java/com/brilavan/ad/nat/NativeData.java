package com.brilavan.ad.nat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * The data of one native ad, as a platform hands it over for its param.
 */
public class NativeData {
    private final ADParam adParam;
    private RegisterViewListener registerViewListener;
    private DownloadListener downloadListener;

    /**
     * Set by the platform: runs when a view registers the ad's views.
     */
    public interface RegisterViewListener {
        void registerAd(ViewBinder binder, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    /**
     * Set by the view that shows the ad; the platform reports its app download to it.
     */
    public interface DownloadListener {
        void downloadActive(int percent);

        void downloadFailed(int code, String message);

        void downloadFinished();

        void appInstalled();
    }

    public NativeData(ADParam adParam) {
        this.adParam = adParam;
    }

    public ADParam getADParam() {
        return adParam;
    }

    public void setRegisterViewListener(RegisterViewListener registerViewListener) {
        this.registerViewListener = registerViewListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void registerView(ViewBinder binder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (registerViewListener != null) {
            registerViewListener.registerAd(binder, clickViews, layoutParams);
        }
    }

    /**
     * The older form, overridden by platform adapters written against it. Views call both forms,
     * so this one does nothing here and an ad registers once.
     */
    public void registerView(ViewGroup layout, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
    }
}
