/*
 * Robolectric tests that hand native ad data to NativeDispachProxy.dispatchNativeAd and check
 * which view each type, openType and subStyle gives, what it shows and how it closes or fails.
 * Each test starts a game Activity, builds a param and data with AdTestSupport, and goes through
 * show(), which stores the data on the param, dispatches it and idles the main looper until
 * SDKManager holds a layout under the openType tag. closeByButton then clicks the one clickable
 * ImageView and checks that the layout is empty, the param is SUCCESS and CLOSED, the data is
 * dropped and no animator still runs. No param id repeats in the class, so data looked up by id
 * never belongs to another test.
 */
package com.brilavan.ad.nat.view;

import static com.brilavan.testing.AdTestSupport.data;
import static com.brilavan.testing.AdTestSupport.find;
import static com.brilavan.testing.AdTestSupport.imageFileUrl;
import static com.brilavan.testing.AdTestSupport.param;
import static com.brilavan.testing.AdTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilavan.R;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.testing.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;

/**
 * Native data shown through NativeDispachProxy.dispatchNativeAd as the views of type msg: msg,
 * icon and the banners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = NativeViewsTest.ShadowGifViewUtils.class)
public class NativeViewsTest {

    /** Stands in for the gif library's native code, which can't load on a JVM host. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class ShadowGifViewUtils {
        /**
         * Every call answers false without reading the resource or touching the view, so the gif
         * library's native decoder is never reached.
         */
        @Implementation
        protected static boolean setResource(ImageView view, boolean background, int resId) {
            return false;
        }
    }

    /**
     * NATIVE graphics mode makes Canvas drawing write real pixels, which the alpha check at the
     * end reads; without it the drawn bitmap would not hold the border's actual pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void msgViewShowsTextsAndPicture() throws Exception {
        AdTestSupport.startGame();
        ADParam param = param(200, "msg", "msg", 0);
        ViewGroup layout = show(param, data(param, imageFileUrl()), "msg");
        assertTrue(find(layout, NewNativeMsgView.class) != null && showsPicture(layout));
        assertTrue(showsText(layout, "Title 200") && showsText(layout, "Desc 200") && showsText(layout, "Go 200"));
        // The border stretched over the card only frames it: its middle is see-through.
        final ImageView border = layout.findViewById(R.id.gif_image);
        // The border's drawable is set only after more main-looper turns, so drawing before then
        // would give an empty bitmap and pass the alpha check for the wrong reason.
        AdTestSupport.idleUntil(() -> border.getDrawable() != null);
        // The bitmap has the border's laid-out size, so its middle pixel, e.g. (150, 100) for a
        // 300 by 200 border, falls where the border must leave the card visible.
        Bitmap drawn = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);
        border.draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
        closeByButton(layout, param);
    }

    @Test
    public void iconViewShowsPicture() throws Exception {
        AdTestSupport.startGame();
        ADParam param = param(201, "msg", "icon", 0);
        ViewGroup layout = show(param, data(param, imageFileUrl()), "icon");
        assertTrue(find(layout, NativeIconView.class) != null && showsPicture(layout));
        closeByButton(layout, param);
    }

    @Test
    public void gifBannerShowsPicture() throws Exception {
        AdTestSupport.startGame();
        ADParam param = param(202, "msg", "banner", 7);
        ViewGroup layout = show(param, data(param, imageFileUrl()), "banner");
        assertTrue(find(layout, NativeGifBannerView.class) != null && showsPicture(layout));
        closeByButton(layout, param);

        // Shown into the existing banner layout, it widens it while shown and gives the width back.
        ADParam again = param(218, "msg", "banner", 7);
        // The same tag finds the banner layout the first ad left behind, now empty, and this ad is
        // shown into it.
        final ViewGroup banner = show(again, data(again, imageFileUrl()), "banner");
        AdTestSupport.idleUntil(() -> showsPicture(banner));
        // The layout has a positive fixed width only while the ad is up; after the close it must
        // be back to MATCH_PARENT.
        assertTrue(banner.getLayoutParams().width > 0);
        closeByButton(banner, again);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.getLayoutParams().width);
    }

    @Test
    public void mixBannerShowsMediaViewAndDefaultTitle() throws Exception {
        Activity activity = AdTestSupport.startGame();
        ADParam param = param(203, "msg", "banner", 1);
        // With no image URL only the media view is shown, and the null title set next must be
        // replaced by the default title checked below.
        NativeAdData data = data(param, null);
        data.setTitle(null);
        View media = new View(activity);
        data.setMediaView(media);
        ViewGroup layout = show(param, data, "banner");
        // isShown on the media view proves that the banner attached it and that it is visible.
        assertTrue(find(layout, MixNativeBannerView.class) != null && media.isShown());
        assertTrue(showsText(layout, "猜你喜欢") && showsText(layout, "Desc 203") && showsText(layout, "Go 203"));
        closeByButton(layout, param);

        // Substyles 9 to 11 show only the media view, laid out across the banner.
        for (int style = 9; style <= 11; style++) {
            ADParam mediaParam = param(220 + style, "msg", "banner", style);
            NativeAdData mediaData = data(mediaParam, null);
            View mediaOnly = new View(activity);
            mediaData.setMediaView(mediaOnly);
            layout = show(mediaParam, mediaData, "banner");
            // One more idle lets layout finish, so the sizes below are measured and not zero.
            AdTestSupport.idle();
            View banner = find(layout, MixNativeBannerView.class);
            // The media view must cover at least half the banner each way: a banner 600 by 150
            // needs media at least 300 wide and 75 high; a banner of height 0 fails the first
            // clause.
            assertTrue("style " + style, banner.getHeight() > 0 && mediaOnly.getWidth() * 2 >= banner.getWidth()
                    && mediaOnly.getHeight() * 2 >= banner.getHeight());
            closeByButton(layout, mediaParam);
        }
    }

    @Test
    public void newYearBannerShowsPictureAndDefaultTexts() throws Exception {
        AdTestSupport.startGame();
        ADParam param = param(204, "msg", "banner", 5);
        NativeAdData data = data(param, imageFileUrl());
        // An empty title and a null button text must each fall back to a default text, both
        // checked below.
        data.setTitle("");
        data.setButtonText(null);
        ViewGroup layout = show(param, data, "banner");
        assertTrue(find(layout, NewYearBannerView.class) != null && showsPicture(layout));
        assertTrue(showsText(layout, "猜你喜欢") && showsText(layout, "Desc 204") && showsText(layout, "点击查看"));
        closeByButton(layout, param);

        // Shown at once around a media view, it is closed while its button still wobbles.
        ADParam media = param(219, "msg", "banner", 5);
        // With no URL there is no picture load to wait for, so the view is up right after the
        // dispatch.
        NativeAdData mediaData = data(media, null);
        mediaData.setMediaView(new View(layout.getContext()));
        // Closing straight after the show is the case where the button animation is still running;
        // closeByButton fails if any animator is left.
        closeByButton(show(media, mediaData, "banner"), media);
    }

    @Test
    public void everyMsgStyleInflatesShowsAndCloses() throws Exception {
        AdTestSupport.startGame();
        // Substyles 0 to 6 use ids 211 to 217; each pass closes its view, so the msg layout is
        // empty when the next one is shown into it.
        for (int style = 0; style <= 6; style++) {
            ADParam param = param(211 + style, "msg", "msg", style);
            NativeAdData data = data(param, null);
            // A ready bitmap and no URL, so no style waits on a picture load.
            data.setBigBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            ViewGroup layout = show(param, data, "msg");
            assertTrue("style " + style, find(layout, NewNativeMsgView.class).isShown());
            closeByButton(layout, param);
        }
    }

    @Test
    public void missingOrFailedPictureFailsTheOpen() throws Exception {
        AdTestSupport.startGame();
        ADParam noUrl = param(205, "msg", "banner", 5);
        noUrl.setNativeDataLoadSuccess(data(noUrl, null));
        NativeDispachProxy.getInstance().dispatchNativeAd(noUrl, null);
        // No looper turn runs before this check, so the failure must already be set when dispatch
        // returns.
        assertFailed(noUrl, "-12");

        final ADParam badUrl = param(206, "msg", "banner", 5);
        // A file URL to a file that does not exist: the failure comes from the load itself and
        // arrives only after looper turns.
        String missing = new File(System.getProperty("java.io.tmpdir"), "no-such-ad-206.png").toURI().toString();
        badUrl.setNativeDataLoadSuccess(data(badUrl, missing));
        NativeDispachProxy.getInstance().dispatchNativeAd(badUrl, null);
        AdTestSupport.idleUntil(() -> badUrl.getOpenResult() != ADParam.OpenResult.NONE);
        assertFailed(badUrl, "-13");
        assertNull(SDKManager.getInstance().getLayout("banner"));
    }

    @Test
    public void unknownTypesAndOffScreenMsgFailWith19() throws Exception {
        AdTestSupport.startGame();
        // Both an unknown type and an unknown openType must be refused: dispatch returns false,
        // the fail code is -19 and no data stays stored under the id.
        ADParam unknownType = param(207, "video", "msg", 0);
        ADParam unknownOpenType = param(208, "msg", "video", 0);
        for (ADParam param : new ADParam[]{unknownType, unknownOpenType}) {
            param.setNativeDataLoadSuccess(data(param, imageFileUrl()));
            assertFalse(NativeDispachProxy.getInstance().dispatchNativeAd(param, null));
            assertFailed(param, "-19");
            assertNull(NativeDispachProxy.getInstance().getNativeDataById(param.getId()));
        }

        ADParam offScreen = param(209, "msg", "msg", 0);
        // A y far below any screen puts the msg view off screen, which fails with the same code
        // and leaves no msg layout.
        offScreen.setValue("y", "100000");
        offScreen.setNativeDataLoadSuccess(data(offScreen, imageFileUrl()));
        NativeDispachProxy.getInstance().dispatchNativeAd(offScreen, null);
        assertFailed(offScreen, "-19");
        assertNull(SDKManager.getInstance().getLayout("msg"));
    }

    @Test
    public void msgCloseWaitsForDelayAndButtonFollowsDownload() throws Exception {
        Activity activity = AdTestSupport.startGame();
        ADParam param = param(210, "msg", "msg", 0);
        // An xdelay of 2000 keeps the close button hidden until the main looper's clock has moved
        // 2000 ms.
        param.setValue("xdelay", "2000");
        NativeAdData data = data(param, null);
        data.setMediaView(new View(activity));
        ViewGroup layout = show(param, data, "msg");
        assertFalse(closeButton(layout).isShown());
        // idleFor advances Robolectric's main-looper clock and runs what falls due, so the delay
        // passes with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(closeButton(layout).isShown());

        // The download listener stored on the data drives the button text: active at 50 percent,
        // then finished, then installed each give their own text.
        data.getDownloadListener().downloadActive(50);
        assertTrue(showsText(layout, "下载50%"));
        data.getDownloadListener().downloadFinished();
        assertTrue(showsText(layout, "点击安装"));
        data.getDownloadListener().appInstalled();
        assertTrue(showsText(layout, "点击打开"));
    }

    /** Stores the data as a platform does, dispatches it and waits for the view in its layout. */
    private static ViewGroup show(ADParam param, NativeAdData data, final String tag) throws Exception {
        // The data goes on the param before the dispatch, as a platform sets it after a load.
        param.setNativeDataLoadSuccess(data);
        assertTrue(NativeDispachProxy.getInstance().dispatchNativeAd(param, null));
        // A view may appear only after looper turns, e.g. once its picture has loaded on another
        // thread, so the layout is polled until the idleUntil timeout.
        AdTestSupport.idleUntil(() -> SDKManager.getInstance().getLayout(tag) != null);
        return SDKManager.getInstance().getLayout(tag);
    }

    private static void closeByButton(ViewGroup layout, ADParam param) {
        ImageView close = closeButton(layout);
        assertTrue(close.isShown());
        close.performClick();
        assertEquals(0, layout.getChildCount());
        assertEquals(ADParam.OpenResult.SUCCESS, param.getOpenResult());
        assertEquals(ADParam.Status.CLOSED, param.getStatus());
        assertNull(NativeDispachProxy.getInstance().getNativeDataById(param.getId()));
        // Nothing of the closed ad animates on.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    private static void assertFailed(ADParam param, String code) {
        assertEquals(ADParam.OpenResult.FAIL, param.getOpenResult());
        assertEquals(code, param.getFailCode());
    }

    /** The close button: the only ImageView of these views with a click listener. */
    private static ImageView closeButton(View root) {
        // Depth first, in child order: the first ImageView with a click listener is returned, and
        // null means the tree has none.
        if (root instanceof ImageView && root.hasOnClickListeners()) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = closeButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown ImageView draws the 40x30 picture of AdTestSupport.imageFileUrl(). */
    private static boolean showsPicture(View root) {
        if (root instanceof ImageView && root.isShown()
                && ((ImageView) root).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap();
            // 40x30 is the size of both the imageFileUrl PNG and the bitmaps the tests set, so
            // this matches the ad picture and not a drawable of another size.
            if (bitmap.getWidth() == 40 && bitmap.getHeight() == 30) {
                return true;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsPicture(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
