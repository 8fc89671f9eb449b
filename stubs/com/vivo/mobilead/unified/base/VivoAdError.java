// Plain stand-in for the vivo ad SDK's VivoAdError, kept in stubs/ so the adapter can build and
// run without the SDK.
package com.vivo.mobilead.unified.base;

public class VivoAdError {
    /** A load was asked for with an empty position code. */
    public static final int CODE_EMPTY_POSITION = 1001;
    /** A video ad was shown before it had loaded. */
    public static final int CODE_NOT_READY = 1002;

    private final int code;
    private final String msg;

    public VivoAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + code + ", msg=" + msg + "}";
    }
}
