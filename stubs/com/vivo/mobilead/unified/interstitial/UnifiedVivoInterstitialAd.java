// Plain stand-in for the vivo ad SDK's UnifiedVivoInterstitialAd, kept in stubs/ so the adapter
// can build and run without the SDK.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAd {
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Answers on the main thread: onAdFailed for an empty position code, else onAdReady. */
    public void loadVideoAd() {
        // Nothing is fetched here: any non-empty position code is reported ready on a later
        // main-loop turn, whereas the vivo SDK requests the ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(params.getPositionCode())) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.CODE_EMPTY_POSITION, "empty position code"));
                } else {
                    ready = true;
                    listener.onAdReady();
                }
            }
        });
    }

    /**
     * Adds a full-screen view over the activity's content. Before the load is ready it shows
     * nothing and reports a video error instead.
     */
    public void showVideoAd(Activity activity) {
        if (!ready) {
            if (mediaListener != null) {
                mediaListener.onVideoError(new VivoAdError(VivoAdError.CODE_NOT_READY, "ad not ready"));
            }
            return;
        }

        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.BLACK);
        adView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onAdClick();
            }
        });

        // In place of the video the vivo SDK plays, this stub shows the position code as text.
        TextView video = new TextView(activity);
        video.setText(params.getPositionCode());
        video.setTextColor(Color.WHITE);
        adView.addView(video, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView close = new ImageView(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onAdClose();
                content.removeView(adView);
            }
        });
        int closeSize = (int) (32 * activity.getResources().getDisplayMetrics().density + 0.5f);
        adView.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));

        content.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
    }
}
