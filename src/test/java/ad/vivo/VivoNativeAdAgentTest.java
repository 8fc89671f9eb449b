/*
 * Drives VivoNativeAdAgent under Robolectric, whose main looper runs posted work only when a test
 * idles it. Each test starts the game, calls VivoAdInit.init and creates a new agent. It then
 * loads ADParams and advances virtual time to check status, fail codes, view sizes, splash
 * countdowns and close handling. Helpers look up the loaded express view through
 * NativeDispachProxy's id-keyed data store, which the agent fills on load. Because an agent's
 * first load is held back until 3 s after init, tests call firstLoad before asserting on a first
 * loaded param.
 */
package ad.vivo;

import static com.brilavan.testing.AdTestSupport.find;
import static com.brilavan.testing.AdTestSupport.idle;
import static com.brilavan.testing.AdTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.testing.AdTestSupport;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The vivo adapter as the game drives it: express, splash and interstitial video ads on the
 * SDK stand-in. The display is 320x470 at density 1, so dp and px are equal.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoNativeAdAgentTest {
    private Activity activity;
    /**
     * Recreated before every test, so each test's first load meets the 3 s wait again.
     */
    private VivoNativeAdAgent agent;

    @Before
    public void startGame() {
        activity = AdTestSupport.startGame();
        // The first load's 3 s delay is counted from this call, so init must run before the agent
        // is created and used.
        VivoAdInit.getInstance().init();
        agent = new VivoNativeAdAgent();
    }

    @Test
    public void firstLoadWaitsOutThreeSecondsFromInitAndFailedLoadReportsMinus20() {
        // init() ran just before, often in the same millisecond.
        ADParam param = param(100, "msg");
        agent.loadAd(param);
        // At 2.5 s the held-back load has not run, so the status is still IDLE. The next 500 ms
        // reach the 3 s mark and the load succeeds.
        idleFor(2500);
        assertEquals(ADParam.Status.IDLE, param.getStatus());
        idleFor(500);
        assertEquals(ADParam.Status.LOADSUCC, param.getStatus());

        // A later load is not delayed; an empty position code fails.
        ADParam empty = new ADParam(101, "");
        empty.setValue("strategyType", "msg");
        agent.loadAd(empty);
        // A plain idle is enough here because only the agent's first load is delayed.
        idle();
        assertEquals(ADParam.Status.LOADFAIL, empty.getStatus());
        assertEquals("-20", empty.getFailCode());
    }

    @Test
    public void loadSizeComesFromParamElseDisplay() {
        ADParam sized = param(102, "msg");
        firstLoad(sized);
        // With width and height present in the param, the SDK content view takes exactly those
        // values as its layout size.
        assertSize(300, 200, content(expressView(102)));

        // Banner without a size: 90% of the display's shorter side, 100 dp high.
        ADParam banner = unsized(param(103, "banner"));
        agent.loadAd(banner);
        idle();
        // 288 is 90% of 320, the display's shorter side. At density 1 the 100 dp height is also
        // 100 px.
        assertSize(288, 100, content(expressView(103)));
    }

    @Test
    public void splashCountsDownToCloseOrClosesOnSkip() {
        // The decor view is searched because the splash's express view is not looked up through
        // the data store but found anywhere in the window.
        View root = activity.getWindow().getDecorView();
        ADParam counted = splashParam(110);
        firstLoad(counted);
        assertEquals(ADParam.Status.LOADSUCC, counted.getStatus());
        agent.showSplash(counted, SDKManager.getInstance().getADContainer(counted));
        idle();
        assertTrue(find(root, VivoNativeExpressView.class).isShown());
        assertEquals(ADParam.Status.OPENING, counted.getStatus());
        // Checked 150 ms after the show, the skip text reads 4s. One second later it reads 3s.
        idleFor(150);
        assertTrue(showsText(root, "跳过|4s"));
        idleFor(1000);
        assertTrue(showsText(root, "跳过|3s"));
        // Open success is not reported while the splash is still counting down.
        assertEquals(ADParam.OpenResult.NONE, counted.getOpenResult());
        // The total reaches 4050 ms after the show, past the 4 s countdown. The splash closes
        // itself, reports open success at that point, and removes its view.
        idleFor(2900);
        assertEquals(ADParam.OpenResult.SUCCESS, counted.getOpenResult());
        assertEquals(ADParam.Status.CLOSED, counted.getStatus());
        assertNull(find(root, VivoNativeExpressView.class));

        // A splash shown over a running one keeps its own 4 s, and its skip closes it.
        ADParam running = splashParam(113);
        agent.loadAd(running);
        idle();
        agent.showSplash(running, new ADContainer(activity));
        // The first splash is shown and runs for 2 s before the second one is loaded and shown on
        // top of it.
        idleFor(2000);
        ADParam skipped = splashParam(111);
        agent.loadAd(skipped);
        idle();
        agent.showSplash(skipped, new ADContainer(activity));
        // This is 4.5 s after the first show but only 2.5 s after the second, so the second's
        // countdown has not run out yet.
        idleFor(2500);
        assertTrue(find(root, VivoNativeExpressView.class).isShown());
        // close_view is the skip control. After this click, the null check also confirms that no
        // express view from the first splash remains.
        activity.findViewById(R.id.close_view).performClick();
        assertEquals(ADParam.OpenResult.SUCCESS, skipped.getOpenResult());
        assertEquals(ADParam.Status.CLOSED, skipped.getStatus());
        assertNull(find(root, VivoNativeExpressView.class));
    }

    @Test
    public void splashWithoutViewFailsAndIdMinusOneShowsAtOnceThroughSplashTrack() {
        ADParam notLoaded = splashParam(112);
        // Id 112 was never loaded, so there is no view to show. The open fails at once with -19,
        // without any idling.
        agent.showSplash(notLoaded, new ADContainer(activity));
        assertEquals(ADParam.OpenResult.FAIL, notLoaded.getOpenResult());
        assertEquals("-19", notLoaded.getFailCode());

        // With id -1 the load itself shows the splash, with no showSplash call. adAgentName
        // supplies the name that appears in the logged events.
        ADParam track = splashParam(-1);
        track.setValue("adAgentName", "vivo");
        firstLoad(track);
        View root = activity.getWindow().getDecorView();
        assertTrue(find(root, VivoNativeExpressView.class).isShown());
        activity.findViewById(R.id.close_view).performClick();
        assertNull(find(root, VivoNativeExpressView.class));
        // Unlike the splash counted down above, closing this one leaves the open result at NONE.
        // The show is traced only through the log events checked below.
        assertEquals(ADParam.OpenResult.NONE, track.getOpenResult());
        List<String> events = new ArrayList<>();
        // ShadowLog keeps the messages logged under the ADParam tag. containsAll ignores their
        // order and any other messages between them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADParam")) {
            events.add(item.msg);
        }
        // Each message carries the param's code, which is "code-" followed by the id, so id -1
        // gives code--1.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("splash vivo LOADDATA code=code--1",
                "splash vivo SELFSHOW code=code--1", "splash vivo CLOSE code=code--1")));
    }

    @Test
    public void interstitialVideoShowsOnceAndClosesThroughItsControl() {
        ADParam video = AdTestSupport.param(120, "video", "video", 0);
        agent.loadVideoAd(video);
        idle();
        assertEquals(ADParam.Status.LOADSUCC, video.getStatus());
        ADContainer container = SDKManager.getInstance().getADContainer(video);
        // Showing needs no idling: the code text is on screen as soon as showVideoAd returns.
        agent.showVideoAd(video, container);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(showsText(content, "code-120"));
        // Open success is reported at close.
        assertEquals(ADParam.OpenResult.NONE, video.getOpenResult());
        // The video's close control is the only ImageView under the content view.
        find(content, ImageView.class).performClick();
        assertFalse(showsText(content, "code-120"));
        assertEquals(ADParam.OpenResult.SUCCESS, video.getOpenResult());
        assertEquals(ADParam.Status.CLOSED, video.getStatus());

        // The same param cannot be shown a second time once its video has closed; the show fails
        // with -18.
        agent.showVideoAd(video, container);
        assertEquals(ADParam.OpenResult.FAIL, video.getOpenResult());
        assertEquals("-18", video.getFailCode());

        // A failed load leaves nothing to show.
        ADParam empty = new ADParam(121, "");
        agent.loadVideoAd(empty);
        idle();
        assertEquals("-20", empty.getFailCode());
        // A param whose load failed also fails its show with -18.
        agent.showVideoAd(empty, container);
        assertEquals("-18", empty.getFailCode());
    }

    @Test
    public void shownExpressViewFollowsHostPauseResumeCloseAndDestroy() {
        ADParam shown = param(130, "msg");
        firstLoad(shown);
        NativeAdData data = data(130);
        VivoNativeExpressView view = (VivoNativeExpressView) data.getMediaView();
        // With the data already stored by the load, dispatching the param puts its express view on
        // screen.
        NativeDispachProxy.getInstance().dispatchNativeAd(shown, null);
        idle();
        assertTrue(view.isShown());
        final List<String> events = new ArrayList<>();
        // Only pause and continue record events, so the list shows exactly which lifecycle calls
        // the agent passed on to the shown view.
        data.setMediaListener(new NativeAdData.MediaListener() {
            public void onVideoLoad() {
            }

            public void onVideoAdStartPlay() {
            }

            public void onVideoAdPaused() {
                events.add("paused");
            }

            public void onVideoAdContinuePlay() {
                events.add("continued");
            }

            public void onVideoAdComplete() {
            }

            public void onVideoError(int code, String message) {
            }
        });
        // The pair must produce exactly paused then continued, with no extra events and nothing
        // out of order.
        agent.onPause();
        agent.onResume();
        assertEquals(Arrays.asList("paused", "continued"), events);

        // Closing the shown view closes the data, which destroys the express view.
        NativeDispachProxy.getInstance().closeNativeAdById(130);
        assertEquals(ADParam.Status.CLOSED, shown.getStatus());
        // A destroyed express view has no children left; that is how this test detects
        // destruction.
        assertEquals(0, view.getChildCount());

        ADParam dropped = param(131, "msg");
        agent.loadAd(dropped);
        idle();
        VivoNativeExpressView droppedView = expressView(131);
        // destroyAd also destroys a view that was loaded but never shown.
        agent.destroyAd(dropped);
        assertEquals(0, droppedView.getChildCount());
    }

    @Test
    public void registeredViewSavesSizePerStrategyTypeAndSizesPlaqueClose() {
        // Content 300x200 in a 400x400 parent: saves 400 wide.
        firstLoad(param(140, "msg"));
        // The 300x200 content sits in a 400x400 parent. The saved width is the parent's 400, not
        // the content's 300.
        register(140, 400);

        // closeViewSize is kept within 10..20 dp; missing means 20.
        String[] closeViewSizes = {"5", "15", "30", null};
        // Expected sizes pair up in order: 5 is raised to 10, 15 stays 15, 30 is capped at 20, and
        // null falls back to 20.
        int[] expected = {10, 15, 20, 20};
        for (int i = 0; i < expected.length; i++) {
            ADParam plaque = param(141 + i, "plaque");
            plaque.setValue("closeViewSize", closeViewSizes[i]);
            agent.loadAd(plaque);
            idle();
            register(141 + i, 300);
            // The close control sits in the first RelativeLayout found under the express view, and
            // its content description identifies it.
            RelativeLayout close = find(expressView(141 + i), RelativeLayout.class);
            assertEquals("closeContainer", close.getContentDescription());
            View control = close.getChildAt(0);
            // Width and height are compared as one string so that a failure shows both values.
            assertEquals(expected[i] + "x" + expected[i], control.getWidth() + "x" + control.getHeight());
        }

        // The next msg load without a size reads back the msg width, not the plaque one.
        ADParam next = unsized(param(150, "msg"));
        agent.loadAd(next);
        idle();
        // The plaque loads registered at 300 wide after the msg load, yet the msg load reads back
        // 400. Saved sizes are therefore kept apart by strategy type.
        assertEquals(400, content(expressView(150)).getLayoutParams().width);

        // Without strategyType, the size is saved and read back under yuans.
        agent.loadAd(AdTestSupport.param(160, "yuans", "msg", 0));
        idle();
        // Registering in a 500 px square saves width 500 under yuans.
        register(160, 500);
        ADParam nextYuans = unsized(AdTestSupport.param(161, "yuans", "msg", 0));
        agent.loadAd(nextYuans);
        idle();
        assertEquals(500, content(expressView(161)).getLayoutParams().width);
    }

    /**
     * Puts strategyType explicitly as well. The agent's size choice, size saving and splash
     * handling all follow that value.
     */
    private static ADParam param(int id, String strategyType) {
        ADParam param = AdTestSupport.param(id, "msg", strategyType, 0);
        param.setValue("strategyType", strategyType);
        return param;
    }

    private static ADParam splashParam(int id) {
        return param(id, "splash");
    }

    /**
     * With width and height cleared, the agent falls back to a saved size for the strategy type,
     * or else to the display.
     */
    private static ADParam unsized(ADParam param) {
        param.setValue("width", null);
        param.setValue("height", null);
        return param;
    }

    /** An agent's first load waits out 3 s from init. */
    private void firstLoad(ADParam param) {
        agent.loadAd(param);
        idleFor(3000);
    }

    private static void idleFor(long millis) {
        // Advances the looper's virtual clock, running every task due within that span; tasks due
        // later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static NativeAdData data(int id) {
        return (NativeAdData) NativeDispachProxy.getInstance().getNativeDataById(id);
    }

    private static VivoNativeExpressView expressView(int id) {
        // The cast requires that the load stored data for this id with an express view as its
        // media view.
        return (VivoNativeExpressView) data(id).getMediaView();
    }

    /** The SDK's ad content, sized from the load's params. */
    private static View content(VivoNativeExpressView view) {
        // The SDK content is the first child of the express view's first child.
        return ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    }

    private static void assertSize(int width, int height, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        assertEquals(width + "x" + height, params.width + "x" + params.height);
    }

    /** Shows the express view in a square parent and registers it, as a native view does. */
    private void register(int id, int side) {
        FrameLayout parent = new FrameLayout(activity);
        activity.addContentView(parent, new FrameLayout.LayoutParams(side, side));
        parent.addView(expressView(id));
        data(id).registerView(new ViewBinder.Builder(parent).build(), new ArrayList<View>(),
                (FrameLayout.LayoutParams) parent.getLayoutParams());
        // Runs the work posted by registerView and the layout pass before the test reads any
        // sizes.
        idle();
    }
}
