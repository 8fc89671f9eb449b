package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.kinetic.api.CoreManager;

/**
 * The ad side's entry: the params whose data loaded, and the container of the game's current
 * Activity.
 */
public class SDKManager {
    private static SDKManager instance;
    private final SparseArray<ADParam> adParams = new SparseArray<>();
    private ADContainer container;

    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public Application getApplication() {
        return CoreManager.getInstance().getApplication();
    }

    /**
     * The container of the current Activity; a new Activity gets a new one.
     */
    public ADContainer getADContainer(ADParam param) {
        Activity activity = CoreManager.getInstance().getActivity();
        if (container == null || container.getActivity() != activity) {
            container = new ADContainer(activity);
        }
        return container;
    }

    public void addADView(View view, String tag) {
        getADContainer(null).addADView(view, tag);
    }

    public ViewGroup getLayout(String tag) {
        return getADContainer(null).getLayout(tag);
    }

    void putAdParam(ADParam param) {
        adParams.put(param.getId(), param);
    }

    public ADParam getAdParam(int id) {
        return adParams.get(id);
    }

    public NativeData getNativeData(ADParam param) {
        return (NativeData) NativeDispachProxy.getInstance().getNativeDataById(param.getId());
    }

    /**
     * Closes the first shown native ad of that position.
     */
    public void closeYuansAD(String positionName) {
        NativeDispachProxy.getInstance().closeNativeAD(positionName);
    }
}
