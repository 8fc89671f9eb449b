// Plain stand-in for the vivo ad SDK's UnifiedVivoNativeExpressAd, kept in stubs/ so the adapter
// can build and run without the SDK.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /** Answers on the main thread: onAdFailed for an empty position code, else onAdReady. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(params.getPositionCode())) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.CODE_EMPTY_POSITION, "empty position code"));
                } else {
                    listener.onAdReady(new VivoNativeExpressView(activity, params, listener));
                }
            }
        });
    }
}
