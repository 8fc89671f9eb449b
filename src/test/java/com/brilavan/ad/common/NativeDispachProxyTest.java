/*
 * Exercises NativeDispachProxy under Robolectric. Params are built with AdTestSupport, loaded data
 * is attached with setNativeDataLoadSuccess, and the proxy is then asked to show, close or look up
 * data. Shown views land in layouts that SDKManager keeps per tag, such as msg, natSplash and
 * plaque. Assertions therefore read those layouts, the param's status and open result, and the
 * proxy's id-keyed data store. Each test that shows views starts the game first, and the looper is
 * idled until the status the step depends on is reached.
 */
package com.brilavan.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.testing.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The game's calls through NativeDispachProxy: embedded ads, native splash, closing, clicks and
 * the data store.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeDispachProxyTest {
    /**
     * This is the same instance the game reaches through getInstance. Every test uses its own ids
     * so that stored data never collides.
     */
    private final NativeDispachProxy proxy = NativeDispachProxy.getInstance();

    /** Param and data loaded as a platform reports them, then shown by dispatchNativeAd. */
    private static ADParam show(int id, String type, String openType, int subStyle, String position) throws Exception {
        ADParam param = AdTestSupport.param(id, type, openType, subStyle);
        param.setValue("positionName", position);
        // The data is stored against the param, and dispatchNativeAd later finds it there.
        param.setNativeDataLoadSuccess(AdTestSupport.data(param, AdTestSupport.imageFileUrl()));
        // dispatchNativeAd returns true once it accepts the param. The view appears only after the
        // picture loads, so the helper waits for OPENING.
        assertTrue(NativeDispachProxy.getInstance().dispatchNativeAd(param, null));
        AdTestSupport.idleUntil(() -> param.getStatus() == ADParam.Status.OPENING);
        return param;
    }

    private static Context app() {
        return SDKManager.getInstance().getApplication();
    }

    /** The view's rect relative to the ancestor: x, y, w, h. */
    private static String rect(View view, View ancestor) {
        int x = 0;
        int y = 0;
        for (View v = view; v != ancestor; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return x + "," + y + "," + view.getWidth() + "," + view.getHeight();
    }

    @Test
    public void openEmbeddedAdPlacesViewsAtJsonRectsAndCloses() {
        AdTestSupport.startGame();
        ADParam param = AdTestSupport.param(400, "msg", "msg", 0);
        // showRect places the media container. The clickRect entries place dialog_layout and then
        // dialog_btn, in that order, and color is optional.
        param.setValue("view_json", "{\"showRect\":{\"x\":20,\"y\":100,\"w\":200,\"h\":120},"
                + "\"clickRect\":[{\"x\":30,\"y\":110,\"w\":60,\"h\":40,\"color\":\"#80FF0000\"},"
                + "{\"x\":150,\"y\":230,\"w\":80,\"h\":30}]}");
        NativeAdData data = AdTestSupport.data(param, null);
        View media = new View(app());
        // A media view is set so that the embedded layout hosts it inside fl_mediaViewContainer
        // rather than showing a picture.
        data.setMediaView(media);
        param.setNativeDataLoadSuccess(data);

        assertTrue(proxy.openEmbeddedAd(data, SDKManager.getInstance().getADContainer(param)));
        AdTestSupport.idle();
        ViewGroup layout = SDKManager.getInstance().getLayout("msg");
        View mediaContainer = layout.findViewById(R.id.fl_mediaViewContainer);
        assertTrue(media.isShown() && media.getParent() == mediaContainer);
        // Each rect equals its JSON entry exactly, relative to the msg layout.
        assertEquals("20,100,200,120", rect(mediaContainer, layout));
        assertEquals("30,110,60,40", rect(layout.findViewById(R.id.dialog_layout), layout));
        assertEquals("150,230,80,30", rect(layout.findViewById(R.id.dialog_btn), layout));

        // Closing empties the msg layout, marks the param CLOSED and removes its data from the
        // store.
        proxy.closeEmbeddedAd(param);
        assertEquals(0, layout.getChildCount());
        assertEquals(ADParam.Status.CLOSED, param.getStatus());
        assertNull(proxy.getNativeDataById(400));

        // A color with "#" that doesn't parse leaves the default layout, and the ad shows.
        ADParam badColor = AdTestSupport.param(401, "msg", "msg", 0);
        // x and y are missing here, and the color starts with "#" but is not hex.
        badColor.setValue("view_json", "{\"showRect\":{\"w\":200,\"h\":120},\"clickRect\":[{\"color\":\"#nothex\"}]}");
        NativeAdData badData = AdTestSupport.data(badColor, null);
        badData.setMediaView(new View(app()));
        badColor.setNativeDataLoadSuccess(badData);
        assertTrue(proxy.openEmbeddedAd(badData, SDKManager.getInstance().getADContainer(badColor)));
        AdTestSupport.idle();
        assertTrue(badData.getMediaView().isShown());
    }

    @Test
    public void natSplashShowsOneAtATimeCountsDownAndSkips() throws Exception {
        AdTestSupport.startGame();
        ADParam first = AdTestSupport.param(410, "natSplash", "natSplash", 0);
        proxy.showNatSplash(AdTestSupport.data(first, AdTestSupport.imageFileUrl()));
        AdTestSupport.idleUntil(() -> first.getStatus() == ADParam.Status.OPENING);
        ADParam second = AdTestSupport.param(411, "natSplash", "natSplash", 0);
        // Showing a second natSplash while the first is open replaces the first.
        proxy.showNatSplash(AdTestSupport.data(second, AdTestSupport.imageFileUrl()));
        AdTestSupport.idleUntil(() -> second.getStatus() == ADParam.Status.OPENING);

        // The second replaced the first.
        ViewGroup layout = SDKManager.getInstance().getLayout("natSplash");
        assertEquals(ADParam.Status.CLOSED, first.getStatus());
        assertEquals(1, layout.getChildCount());
        // The splash shows the host app's name, which is read from its string resource.
        String appName = app().getString(R.string.app_name);
        assertTrue(AdTestSupport.showsText(layout, appName));

        TextView skip = layout.findViewById(R.id.close_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // At 150 ms the skip text reads 4s.
        assertEquals("跳过4s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // At 2150 ms it reads 2s.
        assertEquals("跳过2s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        // At 3850 ms it reads 1s and the splash is still open.
        assertEquals("跳过1s", skip.getText().toString());
        assertEquals(ADParam.Status.OPENING, second.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // At 4050 ms the 4 s countdown has run out: the splash is closed and the layout is empty.
        assertEquals(ADParam.Status.CLOSED, second.getStatus());
        assertEquals(0, layout.getChildCount());

        ADParam third = AdTestSupport.param(412, "natSplash", "natSplash", 0);
        proxy.showNatSplash(AdTestSupport.data(third, AdTestSupport.imageFileUrl()));
        AdTestSupport.idleUntil(() -> third.getStatus() == ADParam.Status.OPENING);
        ((View) layout.findViewById(R.id.close_view)).performClick();
        assertEquals(ADParam.Status.CLOSED, third.getStatus());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void closeByPositionClosesFirstShownMatchOnlyAndById() throws Exception {
        AdTestSupport.startGame();
        // Data of the same position without a view is skipped.
        ADParam notShown = AdTestSupport.param(420, "yuans", "msg", 0);
        notShown.setValue("positionName", "pos-420");
        // This data is stored under pos-420 but never dispatched, so it has no view on screen.
        notShown.setNativeDataLoadSuccess(AdTestSupport.data(notShown, AdTestSupport.imageFileUrl()));
        ADParam a = show(421, "yuans", "msg", 0, "pos-420");
        ADParam other = show(422, "yuans", "msg", 0, "pos-422");
        ADParam b = show(423, "yuans", "msg", 0, "pos-420");

        // Closing by position closes only the first shown match, id 421. The unshown 420 is
        // skipped and the later 423 stays open.
        proxy.closeNativeAD("pos-420");
        assertEquals(ADParam.Status.CLOSED, a.getStatus());
        assertEquals(ADParam.Status.OPENING, b.getStatus());
        assertEquals(ADParam.Status.LOADSUCC, notShown.getStatus());
        // The skipped data stays in the store, still LOADSUCC.
        assertTrue(proxy.getNativeDataById(420) != null);

        // SDKManager.closeYuansAD closes the next shown match for the position, leaving 422 under
        // its other position open.
        SDKManager.getInstance().closeYuansAD("pos-420");
        assertEquals(ADParam.Status.CLOSED, b.getStatus());
        assertEquals(ADParam.Status.OPENING, other.getStatus());

        // Closing by id also removes the data from the store.
        proxy.closeNativeAdById(422);
        assertEquals(ADParam.Status.CLOSED, other.getStatus());
        assertNull(proxy.getNativeDataById(422));
    }

    @Test
    public void clickReachesShownView() throws Exception {
        AdTestSupport.startGame();
        ADParam param = show(430, "msg", "plaque", 19, "pos-430");
        View close = SDKManager.getInstance().getLayout("plaque").findViewById(R.id.close_view);
        float density = app().getResources().getDisplayMetrics().density;
        // Plaque style 19 starts with an 11 dp close control.
        assertEquals(Math.round(11 * density), close.getLayoutParams().width);

        param.onClicked();
        // Plaque 19 restores a 25dp close target on click.
        assertEquals(Math.round(25 * density), close.getLayoutParams().width);
    }

    @Test
    public void storeKeepsDataByNonNegativeId() {
        AdTestSupport.startGame();
        // Built with plaque style 3, this data is only stored and never shown.
        NativeAdData data = AdTestSupport.data(AdTestSupport.param(440, "msg", "plaque", 3), null);
        proxy.putNativeData(440, data);
        assertSame(data, proxy.getNativeDataById(440));
        // SDKManager finds the same object by param as the proxy does by id.
        assertSame(data, SDKManager.getInstance().getNativeData(data.getADParam()));
        proxy.removeNativeData(440);
        assertNull(proxy.getNativeDataById(440));

        // A negative id is not stored.
        proxy.putNativeData(-440, data);
        assertNull(proxy.getNativeDataById(-440));
        // Anything but native data is not stored.
        proxy.putNativeData(441, "not native data");
        assertNull(proxy.getNativeDataById(441));
    }

    @Test
    public void intValueIsZeroWhenMissingOrNotANumber() {
        ADParam param = new ADParam(450, "code-450");
        param.setValue("xdelay", "1500");
        param.setValue("closeViewSize", "big");
        assertEquals(1500, param.getIntValue("xdelay"));
        // A value that does not parse as a number reads as 0, the same as a missing key.
        assertEquals(0, param.getIntValue("closeViewSize"));
        assertEquals(0, param.getIntValue("missing"));
    }
}
