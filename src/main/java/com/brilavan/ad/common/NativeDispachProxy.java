/*
 * Wraps an optional native-ad dispatcher behind one shared object so callers never reference that
 * class directly. The private constructor tries once to load and instantiate the dispatcher class.
 * Each public method then looks up the method of the same name by its exact parameter types and
 * invokes it on the stored instance. Any error from the lookup or the call is swallowed, so
 * callers get the default result instead of an exception. putNativeData, getNativeDataById,
 * removeNativeData, closeNativeAdById and onClicked all pass the same int viewId through
 * unchanged.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.LogUtil;

/**
 * Forwards calls by reflection to com.brilavan.ad.nat.dispatch.NativeDispatch so this class
 * compiles and runs without it. If that class is absent, nativeClass stays null and every method
 * does nothing, returning false or null.
 */
public class NativeDispachProxy {
    /**
     * Created on the first getInstance call and reused afterwards, so the reflective class load
     * happens only once per process.
     */
    private static NativeDispachProxy instance;
    private static String TAG = "NativeDispachProxy";
    /**
     * Both fields are set only in the constructor; every method checks nativeClass before doing
     * any reflection.
     */
    private Class<?> nativeClass = null;
    private Object nativeDispatcher = null;

    public static class EventType {
        public static final int CLICK = 1;
    }

    public static NativeDispachProxy getInstance() {
        if (instance == null) {
            // The check and assignment are not guarded by a lock, so the first call is expected to
            // come from a single thread.
            instance = new NativeDispachProxy();
        }
        return instance;
    }

    private NativeDispachProxy() {
        try {
            this.nativeClass = Class.forName("com.brilavan.ad.nat.dispatch.NativeDispatch");
            // newInstance needs an accessible no-argument constructor. If that step throws,
            // nativeClass is already set while nativeDispatcher stays null, so later calls reach
            // invoke and whatever it throws is swallowed.
            this.nativeDispatcher = this.nativeClass.newInstance();
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, "com.brilavan.ad.nat.dispatch.NativeDispatch class no found");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putNativeData(int viewId, Object obj){
        if (this.nativeClass != null) {
            try {
                // The int is declared as Integer.TYPE so getMethod matches a primitive int
                // parameter, and it is boxed for the invoke argument array.
                this.nativeClass.getMethod("putNativeData", new Class[]{Integer.TYPE, Object.class}).invoke(this.nativeDispatcher, new Object[]{Integer.valueOf(viewId), obj});
            } catch (Throwable e) {
            }
        }
    }

    public boolean dispatchNativeAd(ADParam param, ADContainer container){
        boolean result = false;
        if (this.nativeClass != null) {
            try {
                // The reflective result is cast to Boolean and unboxed; a null or non-Boolean
                // return throws inside the try, so the method returns false.
                result = ((Boolean) this.nativeClass.getMethod("dispatchNativeAd", new Class[]{ADParam.class, ADContainer.class}).invoke(this.nativeDispatcher, new Object[]{param, container})).booleanValue();
            } catch (Throwable e) {
            }
        }
        return result;
    }

    public void closeNativeAD(String positionName){
        if (this.nativeClass != null) {
            try {
                this.nativeClass.getMethod("closeNativeAD", new Class[]{String.class}).invoke(this.nativeDispatcher, new Object[]{positionName});
            } catch (Throwable e) {
            }
        }
    }

    public void removeNativeData(int viewId){
        if (this.nativeClass != null) {
            try {
                this.nativeClass.getMethod("removeNativeData", new Class[]{Integer.TYPE}).invoke(this.nativeDispatcher, new Object[]{Integer.valueOf(viewId)});
            } catch (Throwable e) {
            }
        }
    }

    public void closeNativeAdById(int viewId){
        if (this.nativeClass != null) {
            try {
                this.nativeClass.getMethod("closeNativeAdById", new Class[]{Integer.TYPE}).invoke(this.nativeDispatcher, new Object[]{Integer.valueOf(viewId)});
            } catch (Throwable e) {
            }
        }
    }

    public boolean closeEmbeddedAd(ADParam param){
        boolean result = false;
        if (this.nativeClass != null) {
            try {
                result = ((Boolean) this.nativeClass.getMethod("closeEmbeddedAd", new Class[]{ADParam.class}).invoke(this.nativeDispatcher, new Object[]{param})).booleanValue();
            } catch (Throwable e) {
            }
        }
        return result;
    }

    public boolean openEmbeddedAd(NativeData nativeData, ADContainer container){
        boolean result = false;
        if (this.nativeClass != null) {
            try {
                result = ((Boolean) this.nativeClass.getMethod("openEmbeddedAd", new Class[]{NativeAdData.class, ADContainer.class}).invoke(this.nativeDispatcher, new Object[]{ nativeData, container})).booleanValue();
            } catch (Throwable e) {
            }
        }
        return result;
    }

    /**
     * A click is reported through the dispatcher's generic eventCallBack with EventType.CLICK,
     * which is 1, as the event code.
     */
    public void onClicked(int viewId){
        if (this.nativeClass != null) {
            try {
                // The third argument is always null for clicks.
                this.nativeClass.getMethod("eventCallBack", new Class[]{Integer.TYPE, Integer.TYPE, Object.class}).invoke(this.nativeDispatcher, new Object[]{Integer.valueOf(viewId), Integer.valueOf(EventType.CLICK), null});
            } catch (Throwable e) {
            }
        }
    }

    public void showNatSplash(NativeData data){
        if (this.nativeClass != null) {
            try {
                this.nativeClass.getMethod("showNatSplash", new Class[]{NativeAdData.class}).invoke(this.nativeDispatcher, new Object[]{ data});
            } catch (Throwable e) {

            }
        }
    }

    public Object getNativeDataById(int viewId){
        Object obj = null;
        if (this.nativeClass != null) {
            try {
                // Returns the dispatcher's object untyped, so the caller has to cast it; null
                // comes back when there is no dispatcher or the call fails.
                obj = this.nativeClass.getMethod("getNativeDataById", new Class[]{Integer.TYPE}).invoke(this.nativeDispatcher, new Object[]{Integer.valueOf(viewId)});
            } catch (Throwable e) {
            }
        }
        return obj;
    }

}
