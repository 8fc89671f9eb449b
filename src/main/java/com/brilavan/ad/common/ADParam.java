package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request of the game: its id, the platform's position code and its string values. It
 * keeps the request's status and the result of its last open, which the game reads.
 */
public class ADParam {
    private static final String TAG = "ADParam";

    public enum EVENTStatus {
        CLICKED, LOADDATAFAIL, LOADFAIL, LOADDATA, SELFSHOW, LOADSUCC, SHOW, CLOSE
    }

    public enum Status {
        IDLE, LOADSUCC, LOADFAIL, OPENING, CLOSED
    }

    public enum OpenResult {
        NONE, SUCCESS, FAIL
    }

    public interface NativeDataColseListener {
        void nativeClose();
    }

    private final int id;
    private final String code;
    private final Map<String, String> values = new HashMap<>();
    private Status status = Status.IDLE;
    private OpenResult openResult = OpenResult.NONE;
    private String failCode;
    private String failMessage;
    private NativeDataColseListener mNativeDataColseListener;

    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * 0 when the value is missing or not a number.
     */
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getSubstyle() {
        return getIntValue("subStyle");
    }

    public String getType() {
        return getValue("type");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public String getPositionName() {
        return getValue("positionName");
    }

    public String getPlatformName() {
        return getValue("adAgentName");
    }

    /**
     * Copies the other param's values onto this one.
     */
    public void update(ADParam other) {
        values.putAll(other.values);
    }

    public Status getStatus() {
        return status;
    }

    public OpenResult getOpenResult() {
        return openResult;
    }

    public String getFailCode() {
        return failCode;
    }

    public String getFailMessage() {
        return failMessage;
    }

    private void keepFail(String errorCode, String errorMsg, String platformCode, String platformMsg) {
        failCode = errorCode;
        failMessage = TextUtils.isEmpty(platformCode) && TextUtils.isEmpty(platformMsg)
                ? errorMsg : errorMsg + " (" + platformCode + ": " + platformMsg + ")";
    }

    public void setStatusLoadSuccess() {
        LogUtil.i(TAG, "load success id=" + id);
        status = Status.LOADSUCC;
    }

    public void setStatusLoadFail(String errorCode, String errorMsg, String platformCode, String platformMsg) {
        LogUtil.i(TAG, "load fail id=" + id + " code=" + errorCode + " msg=" + errorMsg + " platform=" + platformCode + " " + platformMsg);
        status = Status.LOADFAIL;
        keepFail(errorCode, errorMsg, platformCode, platformMsg);
    }

    public void setStatusOpening() {
        status = Status.OPENING;
    }

    public void setStatusClosed() {
        LogUtil.i(TAG, "closed id=" + id);
        status = Status.CLOSED;
    }

    /**
     * The platform's native data is ready: this param is kept by id and the data is stored for
     * dispatchNativeAd.
     */
    public void setNativeDataLoadSuccess(NativeAdData data) {
        setStatusLoadSuccess();
        SDKManager.getInstance().putAdParam(this);
        NativeDispachProxy.getInstance().putNativeData(getId(), data);
    }

    public void setmNativeDataColseListener(NativeDataColseListener listener) {
        this.mNativeDataColseListener = listener;
    }

    /**
     * The game closed the native data: the status becomes closed and the platform is told.
     */
    public void setNativeDataClosedStatus() {
        setStatusClosed();
        if (mNativeDataColseListener != null) {
            mNativeDataColseListener.nativeClose();
        }
    }

    public void onDataLoaded() {
        LogUtil.i(TAG, "data loaded id=" + id);
    }

    public void onSelfShow() {
        LogUtil.i(TAG, "self show id=" + id);
    }

    public void onADShow() {
        LogUtil.i(TAG, "ad show id=" + id);
    }

    public void openSuccess() {
        LogUtil.i(TAG, "open success id=" + id);
        openResult = OpenResult.SUCCESS;
    }

    public void openFail(String errorCode, String errorMsg) {
        openFail(errorCode, errorMsg, "", "");
    }

    public void openFail(String errorCode, String errorMsg, String platformCode, String platformMsg) {
        LogUtil.i(TAG, "open fail id=" + id + " code=" + errorCode + " msg=" + errorMsg + " platform=" + platformCode + " " + platformMsg);
        openResult = OpenResult.FAIL;
        keepFail(errorCode, errorMsg, platformCode, platformMsg);
    }

    /**
     * A click on the ad, handed on to the native view that shows it.
     */
    public void onClicked() {
        LogUtil.i(TAG, "clicked id=" + id);
        NativeDispachProxy.getInstance().onClicked(getId());
    }

    /**
     * Events of a splash that has no param of its own (id -1).
     */
    public static void splashTrack(String agentName, EVENTStatus status, String code) {
        LogUtil.i(TAG, "splash " + agentName + " " + status + " code=" + code);
    }
}
