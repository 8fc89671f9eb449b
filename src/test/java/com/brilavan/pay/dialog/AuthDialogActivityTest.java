/*
 * Starts each of the four pay auth dialog activities under Robolectric in a landscape and then a
 * portrait configuration. DIALOGS and CONFIRM_IDS are parallel arrays, where index i pairs a
 * dialog class with its confirm button id, so their order must match.
 */
package com.brilavan.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brilavan.R;
import com.brilavan.testing.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay auth dialogs: screen settings from the game config, and only their buttons close them.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogActivityTest {
    private static final Class<?>[] DIALOGS = {HuaweiAuthDialogActivity.class, MiAuthDialogActivity.class,
            OppoAuthDialogActivity.class, VivoAuthDialogActivity.class};
    private static final int[] CONFIRM_IDS = {R.id.huawei_auth_confirm, R.id.mi_auth_confirm,
            R.id.oppo_auth_confirm, R.id.vivo_auth_confirm};

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> dialog) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), dialog);
        // setup takes the activity through create, start and resume, so its window flags and
        // orientation are already applied.
        return Robolectric.buildActivity((Class<Activity>) dialog, intent).setup().get();
    }

    @Test
    public void landscapeDialogsAreFullScreenAndCloseOnlyByConfirm() {
        // The qualifiers are set before the game and the dialogs start, so the configuration they
        // read is landscape.
        RuntimeEnvironment.setQualifiers("land");
        AdTestSupport.startGame();
        for (int i = 0; i < DIALOGS.length; i++) {
            Activity dialog = start(DIALOGS[i]);
            String name = DIALOGS[i].getSimpleName();
            // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; in the portrait test 1 is
            // SCREEN_ORIENTATION_PORTRAIT.
            assertEquals(name, 0, dialog.getRequestedOrientation());
            int flags = dialog.getWindow().getAttributes().flags;
            assertTrue(name, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

            dialog.onBackPressed();
            // An ACTION_OUTSIDE touch at (-10, -10) must leave the dialog open, just as back does.
            MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
            dialog.onTouchEvent(outside);
            assertFalse(name, dialog.isFinishing());

            // isFinishing turns true as soon as finish is called, with no looper turn needed.
            dialog.findViewById(CONFIRM_IDS[i]).performClick();
            assertTrue(name, dialog.isFinishing());
        }
    }

    @Test
    public void portraitDialogsAskPortraitAndMiClosesByItsCloseButton() {
        RuntimeEnvironment.setQualifiers("port");
        AdTestSupport.startGame();
        for (Class<?> dialog : DIALOGS) {
            assertEquals(dialog.getSimpleName(), 1, start(dialog).getRequestedOrientation());
        }
        // Only the Mi dialog is checked for a second way out, through its own close button.
        Activity mi = start(MiAuthDialogActivity.class);
        mi.findViewById(R.id.mi_auth_dialog_close_btn).performClick();
        assertTrue(mi.isFinishing());
    }
}
