/*
 * Holds the state and lifecycle shared by native ad views: ad data, its ADParam, views registered
 * for clicks, an optional view-binder builder and a close listener. The constructor builds the
 * layout only when the data carries an ADParam. showAd refuses views that already have a parent
 * and otherwise hands off to setAdResources, which subclasses implement. closeAd detaches the
 * view, reports the close, then releases every reference, so the view is not meant to be shown
 * again afterwards.
 */
package com.brilavan.ad.nat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class IBaseNativeView extends FrameLayout implements IBaseView {
    protected boolean resourcesReady;
    protected OnCloseListener closeListener;
    protected NativeAdData adData;
    /**
     * Filled by subclasses and passed to registerView; cleared in closeAd when the view is
     * detached.
     */
    protected List<View> registeredViews = new ArrayList<>();
    protected ADParam adParam;
    protected ViewBinder.Builder binderBuilder;
    protected Bitmap bitmap;

    protected abstract boolean canShow();

    protected abstract String getContainerTag();

    protected abstract void initView();

    protected abstract void setAdResources(ADContainer container);

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setMediaViewParams(View view);

    public IBaseNativeView(@NonNull Context context, NativeAdData data) {
        this(context, null, data);
    }

    public IBaseNativeView(@NonNull Context context, @Nullable AttributeSet attrs, NativeAdData data) {
        this(context, attrs, 0, data);
    }

    /**
     * initView runs from this constructor, before any subclass field initializers have run, so it
     * must not depend on subclass fields set there. When data or its ADParam is null, initView is
     * skipped and adParam stays null.
     */
    public IBaseNativeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, NativeAdData data) {
        super(context, attrs, defStyleAttr);
        this.adData = data;
        if (data != null && data.getADParam() != null) {
            adData = data;
            this.adParam = adData.getADParam();
            initView();
        }
    }

    @Override
    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onClick() {
    }

    /**
     * Each of the three stages (detach, callbacks, release) has its own try block, so an error in
     * one is logged and the later stages still run.
     */
    @Override
    public void closeAd() {
        try {
            removeAllViews();
            UIConmentUtil.removeView(IBaseNativeView.this);
            registeredViews.clear();
        } catch (Exception e) {
            LogUtil.e("ad-manager", "closeAd() -- removeView error", e);
        }
        try {
            if (closeListener != null) {
                closeListener.onClose();
            }
            if (adParam != null) {
                // A regular ad reports openSuccess on close; the splash path (id -1) sends
                // LOADSUCC, SHOW and CLOSE events in that order.
                if (adParam.getId() != -1) {
                    adParam.openSuccess();
                } else {
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
                }
                adParam.setNativeDataClosedStatus();
            }
        } catch (Exception e) {
            LogUtil.e("ad-manager", "closeAd() -- close callback error", e);
        }
        try {
            // The bitmap reference is dropped without calling recycle.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = null;
            }
            if (adData != null) {
                adData.destory();
                adData = null;
            }
            closeListener = null;
            binderBuilder = null;
            adParam = null;
        } catch (Exception e) {
            LogUtil.e("ad-manager", "closeAd() -- clean error", e);
        }
    }

    @Override
    public void showAd(ADContainer adContainer) {
        // A view that already has a parent fails with -10 instead of being attached a second time;
        // canShow lets subclasses veto the show without reporting anything.
        if (getParent() != null) {
            LogUtil.e("IBaseNativeView", "不知道从哪里来的parent：" + this);
            adParam.openFail("-10", "Please check that the view has a parent view", "", "");
        } else if (canShow()) {
            setAdResources(adContainer);
        }
    }
}
