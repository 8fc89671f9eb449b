/*
 * Loads and shows vivo express ads and interstitial video ads for ADParam requests, keeping loaded
 * ones in maps keyed by param id. loadAd delays only the first load by up to 3 s after init, sizes
 * the request with getModelSize and sends its callbacks to NativeExpressListener. That listener
 * stores ready views here and calls showSplash or closeSplash for splash ads. Once an express view
 * is laid out, setupSizeListener adjusts its close button and saves the rendered size to
 * preferences, where later size lookups find it. Video ads must be loaded with loadVideoAd before
 * showVideoAd, which shows each one once.
 */
package ad.vivo;

import android.app.Application;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

public class VivoNativeAdAgent {
    /**
     * Last express view handed to setupSizeListener; onPause and onResume act only on this one,
     * and CloseListener clears it.
     */
    VivoNativeExpressView currentExpressView;
    /**
     * Splash view loaded for a param with id -1, which gets no entry in expressViews; closeSplash
     * clears it.
     */
    VivoNativeExpressView splashExpressView;
    /**
     * Ready express views keyed by param id; NativeExpressListener adds them, and destroyAd and
     * CloseListener destroy and remove them.
     */
    SparseArray<VivoNativeExpressView> expressViews = new SparseArray<>();
    /**
     * Loaded interstitial video ads keyed by param id; an entry is removed on load failure, on
     * destroyAd, and just before it is shown, so each ad is shown at most once.
     */
    private SparseArray<UnifiedVivoInterstitialAd> interstitialAds = new SparseArray<>();
    /**
     * Timer of the splash now shown; when it finishes it closes that splash.
     */
    private CountDownTimer closeCountDown;
    /**
     * True until the first loadAd call on this agent, the only call that may be delayed.
     */
    private boolean firstLoad = true;
    private boolean interstitialShown;
    /**
     * Inflated splash layout now on screen, or null when no splash is shown.
     */
    private ViewGroup splashContainer;

    /**
     * Depth-first search for the first RelativeLayout whose content description is closeContainer,
     * returning null when there is none. A RelativeLayout without that description is not searched
     * into; only other view groups are.
     */
    private RelativeLayout findCloseContainer(ViewGroup group) {
        for(int index = 0; index < group.getChildCount(); ++index) {
            View child = group.getChildAt(index);
            RelativeLayout layout;
            if (child instanceof RelativeLayout) {
                layout = (RelativeLayout)child;
                if (TextUtils.equals("closeContainer", layout.getContentDescription())) {
                    return layout;
                }
            } else if (child instanceof ViewGroup) {
                layout = this.findCloseContainer((ViewGroup)child);
                if (layout != null) {
                    return layout;
                }
            }
        }

        return null;
    }

