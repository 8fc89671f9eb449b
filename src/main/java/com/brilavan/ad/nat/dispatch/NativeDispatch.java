/*
 * Routes a native ad to a view chosen by its type, shows it in a container, and tracks ad data and
 * shown views in two SparseArrays keyed by ad id. dispatchNativeAd fetches the data from
 * SDKManager and picks a view; for "msg" it defers to createView, which also looks at the open
 * type and substyle. showNativeView then stores the view, calls showAd, and sets a close listener
 * that drops both map entries for that id. The close and event methods later find the view by the
 * same id. Ids below zero are never stored or looked up, and the splash view is kept in its own
 * field instead.
 */
package com.brilavan.ad.nat.dispatch;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.IBaseView;
import com.brilavan.ad.nat.base.OnCloseListener;
import com.brilavan.ad.nat.view.MixNativeBannerView;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeGifBannerView;
import com.brilavan.ad.nat.view.NativeIconView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NewNativeMsgView;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.brilavan.ad.nat.view.NewYearBannerView;
import com.brilavan.ad.nat.view.NewYearPlaqueView;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

public class NativeDispatch {
    private String tag = NativeDispatch.class.getSimpleName();

    /*保存所有广告数据*/
    private SparseArray<NativeData> nativeDataMap = new SparseArray<NativeData>();
    /*保存所有广告显示的view*/
    private SparseArray<IBaseView> baseViewMap = new SparseArray<IBaseView>();
    /*开屏广告的View*/
    private NativeSplashView splashView;

    /**
     * Chooses by open type first, then by substyle. For example, banner with substyle 5 gives
     * NewYearBannerView, 6 to 8 give NativeGifBannerView, and any other value (including 9 to 11)
     * gives MixNativeBannerView. Plaque with 16, 17 or 18 gives NewYearPlaqueView. An unknown open
     * type returns null, which dispatchNativeAd reports as an open failure.
     */
    private IBaseView createView(Context context, ADParam adParam, NativeAdData nativeAdData) {
        // 广告类型
        String type = adParam.getOpenType();

        // 广告子类型
        int subStyle = adParam.getSubstyle();

        /**
         * 根据广告类型显示对应View
         */
        IBaseView baseNativeView;
        switch (type) {
            case "icon":
                baseNativeView = new NativeIconView(context, nativeAdData);
                break;
            case "msg":
                baseNativeView = new NewNativeMsgView(context, nativeAdData);
                break;
            case "banner":
                if (subStyle == 5) {
                    baseNativeView = new NewYearBannerView(context, nativeAdData);
                } else if (subStyle > 5 && subStyle < 9) {
                    baseNativeView = new NativeGifBannerView(context, nativeAdData);
                } else {
                    baseNativeView = new MixNativeBannerView(context, nativeAdData);
                }
                break;
            case "plaque":
                if (subStyle == 16 || subStyle == 17 || subStyle == 18) {
                    baseNativeView = new NewYearPlaqueView(context, nativeAdData);
                } else {
                    baseNativeView = new NewNativePlaqueView(context, nativeAdData);
                }
                break;
            default:
                baseNativeView = null;
        }
        return baseNativeView;
    }

