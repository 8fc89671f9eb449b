// Plain stand-in for the vivo ad SDK's UnifiedVivoNativeExpressAdListener, kept in stubs/ so the
// adapter can build and run without the SDK.
package com.vivo.mobilead.unified.nativead;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoNativeExpressAdListener {
    void onAdClick(VivoNativeExpressView view);

    void onAdClose(VivoNativeExpressView view);

    void onAdFailed(VivoAdError error);

    void onAdReady(VivoNativeExpressView view);

    void onAdShow(VivoNativeExpressView view);
}
