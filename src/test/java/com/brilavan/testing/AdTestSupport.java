package com.brilavan.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.kinetic.api.CoreManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the ad tests share: the game's Activity, params and data as a platform fills them, and
 * waiting for the main looper.
 */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Starts an Activity and hands it to the library, as the game does. */
    public static Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreManager.getInstance().setActivity(activity);
        return activity;
    }

    /** A param as the game fills it for a native ad; msg and yuans views read width, x and y. */
    public static ADParam param(int id, String type, String openType, int subStyle) {
        ADParam param = new ADParam(id, "code-" + id);
        param.setValue("type", type);
        param.setValue("openType", openType);
        param.setValue("subStyle", String.valueOf(subStyle));
        param.setValue("positionName", "position-" + id);
        param.setValue("adAgentName", "test");
        param.setValue("width", "300");
        param.setValue("height", "200");
        param.setValue("x", "0");
        param.setValue("y", "100");
        return param;
    }

    /** Native data with texts and one image URL, as a platform adapter fills it. */
    public static NativeAdData data(ADParam param, String imageUrl) {
        NativeAdData data = new NativeAdData(CoreManager.getInstance().getApplication(), param);
        data.setTitle("Title " + param.getId());
        data.setDesc("Desc " + param.getId());
        data.setButtonText("Go " + param.getId());
        data.setIconUrl(imageUrl);
        List<String> images = new ArrayList<>();
        images.add(imageUrl);
        data.setImageList(images);
        return data;
    }

    /** A small PNG file, as a file URL. */
    public static String imageFileUrl() throws Exception {
        File file = File.createTempFile("ad-", ".png");
        file.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (pictures load on other threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown TextView in the tree has that text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
