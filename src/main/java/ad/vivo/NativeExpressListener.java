/*
 * Receives the callbacks of one express ad request and routes each to the param it was made for,
 * or, when that param's id is -1, to splash tracking events instead. A ready view is wrapped in
 * native ad data whose video events are forwarded. That view is then stored in the agent's map
 * under the param id, or, for a splash with id -1, kept as the agent's splash view and shown at
 * once. Closes go to the SDK manager, or to the agent's closeSplash for splash ads.
 */
package ad.vivo;

import android.text.TextUtils;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.LogUtil;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

class NativeExpressListener implements UnifiedVivoNativeExpressAdListener {
    /**
     * Agent whose view map, splash view and splash methods this listener updates.
     */
    final VivoNativeAdAgent agent;
    /**
     * Request this listener reports to; an id of -1 marks a splash request that has no status and
     * is followed only through splashTrack events.
     */
    final ADParam param;

    NativeExpressListener(VivoNativeAdAgent agent, ADParam param) {
        this.agent = agent;
        this.param = param;
    }

    public void onAdClick(VivoNativeExpressView view) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native ad onClick");
        // A param with an id reports through its own methods; id -1 only sends a splash event,
        // here and in the other callbacks.
        if (this.param.getId() != -1) {
            this.param.onClicked();
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.CLICKED, this.param.getCode());
        }

    }

    public void onAdClose(VivoNativeExpressView view) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native onAdClose");
        // Non-splash ads are closed through the SDK manager by position name; splash ads go to the
        // agent, which removes the splash container and sets the param's closed status.
        if (!TextUtils.equals(this.param.getValue("strategyType"), "splash")) {
            SDKManager.getInstance().closeYuansAD(this.param.getPositionName());
        } else {
            this.agent.closeSplash(this.param);
        }

        // A plaque open counts as successful only when the ad closes, since onAdShow leaves plaque
        // out.
        if (TextUtils.equals(this.param.getOpenType(), "plaque")) {
            this.param.openSuccess();
        }

        this.param.setStatusClosed();
    }

    public void onAdFailed(VivoAdError adError) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native ad load onNoAD: code=" + adError.getCode() + " -- msg=" + adError.getMsg());
        // With an id, the failure is reported as -20 with the SDK's error code and message; id -1
        // tracks a data-load failure and then a load failure, in that order.
        if (this.param.getId() != -1) {
            this.param.setStatusLoadFail("-20", "", adError.getCode() + "", adError.getMsg());
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATAFAIL, this.param.getCode());
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADFAIL, this.param.getCode());
        }

    }

    public void onAdReady(final VivoNativeExpressView view) {
        // A null view is reported as a -5 load failure and nothing is stored.
        if (view == null) {
            this.param.setStatusLoadFail("-5", "vivoNativeExpressView is null", "", "");
        } else {
            // Wraps the view in native ad data with render type model and the view itself as the
            // media view.
            final NativeAdData adData = new NativeAdData(SDKManager.getInstance().getApplication(), this.param);
            adData.setRenderType("model");
            adData.setMediaView(view);
            // Each video event uses whatever media listener the data holds when the event fires,
            // so one set after loading still receives it; with none set the event is only logged.
            view.setMediaListener(new MediaListener() {
                public void onVideoCached() {
                    LogUtil.e("ad-vv", "VivoNativeMAgent native video onVideoCached");
                }

                public void onVideoCompletion() {
                    LogUtil.e("ad-vv", "VivoNativeMAgent native video complete");
                    if (adData.getMediaListener() != null) {
                        adData.getMediaListener().onVideoAdComplete();
                    }

                }

                public void onVideoError(VivoAdError error) {
                    LogUtil.e("ad-vv", "VivoNativeMAgent native video error,errorCode=" + error.getCode() + ",errorMsg=" + error.getMsg());
                    if (adData.getMediaListener() != null) {
                        adData.getMediaListener().onVideoError(error.getCode(), error.getMsg());
                    }

                }

                public void onVideoPause() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent native video pause");
                    if (adData.getMediaListener() != null) {
                        adData.getMediaListener().onVideoAdPaused();
                    }

                }

                public void onVideoPlay() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent native video play");
                    if (adData.getMediaListener() != null) {
                        adData.getMediaListener().onVideoAdContinuePlay();
                    }

                }

                public void onVideoStart() {
                    LogUtil.i("ad-vv", "VivoNativeMAgent native video start");
                    if (adData.getMediaListener() != null) {
                        // A start is forwarded as a load followed by a start of play.
                        adData.getMediaListener().onVideoLoad();
                        adData.getMediaListener().onVideoAdStartPlay();
                    }

                }
            });
            // Closing the native data later destroys this view through CloseListener, and
            // registering its views starts the agent's layout handling for it.
            this.param.setmNativeDataColseListener(new CloseListener(this));
            adData.setRegisterViewListener(new ExpressViewRegisterListener(this, view));
            // Non-splash ads are stored by id and handed over as native data; splash ads with an
            // id are stored and only marked loaded, to be shown later by showSplash with that id.
            if (!TextUtils.equals(this.param.getValue("strategyType"), "splash")) {
                LogUtil.e("ad-vv", "VivoNativeMAgent setNativeDataLoadSuccess id = " + this.param.getId());
                this.agent.expressViews.put(this.param.getId(), view);
                this.param.setNativeDataLoadSuccess(adData);
            } else {
                LogUtil.e("ad-vv", "VivoNativeMAgent setStatusLoadSuccess id = " + this.param.getId());
                if (this.param.getId() != -1) {
                    this.agent.expressViews.put(this.param.getId(), view);
                    this.param.setStatusLoadSuccess();
                } else {
                    // A splash with id -1 has no map entry; it is kept as the agent's splash view
                    // and shown at once, attached through the SDK manager because no container is
                    // passed.
                    this.agent.splashExpressView = view;
                    ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADDATA, this.param.getCode());
                    this.agent.showSplash(this.param, null);
                }
            }
        }

    }

    public void onAdShow(VivoNativeExpressView view) {
        LogUtil.d("ad-vv", "VivoNativeMAgent native onAdShow");
        if (this.param.getId() != -1) {
            this.param.onADShow();
        } else {
            ADParam.splashTrack("vivo", ADParam.EVENTStatus.SELFSHOW, this.param.getCode());
        }

        // Open success is reported on show for every open type except plaque, which reports in
        // onAdClose, and splash, whose closeSplash reports it for params with an id.
        if (!TextUtils.equals(this.param.getOpenType(), "plaque") && !TextUtils.equals(this.param.getOpenType(), "splash")) {
            this.param.openSuccess();
        }

    }
}
