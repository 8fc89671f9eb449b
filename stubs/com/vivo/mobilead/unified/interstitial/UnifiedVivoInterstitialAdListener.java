// Plain stand-in for the vivo ad SDK's UnifiedVivoInterstitialAdListener, kept in stubs/ so the
// adapter can build and run without the SDK.
package com.vivo.mobilead.unified.interstitial;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoInterstitialAdListener {
    void onAdClick();

    void onAdClose();

    void onAdFailed(VivoAdError error);

    void onAdReady();

    void onAdShow();
}