    /**
     * Centers a view in a FrameLayout or RelativeLayout parent by changing its existing layout
     * params; a view without params or with any other param type is left unchanged.
     */
    private void centerView(View view) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)layoutParams;
                frameParams.gravity = Gravity.CENTER;
                view.setLayoutParams(frameParams);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)layoutParams;
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(relativeParams);
            }
        }

    }

    // Once the parent is laid out, adjusts the close button and stores the rendered size
    final void setupSizeListener(VivoNativeExpressView expressView, ADParam param) {
        // Recorded before any layout so that onPause and onResume target the most recently set up
        // view.
        this.currentExpressView = expressView;
        expressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    View parent = (View)expressView.getParent();
                    if (parent == null) {
                        return;
                    }

                    // Waits for a later layout pass until the parent has real size; a width or
                    // height of 0 or 1 counts as not laid out yet.
                    if (parent.getWidth() <= 1 || parent.getHeight() <= 1) {
                        return;
                    }

                    // Removed here so the work below runs once per setup; the early returns above
                    // keep the listener for the next pass.
                    expressView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = parent.getWidth();
                    int height = parent.getHeight();
                    // The content is the first child of the view's first child, when both exist;
                    // without it the parent's size is saved unchanged.
                    if (expressView.getChildCount() > 0) {
                        View child = expressView.getChildAt(0);
                        if (child != null && child instanceof ViewGroup) {
                            View content = ((ViewGroup)child).getChildAt(0);
                            if (content != null) {
                                // When the content exists, splash content is only centered and no
                                // size is saved.
                                if (TextUtils.equals(param.getValue("strategyType"), "splash")) {
                                    VivoNativeAdAgent.this.centerView(content);
                                    return;
                                }

                                RelativeLayout closeContainer = VivoNativeAdAgent.this.findCloseContainer(expressView);
                                // The close button is resized only for plaque ads.
                                if (closeContainer != null && TextUtils.equals(param.getValue("strategyType"), "plaque")) {
                                    ViewGroup.LayoutParams layoutParams = closeContainer.getLayoutParams();
                                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)layoutParams;
                                        // Read from the param the SDK manager holds under this id,
                                        // not from the param passed in.
                                        int closeSize = SDKManager.getInstance().getAdParam(param.getId()).getIntValue("closeViewSize");
                                        // Close button size in dp: 10..20, defaulting to 20
                                        if (closeSize <= 20 && closeSize != 0) {
                                            if (closeSize < 10) {
                                                closeSize = 10;
                                            }
                                        } else {
                                            closeSize = 20;
                                        }

                                        // For example closeViewSize 5 or -3 gives 10 dp, 15 stays
                                        // 15 dp, and 0 or 30 gives 20 dp; width and height get the
                                        // same pixel value, so the button is square.
                                        layoutParams.height = layoutParams.width = DipUtils.dip2px(CoreManager.getInstance().getApplication(), closeSize);
                                        linearParams.gravity = Gravity.CENTER_VERTICAL;
                                    }

                                    // Padding is cleared and the first child centered so it sits
                                    // in the middle of the resized container; that child's params
                                    // are cast to RelativeLayout params, and any other type throws
                                    // into the catch below.
                                    closeContainer.setPadding(0, 0, 0, 0);
                                    if (closeContainer.getChildCount() > 0) {
                                        ((RelativeLayout.LayoutParams)closeContainer.getChildAt(0).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                                    }
                                }

                                int contentWidth = content.getWidth();
                                int contentHeight = content.getHeight();
                                // When the parent is larger than the content both ways, the saved
                                // height becomes the content height plus the horizontal slack,
                                // capped at the parent height; e.g. parent 1080 x 1920 and content
                                // 1000 x 600 give min(600 + 80, 1920) = 680.
                                if (width > contentWidth && height > contentHeight) {
                                    height = Math.min(contentHeight + (width - contentWidth), height);
                                }
                            }
                        }
                    }

                    // Stored per strategyType (yuans when empty, as getModelSize reads it) and read
                    // back by getModelSize when the param carries no usable size.
                    String strategyType = TextUtils.isEmpty(param.getValue("strategyType")) ? "yuans" : param.getValue("strategyType");
                    VivoNativeAdAgent.this.saveYuansWidth(strategyType, width);
                    VivoNativeAdAgent.this.saveYuansHeight(strategyType, height);
                } catch (Exception e) {
                    return;
                }
            }
        });
    }

    /**
     * Stores the height under the strategy type, using 180 for zero or negative values.
     */
    private void saveYuansHeight(String strategyType, int height) {
        SPUtil.setInt(strategyType, "yuansHeight", height <= 0 ? 180 : height);
    }

    /**
     * Closes the splash shown by showSplash, whether from the skip label, the end of the countdown
     * or the ad's own close callback.
     */
    final void closeSplash(ADParam param) {
        // Cancelled first so that a manual close is not followed by a second close when the timer
        // ends; the timer is null until a splash has been shown.
        if (this.closeCountDown != null) {
            this.closeCountDown.cancel();
        }

        // A param with an id reports open success; id -1 has no status, so load success, show and
        // close are all tracked here, in that order, under the agent name the param carries.
        if (param.getId() != -1) {
            param.openSuccess();
        } else {
            ADParam.splashTrack(param.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, param.getCode());
            ADParam.splashTrack(param.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, param.getCode());
            ADParam.splashTrack(param.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, param.getCode());
        }

        // Both references are cleared so that the next showSplash starts fresh and does not remove
        // this container again.
        UIConmentUtil.removeView(this.splashContainer);
        this.splashContainer = null;
        this.splashExpressView = null;
        param.setNativeDataClosedStatus();
    }

    /**
     * Stores the width under the strategy type, using 240 for zero or negative values.
     */
    private void saveYuansWidth(String strategyType, int width) {
        SPUtil.setInt(strategyType, "yuansWidth", width <= 0 ? 240 : width);
    }

    /**
     * Returns the load size in pixels; a width and height that are both present and non-zero are
     * used as given, and non-numeric text in either throws NumberFormatException to the caller.
     */
    private Size getModelSize(ADParam param) {
        String strategyType = param.getValue("strategyType");
        if (TextUtils.isEmpty(strategyType)) {
            strategyType = "yuans";
        }

        boolean widthEmpty = TextUtils.isEmpty(param.getValue("width"));
        int defaultHeight = 0;
        int width;
        if (!widthEmpty) {
            width = Integer.parseInt(param.getValue("width"));
        } else {
            width = 0;
        }

        int height;
        if (!TextUtils.isEmpty(param.getValue("height"))) {
            height = Integer.parseInt(param.getValue("height"));
        } else {
            height = 0;
        }

        // If either value is missing or zero, both are replaced: width by the width saved for this
        // strategy type, height by defaultHeight. The saved height is not read, so height stays 0
        // unless no width was saved and the type is banner or splash.
        if (width == 0 || height == 0) {
            width = SPUtil.getInt(strategyType, "yuansWidth", 0);
            if (width == 0) {
                Size displaySize = DeviceUtil.getDisplaySize(CoreManager.getInstance().getApplication());
                // Fallbacks when no width was saved: banner and plaque take 90% of the shorter
                // screen side, e.g. 1080 x 2340 gives 1080 * 9 / 10 = 972; splash takes the full
                // screen; any other type takes 240 dp.
                if (TextUtils.equals(strategyType, "banner")) {
                    width = Math.min(displaySize.getHeight(), displaySize.getWidth()) * 9 / 10;
                    defaultHeight = DipUtils.dip2px(CoreManager.getInstance().getActivity(), 100.0F);
                } else if (TextUtils.equals(strategyType, "plaque")) {
                    width = Math.min(displaySize.getHeight(), displaySize.getWidth()) * 9 / 10;
                } else if (TextUtils.equals(strategyType, "splash")) {
                    width = displaySize.getWidth();
                    defaultHeight = displaySize.getHeight();
                } else {
                    width = DipUtils.dip2px(CoreManager.getInstance().getActivity(), 240.0F);
                }
            }

            // The chosen values are written back into the param, so for most types a later call
            // again finds height 0 and repeats this fallback.
            param.setValue("width", "" + width);
            param.setValue("height", "" + defaultHeight);
            height = defaultHeight;
        }

        LogUtil.i("ad-vv", "VivoNativeMAgent geModelSize strategyType:" + strategyType + " -- width:" + width + " -- height:" + height);
        return new Size(width, height);
    }

    /**
     * Builds one express ad request from the param's code; the listener created here receives
     * every callback for this param.
     */
    private void loadModelAd(ADParam param) {
        LogUtil.i("ad-vv", "VivoNativeMAgent loadModelMsg code:" + param.getCode());
        AdParams.Builder builder = new AdParams.Builder(param.getCode());
        Size size = this.getModelSize(param);
        // The size is in pixels and the builder takes dp, so both values are converted; a height
        // of 0 is left unset.
        builder.setNativeExpressWidth(DipUtils.px2dip(CoreManager.getInstance().getApplication(), size.getWidth()));
        if (size.getHeight() > 0) {
            builder.setNativeExpressHegiht(DipUtils.px2dip(CoreManager.getInstance().getApplication(), size.getHeight()));
        }

        builder.setVideoPolicy(1);
        UnifiedVivoNativeExpressAd expressAd = new UnifiedVivoNativeExpressAd(CoreManager.getInstance().getActivity(), builder.build(), new NativeExpressListener(this, param));
        expressAd.loadAd();
    }

    /**
     * Loads an interstitial video ad, storing it under the param id before the load starts so that
     * showVideoAd can find it once onAdReady reports success.
     */
    public void loadVideoAd(final ADParam param) {
        AdParams.Builder builder = new AdParams.Builder(param.getCode());
        UnifiedVivoInterstitialAd interstitialAd = new UnifiedVivoInterstitialAd(CoreManager.getInstance().getActivity(), builder.build(), new UnifiedVivoInterstitialAdListener() {
            public void onAdClick() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video clicked");
                param.onClicked();
            }

            // For video ads open success is reported on close, not on show.
            public void onAdClose() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video closed");
                param.openSuccess();
                param.setStatusClosed();
            }

            public void onAdFailed(VivoAdError error) {
                LogUtil.i("ad-vv", "VivoNativeMAgent video load fail" + error.toString());
                // Dropped on failure, so a later showVideoAd for this id takes the -18 failure
                // path.
                VivoNativeAdAgent.this.interstitialAds.remove(param.getId());
                param.setStatusLoadFail("-20", "", error.getCode() + "", error.getMsg());
            }

            public void onAdReady() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video load success");
                param.onDataLoaded();
                param.setStatusLoadSuccess();
            }

            public void onAdShow() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video show");
                VivoNativeAdAgent.this.interstitialShown = true;
                param.onADShow();
            }
        });
        interstitialAd.setMediaListener(new MediaListener() {
            public void onVideoCached() {
            }

            public void onVideoCompletion() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Completion");
            }

            public void onVideoError(VivoAdError error) {
                LogUtil.i("ad-vv", "VivoNativeMAgent video error" + error.toString());
                // A playback error reports a failed open and then a closed status.
                param.openFail("-20", "", error.getCode() + "", error.getMsg());
                param.setStatusClosed();
            }

            public void onVideoPause() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Pause");
            }

            public void onVideoPlay() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Play");
            }

            public void onVideoStart() {
                LogUtil.i("ad-vv", "VivoNativeMAgent video Start");
            }
        });
        this.interstitialAds.put(param.getId(), interstitialAd);
        interstitialAd.loadVideoAd();
    }

    /**
     * Pauses only currentExpressView; other stored views are not paused.
     */
    public void onPause() {
        if (this.currentExpressView != null) {
            LogUtil.i("ad-vv", "VivoNativeMAgent videoView onPause");
            this.currentExpressView.pause();
        }

    }

    /**
     * Destroys and removes the express view stored under the param id, and drops any interstitial
     * ad under the same id without calling it.
     */
    public void destroyAd(ADParam param) {
        VivoNativeExpressView expressView = this.expressViews.get(param.getId());
        if (expressView != null) {
            expressView.destroy();
            this.expressViews.remove(param.getId());
        }

        UnifiedVivoInterstitialAd interstitialAd = this.interstitialAds.get(param.getId());
        if (interstitialAd != null) {
            this.interstitialAds.remove(param.getId());
        }

    }

    /**
     * Puts a loaded splash view in a new full-screen container with a skip label and a 4 s
     * countdown, adding it to the given container or, when that is null, through the SDK manager.
     * The view comes from splashExpressView for id -1 and from expressViews otherwise.
     */
    public void showSplash(final ADParam param, ADContainer container) {
        VivoNativeExpressView expressView;
        if (param.getId() == -1) {
            expressView = this.splashExpressView;
        } else {
            expressView = this.expressViews.get(param.getId());
        }

        // With no view, id -1 tracks a load failure and other ids report a -19 open failure;
        // nothing is shown.
        if (expressView == null) {
            if (param.getId() == -1) {
                ADParam.splashTrack("vivo", ADParam.EVENTStatus.LOADFAIL, param.getCode());
            } else {
                param.openFail("-19", "VivoNativeExpressView is null", "", "");
            }

        } else {
            Application application = CoreManager.getInstance().getApplication();
            // Only one splash container exists at a time; any earlier one is removed first, and its
            // countdown is cancelled so that it can't close this splash.
            if (this.splashContainer != null) {
                UIConmentUtil.removeView(this.splashContainer);
                this.closeCountDown.cancel();
            }

            // Inflated without a parent; the layout params set below give it full size when it is
            // added.
            this.splashContainer = (ViewGroup)LayoutInflater.from(application).inflate(R.layout.vivo_splash_portrait, null);
            FrameLayout mediaContainer = (RatioFrameLayout)this.splashContainer.findViewById(R.id.fl_mediaViewContainer);
            final TextView closeView = (TextView)this.splashContainer.findViewById(R.id.close_view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            // The express view fills the ratio media frame, centered.
            mediaContainer.addView(expressView, layoutParams);
            closeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    VivoNativeAdAgent.this.closeSplash(param);
                }
            });
            // A 4000 ms countdown with 100 ms ticks; its end closes the splash just as the skip
            // label does.
            this.closeCountDown = new CountDownTimer(4000L, 100L) {
                public void onFinish() {
                    closeView.setText("跳过|0s");
                    VivoNativeAdAgent.this.closeSplash(param);
                }

                // The label stays hidden until fewer than 4 whole seconds remain, then shows the
                // next whole second up; e.g. 2350 ms left gives 2 and shows 3s.
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000L;
                    if (closeView != null && seconds < 4L) {
                        closeView.setVisibility(View.VISIBLE);
                        closeView.setText("跳过|" + (seconds + 1L) + "s");
                    }

                }
            };
            // A param with an id reports self show, opening status and show here; id -1 only
            // tracks a self show.
            if (param.getId() != -1) {
                param.onSelfShow();
                param.setStatusOpening();
                param.onADShow();
            } else {
                ADParam.splashTrack("vivo", ADParam.EVENTStatus.SELFSHOW, param.getCode());
            }

            // Registers the view for layout handling, which centers the splash content once laid
            // out and makes this the current view for pause and resume.
            this.setupSizeListener(expressView, param);
            this.splashContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (container != null) {
                container.addADView(this.splashContainer, "splash");
            } else {
                SDKManager.getInstance().addADView(this.splashContainer, "splash");
            }

            // Started last, once the container has been added, so the 4 s run from when the splash
            // is attached.
            this.closeCountDown.start();
        }
    }

    /**
     * Resumes only currentExpressView; any Throwable from resume is printed and ignored.
     */
    public void onResume() {
        if (this.currentExpressView != null) {
            LogUtil.i("ad-vv", "VivoNativeMAgent onResume");

            try {
                this.currentExpressView.resume();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Shows a loaded video ad once: its entry is removed before showing, so a second call for the
     * same id fails with -18 and closes the status. A missing ad or a container without an
     * activity takes the same failure path.
     */
    public void showVideoAd(ADParam param, ADContainer container) {
        LogUtil.d("ad-vv", "VivoNativeMAgent Open video .paramId=" + param.getId());
        UnifiedVivoInterstitialAd interstitialAd = this.interstitialAds.get(param.getId());
        if (interstitialAd != null && container.getActivity() != null) {
            this.interstitialAds.remove(param.getId());
            interstitialAd.showVideoAd(container.getActivity());
        } else {
            param.openFail("-18", "VivoVideoAd is null", "", "");
            param.setStatusClosed();
        }
    }

    // The first load waits until at least 3 seconds have passed since the recorded start time
    public void loadAd(final ADParam param) {
        LogUtil.i("ad-vv", "VivoNativeMAgent loadMsg adParam:" + param.getId());
        // firstLoad is cleared at once, so calls made while the first load is still delayed go
        // straight to loadModelAd.
        if (this.firstLoad) {
            LogUtil.d("ad-vv", "VivoNativeMAgent It's the first time to loadAD, delay 5s");
            this.firstLoad = false;
            long elapsed = System.currentTimeMillis() - VivoAdInit.getInstance().getInitTime();
            // Delays for the remainder of 3 s; for example, elapsed 1200 ms waits 1800 ms. A
            // negative elapsed time, with the clock before the init time, loads at once.
            if (elapsed < 3000L) {
                if (elapsed >= 0L) {
                    HandlerUtil.postDelayed(new Runnable() {
                        public void run() {
                            LogUtil.d("ad-vv", "VivoNativeMAgent 5s gone, loadVivoMsgPlaque");
                            VivoNativeAdAgent.this.loadModelAd(param);
                        }
                    }, 3000L - elapsed);
                    return;
                }

                this.loadModelAd(param);
                return;
            }

            // Three or more seconds have already passed, so the first load also runs at once.
            this.loadModelAd(param);
        } else {
            this.loadModelAd(param);
        }

    }
}
