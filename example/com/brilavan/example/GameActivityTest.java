package com.brilavan.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brilavan.ad.common.ADParam;
import com.brilavan.testing.AdTestSupport;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The example run as the game runs it: a vivo native ad loads and, on the player's tap, shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void loadedAdShowsOnTap() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The first load waits out 3 s from the adapter's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADParam.Status.LOADSUCC, activity.param.getStatus());

        activity.showButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        VivoNativeExpressView expressView = AdTestSupport.find(activity.getWindow().getDecorView(), VivoNativeExpressView.class);
        assertTrue(expressView != null && expressView.isShown());
        assertEquals(ADParam.OpenResult.SUCCESS, activity.param.getOpenResult());
    }
}
