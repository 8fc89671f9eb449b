/*
 * Checks the native plaque, splash and yuans views end to end. Each test starts the game, builds a
 * param and NativeAdData with AdTestSupport, and stores and dispatches them through
 * NativeDispachProxy. It then reads the view added last to SDKManager's layout for the tag. Views
 * whose picture loads from a file URL are awaited by idling until the expected view class appears,
 * while cached data with a preset bitmap shows without waiting. closeByButton and assertClosed
 * check the close rule every view keeps: detached, open SUCCESS, status CLOSED, data gone from the
 * store and no animation running.
 */
package com.brilavan.ad.nat.view;

import static com.brilavan.testing.AdTestSupport.data;
import static com.brilavan.testing.AdTestSupport.idleUntil;
import static com.brilavan.testing.AdTestSupport.imageFileUrl;
import static com.brilavan.testing.AdTestSupport.param;
import static com.brilavan.testing.AdTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilavan.R;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.testing.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The plaque, splash and yuans native views as NativeDispatch shows them, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePlaqueViewsTest {

    @Test
    public void plaqueViewShowsAdAndClosesByItsButton() throws Exception {
        AdTestSupport.startGame();
        // Plaque style 1 is shown as a NewNativePlaqueView.
        ADParam param = param(300, "msg", "plaque", 1);
        show(param, data(param, imageFileUrl()));
        View view = awaitAd("plaque", NewNativePlaqueView.class);
        assertTrue(showsText(view, "Title 300") && showsText(view, "Desc 300") && showsText(view, "Go 300"));
        // The big picture comes from the image file URL given to the data.
        assertNotNull(((ImageView) view.findViewById(R.id.img_big)).getDrawable());
        closeByButton(view, R.id.close_view, param);

        // A platform's media view takes the picture's place; the platform gets the parts' ids.
        ADParam video = param(301, "msg", "plaque", 2);
        View media = new View(RuntimeEnvironment.getApplication());
        NativeAdData videoData = withMedia(data(video, imageFileUrl()), media);
        final ViewBinder[] registered = new ViewBinder[1];
        // The listener captures the binder that the view passes when it registers itself for
        // clicks.
        videoData.setRegisterViewListener((binder, clickViews, layoutParams) -> registered[0] = binder);
        show(video, videoData);
        View videoView = awaitAd("plaque", NewNativePlaqueView.class);
        assertTrue(media.isShown());
        // The binder carries the ids of the view's description text and call-to-action button.
        assertEquals(R.id.desc_text, registered[0].descId);
        assertEquals(R.id.dialog_btn, registered[0].callToActionId);
        closeByButton(videoView, R.id.close_view, video);
    }

    @Test
    public void newYearPlaqueViewShowsDefaultTextsAndClosesByItsButton() throws Exception {
        AdTestSupport.startGame();
        // Plaque style 17 is shown as a NewYearPlaqueView.
        ADParam param = param(310, "msg", "plaque", 17);
        NativeAdData data = data(param, imageFileUrl());
        data.setTitle(null);
        // With title and button text null, the view shows its own defaults, 猜你喜欢 and 点击查看.
        data.setButtonText(null);
        final ViewBinder[] registered = new ViewBinder[1];
        data.setRegisterViewListener((binder, clickViews, layoutParams) -> registered[0] = binder);
        show(param, data);
        View view = awaitAd("plaque", NewYearPlaqueView.class);
        assertTrue(showsText(view, "猜你喜欢") && showsText(view, "Desc 310") && showsText(view, "点击查看"));
        // The platform gets the dialog as the binder's root.
        assertEquals(view.findViewById(R.id.dialog_layout), registered[0].getLoayView());
        closeByButton(view, R.id.close_view, param);
    }

    @Test
    public void splashViewShowsAppAndCountsDownToItsClose() throws Exception {
        Activity game = AdTestSupport.startGame();
        // The versionName is set on the package info the view reads, so the splash can show it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "1.2.3";
        // No open type is given; the splash still lands under the natSplash tag.
        ADParam param = param(320, "natSplash", null, 0);
        show(param, data(param, imageFileUrl()));
        View view = awaitAd("natSplash", NativeSplashView.class);
        // "Brilavan" is the app label from the host's string resource.
        assertTrue(showsText(view, "Brilavan") && showsText(view, "1.2.3") && showsText(view, "Title 320")
                && showsText(view, "Go 320"));
        assertNotNull(((ImageView) view.findViewById(R.id.app_icon)).getDrawable());
        idleFor(1500);
        // 1.5 s into the 4 s countdown, the skip text reads 3s.
        assertTrue(showsText(view, "跳过3s"));
        closeByButton(view, R.id.close_view, param);

        // Left alone, it closes itself after 4 s.
        ADParam timed = param(321, "natSplash", null, 0);
        show(timed, data(timed, imageFileUrl()));
        View timedView = awaitAd("natSplash", NativeSplashView.class);
        // At 3.9 s the splash is still shown; by 4.1 s it has closed itself.
        idleFor(3900);
        assertTrue(timedView.isShown());
        idleFor(200);
        assertClosed(timedView, timed);
    }

    @Test
    public void landscapeSplashShowsAppAndCloses() throws Exception {
        // The landscape qualifier is set before the game starts, so the landscape layout is
        // inflated.
        RuntimeEnvironment.setQualifiers("land");
        Activity game = AdTestSupport.startGame();
        // This host gives its label as text, not as a string resource.
        ApplicationInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        // With labelRes 0, the label comes from nonLocalizedLabel.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Game 322";
        ADParam param = param(322, "natSplash", null, 0);
        show(param, data(param, imageFileUrl()));
        View view = awaitAd("natSplash", NativeSplashView.class);
        assertTrue(showsText(view, "Game 322") && showsText(view, "Title 322"));
        idleFor(1500);
        assertTrue(showsText(view, "跳过3s"));
        closeByButton(view, R.id.close_view, param);
    }

    @Test
    public void yuansViewHostsMediaViewInEachOpenType() {
        AdTestSupport.startGame();
        String[] openTypes = {"plaque", "msg", "banner"};
        // Close ids pair with the open types in order. Banner has no close button to click, so 0
        // skips the close step.
        int[] closeIds = {R.id.close_view, R.id.close_view2, 0};
        for (int i = 0; i < openTypes.length; i++) {
            ADParam param = param(330 + i, "yuans", openTypes[i], 2);
            // These platforms get the framed dialog with its close button.
            param.setValue("adAgentName", "GDT");
            NativeAdData data = mediaOnly(param);
            View media = data.getMediaView();
            show(param, data);
            // For yuans, the layout tag is the open type, not yuans.
            View view = lastShown(openTypes[i]);
            assertTrue(openTypes[i], view instanceof NewNativeYuansView && media.isShown());
            // The substyle becomes the close button size.
            assertEquals("2", param.getValue("closeViewSize"));
            if (closeIds[i] != 0) {
                closeByButton(view, closeIds[i], param);
            }
        }
    }

    @Test
    public void newYearPlaqueStyle16SplitsFourCharacterButtonText() {
        AdTestSupport.startGame();
        // 18 is shown as 16; 17 keeps the text on one line.
        int[] styles = {18, 17};
        String[] shown = {"立即\n下载", "立即下载"};
        for (int i = 0; i < styles.length; i++) {
            ADParam param = param(340 + i, "msg", "plaque", styles[i]);
            NativeAdData data = cached(param);
            data.setButtonText("立即下载");
            // Style 18 is shown as style 16, and 16 splits the four-character button text into two
            // lines; style 17 keeps it on one line.
            show(param, data);
            assertTrue(shown[i], showsText(lastShown("plaque"), shown[i]));
            closeByButton(lastShown("plaque"), R.id.close_view, param);
        }
        // The param's own subStyle is rewritten to 16, not just the way it is shown.
        assertEquals("16", SDKManager.getInstance().getAdParam(340).getValue("subStyle"));
    }

    @Test
    public void plaqueStyles19To21ShrinkCloseTargetUntilAdIsClicked() {
        AdTestSupport.startGame();
        // Style, close size and padding in dp.
        int[][] closeTargets = {{19, 11, 0}, {20, 15, 1}, {21, 20, 4}};
        for (int[] target : closeTargets) {
            // Ids 350 to 352 are built from the style so they stay clear of the other tests' ids.
            ADParam param = param(331 + target[0], "msg", "plaque", target[0]);
            show(param, cached(param));
            View close = lastShown("plaque").findViewById(R.id.close_view);
            assertCloseTarget(close, target[1], target[2]);
            param.onClicked();
            // After a click, every one of these styles grows to a 25 dp close control with 6 dp
            // padding.
            assertCloseTarget(close, 25, 6);
        }
    }

    @Test
    public void yuansMsgKeepsToTheScreen() {
        AdTestSupport.startGame();
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // A bottom edge past the screen: the width shrinks to the height left below y, centred.
        ADParam low = param(360, "yuans", "msg", 0);
        // The view fits only 100 px below y, so its width shrinks to 100 and it is centred. On a
        // 320 px wide screen, x would be 110.
        low.setValue("y", String.valueOf(screen.heightPixels - 100));
        show(low, mediaOnly(low));
        assertEquals("100", low.getValue("width"));
        assertEquals(String.valueOf((screen.widthPixels - 100) / 2), low.getValue("x"));
        assertEquals(100, lastShown("msg").getLayoutParams().width);

        // y past the screen: not shown, "-19".
        ADParam off = param(361, "yuans", "msg", 0);
        // A y beyond the screen's height cannot be shown; the open fails with -19.
        off.setValue("y", String.valueOf(screen.heightPixels + 1));
        show(off, mediaOnly(off));
        assertEquals(ADParam.OpenResult.FAIL, off.getOpenResult());
        assertEquals("-19", off.getFailCode());
        // The only child is the earlier view, which was left open, so the failed one added
        // nothing.
        assertEquals(1, SDKManager.getInstance().getLayout("msg").getChildCount());
    }

    @Test
    public void everyPlaqueLayoutInflatesAndShows() {
        AdTestSupport.startGame();
        // Each layout in both orientations, with a cached picture and with a media view.
        for (String orientation : new String[] {"port", "land"}) {
            // The leading "+" adds the orientation to the current qualifiers instead of replacing
            // them.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            for (int style = 1; style <= 21; style++) {
                // Styles 16 to 18 are skipped here; they are the new-year layouts checked by the
                // tests above.
                if (style >= 16 && style <= 18) {
                    continue;
                }
                for (boolean withMedia : new boolean[] {false, true}) {
                    String name = orientation + " style " + style + (withMedia ? " media" : "");
                    // Ids repeat across orientations and the media pass, which works only because
                    // each ad is closed before the next.
                    ADParam param = param(370 + style, "msg", "plaque", style);
                    View media = new View(RuntimeEnvironment.getApplication());
                    show(param, withMedia ? withMedia(cached(param), media) : cached(param));
                    // A short idle lets layout run, so the view has a height greater than 0.
                    idleFor(20);
                    View view = lastShown("plaque");
                    View content = withMedia ? media : view.findViewById(R.id.img_big);
                    // With media, the media view must be shown; otherwise the cached picture in
                    // img_big must be.
                    assertTrue(name, view instanceof NewNativePlaqueView && view.getHeight() > 0
                            && showsText(view, "Go " + param.getId()) && content.isShown());
                    // Closed, so that the container keeps one view at a time.
                    NativeDispachProxy.getInstance().closeNativeAdById(param.getId());
                }
            }
        }
    }

    /** Stores the data as a platform does, then has it shown in the game's container. */
    private static void show(ADParam param, NativeAdData data) {
        param.setNativeDataLoadSuccess(data);
        // Fails the test if the proxy does not accept the param.
        assertTrue(NativeDispachProxy.getInstance().dispatchNativeAd(param, null));
    }

    /** The last view in the container's layout for that tag. */
    private static View lastShown(String tag) {
        ViewGroup layout = SDKManager.getInstance().getLayout(tag);
        // The last child is the most recently added view, which is the one just shown.
        View view = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(view.isShown());
        return view;
    }

    /** Waits for the picture to load and the view to be shown under that tag. */
    private static View awaitAd(final String tag, final Class<? extends View> type) throws Exception {
        idleUntil(() -> {
            ViewGroup layout = SDKManager.getInstance().getLayout(tag);
            // The layout may not exist until the first view for the tag is shown, so null keeps
            // the wait going.
            return layout != null && type.isInstance(layout.getChildAt(layout.getChildCount() - 1));
        });
        return lastShown(tag);
    }

    /** Data with a big bitmap already cached, so the view shows at once. */
    private static NativeAdData cached(ADParam param) {
        // The URL is never fetched, because a bitmap is already set on the data.
        NativeAdData data = data(param, "file:/missing.png");
        data.setBigBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        return data;
    }

    /** Data as the yuans platforms give it: a media view only. */
    private static NativeAdData mediaOnly(ADParam param) {
        Context app = RuntimeEnvironment.getApplication();
        // No title, texts or picture are set, only the media view.
        return withMedia(new NativeAdData(app, param), new View(app));
    }

    private static NativeAdData withMedia(NativeAdData data, View media) {
        data.setMediaView(media);
        return data;
    }

    private static void closeByButton(View view, int closeId, ADParam param) {
        // Closing is checked only on an ad that is open.
        assertEquals(ADParam.Status.OPENING, param.getStatus());
        View close = view.findViewById(closeId);
        assertTrue(close.isShown());
        close.performClick();
        assertClosed(view, param);
    }

    private static void assertClosed(View view, ADParam param) {
        // A null parent means the view was removed from the layout.
        assertNull(view.getParent());
        assertEquals(ADParam.OpenResult.SUCCESS, param.getOpenResult());
        assertEquals(ADParam.Status.CLOSED, param.getStatus());
        assertNull(NativeDispachProxy.getInstance().getNativeDataById(param.getId()));
        // Nothing of the closed ad animates on.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    private static void assertCloseTarget(View close, int sizeDp, int paddingDp) {
        float density = close.getResources().getDisplayMetrics().density;
        // Sizes and padding are compared in pixels, rounded from dp by the display density.
        assertEquals(Math.round(sizeDp * density), close.getLayoutParams().width);
        assertEquals(Math.round(sizeDp * density), close.getLayoutParams().height);
        assertEquals(Math.round(paddingDp * density), close.getPaddingLeft());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