    /**
     * 显示原生广告View
     *
     * @param adParam       广告参数
     * @param container     广告容器
     * @param baseNativeView 要显示的View
     */
    private void showNativeView(final ADParam adParam, ADContainer container, final IBaseView baseNativeView) {
        // On close the entries for this id are removed so later lookups return null. An id of -1
        // marks the splash path, which only clears splashView.
        baseNativeView.setOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                /*当广告关闭时，移除数据及view*/
                if (adParam.getId() != -1) {
                    removeBaseNativeView(adParam.getId());
                    removeNativeData(adParam.getId());
                } else {
                    splashView = null;
                }
            }
        });
        // The view is stored so that closeNativeAdById, closeNativeAD and eventCallBack can reach
        // it; negative ids are skipped by putBaseNativeView.
        putBaseNativeView(adParam.getId(), baseNativeView);
        if (container != null) {
            baseNativeView.showAd(container);
        } else {
            // With no container passed in, the container registered in SDKManager for this param
            // is used.
            baseNativeView.showAd(SDKManager.getInstance().getADContainer(adParam));
        }
    }

    /**
     * 关闭嵌入式广告
     *
     * @return 始终为false
     */
    public boolean closeEmbeddedAd(ADParam adParam) {
        // Incoming values are merged into the param SDKManager already holds. Nothing is closed
        // when SDKManager knows no param for this id.
        ADParam storedParam = SDKManager.getInstance().getAdParam(adParam.getId());
        if (storedParam != null) {
            storedParam.update(adParam);
            IBaseView baseNativeView = baseViewMap.get(adParam.getId());
            if (baseNativeView != null) {
                baseNativeView.closeAd();
            }
        }
        return false;
    }

    /**
     * 关闭原生广告
     *
     * @param positionName 广告位标识
     */
    public void closeNativeAD(String positionName) {
        try {
            // Scans the stored data in order. It closes the first ad whose position name matches
            // and which still has a live view, then stops, so at most one ad closes per call. Any
            // exception is logged, not thrown.
            for (int i = 0; i < nativeDataMap.size(); i++) {
                NativeData nativeData = nativeDataMap.valueAt(i);
                ADParam adParam = nativeData.getADParam();
                LogUtil.d("ad-manager", "PositionName: " + adParam.getPositionName());
                if (TextUtils.equals(adParam.getPositionName(), positionName)
                        && baseViewMap.get(adParam.getId()) != null) {
                    LogUtil.e("ad-manager", "SDKManager closeNativeAD adParam.id=" + adParam.getId());
                    closeNativeAdById(adParam.getId());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e("ad-manager", "SDKManager closeNativeAD error", e);
        }
    }

    /**
     * 通过广告id关闭原生广告
     *
     * @param id 需要关闭的广告id
     */
    public void closeNativeAdById(int id) {
        IBaseView baseNativeView = getBaseNativeViewById(id);
        if (baseNativeView != null) {
            baseNativeView.closeAd();
        }
    }

    /**
     * 加载原生广告入口
     *
     * @param container 传入ADContainer时，不从adparam获取 adContainer
     * @return true:加载成功 false:加载失败
     */
    public boolean dispatchNativeAd(ADParam adParam, ADContainer container) {
        //广告类型
        String adType = adParam.getType();

        //获取原生广告数据
        NativeData nativeData = SDKManager.getInstance().getNativeData(adParam);

        //获取application
        Application application = CoreManager.getInstance().getApplication();

        //强转为原生广告数据
        NativeAdData nativeAdData = (NativeAdData) nativeData;

        //渠道标签
        String platformName = adParam.getPlatformName();

        // Missing data returns false without calling openFail and without touching either map.
        if (nativeData == null) {
            LogUtil.i(tag, "NativeDispatch dispatchNativeAd NativeData is null");
            return false;
        }
        IBaseView baseNativeView;
        /**
         * 根据广告类型创建对应样式的原生广告View
         * msg : 按打开类型及子样式创建
         * natSplash : 开屏样式
         * yuans : 原生样式，子样式转存为关闭按钮尺寸
         */
        switch (adType) {
            case "msg":
                baseNativeView = createView(application, adParam, nativeAdData);
                break;
            case "natSplash":
                baseNativeView = new NativeSplashView(application, nativeAdData);
                break;
            // For "yuans" the substyle value is moved to "closeViewSize" and the substyle is set
            // to "-1". For example, subStyle "3" becomes closeViewSize "3" and subStyle "-1".
            case "yuans":
                baseNativeView = new  NewNativeYuansView(application, nativeAdData);
                adParam.setValue("closeViewSize", adParam.getValue("subStyle"));
                adParam.setValue("subStyle", "-1");
                break;
            default:
                // An unsupported ad type fails the open and removes the stored data, so no stale
                // entry stays behind for this id.
                adParam.openFail("-19", "not find this platform : " + platformName);
                LogUtil.i(tag, "NativeDispatch openAD  not find this platform : " + platformName);
                removeNativeData(adParam.getId());
                return false;
        }
        // Only createView can yield null here, namely for an open type it does not handle.
        if (baseNativeView == null) {
            adParam.openFail("-19", "baseNativeView is null");
            LogUtil.i(tag, "NativeDispatch baseNativeView is null");
            removeNativeData(adParam.getId());
            return false;
        }
        showNativeView(adParam, container, baseNativeView);
        return true;
    }

    /**
     * 原生广告事件回调，点击时通知对应View
     *
     * @param nativeDataId 广告id
     * @param eventType    事件类型，1为点击
     * @param data         事件数据
     */
    public void eventCallBack(int nativeDataId, int eventType, Object data) {
        IBaseView baseNativeView = baseViewMap.get(nativeDataId);

        // Only clicks are forwarded; other event types are ignored.
        if (eventType == NativeDispachProxy.EventType.CLICK && baseNativeView != null) {
            baseNativeView.onClick();
        }
    }

    /**
     * 根据id 获取原生广告
     */
    public IBaseView getBaseNativeViewById(int id) {
        // Negative ids always give null, matching putBaseNativeView, which never stores them.
        if (id >= 0) {
            return baseViewMap.get(id);
        } else {
            return null;
        }
    }

    /**
     * 根据id 获取原生数据
     */
    public Object getNativeDataById(int id) {
        if (id >= 0) {
            return nativeDataMap.get(id);
        } else {
            return null;
        }
    }

    /**
     * 开启嵌入式广告
     *
     * @param adData    原生广告数据
     * @param container 广告容器
     * @return true:加载成功 false:加载失败
     */
    public boolean openEmbeddedAd(NativeAdData adData, ADContainer container) {
        try {
            // The param comes from the ad data itself. Any throwable from building or showing the
            // embedded view turns into a false return.
            showNativeView(adData.getADParam(), container, new NativeEmbeddedAdView(CoreManager.getInstance().getApplication(), adData));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 存储原生广告View
     */
    public void putBaseNativeView(int id, IBaseView baseView) {
        if (id >= 0) {
            baseViewMap.put(id, baseView);
        }
    }

    /**
     * 存储原生数据
     */
    public void putNativeData(int id, Object data) {
        if (id >= 0) {
            try {
                // If data is not a NativeData, the cast throws, the exception is swallowed, and
                // nothing is stored.
                nativeDataMap.put(id, (NativeData) data);
            } catch (Exception e) {
            }
        }
    }

    public void removeBaseNativeView(int id) {
        if (id >= 0) {
            baseViewMap.remove(id);
        }
    }

    public void removeNativeData(int id) {
        if (id >= 0) {
            nativeDataMap.remove(id);
        }
    }

    /**
     * 展示原生开屏广告
     */
    public void showNatSplash(NativeAdData adData) {
        // Only one splash is tracked, so an open one is closed before it is replaced.
        if (splashView != null) {
            splashView.closeAd();
        }
        ADParam adParam = adData.getADParam();
        splashView = new NativeSplashView(CoreManager.getInstance().getApplication(), adData);
        showNativeView(adParam, SDKManager.getInstance().getADContainer(adParam), splashView);
    }
}
