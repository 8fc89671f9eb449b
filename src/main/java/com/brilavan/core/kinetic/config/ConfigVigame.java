/*
 * Provides screen helpers through one lazily created shared instance. getScreenOrientation reads
 * the application's current configuration through CoreManager and maps it to an ActivityInfo
 * constant. setFullScreen sets the fullscreen flag on the window of whichever activity it is
 * given.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * The game's screen settings.
 */
public class ConfigVigame {
    private static ConfigVigame instance;

    /**
     * Synchronized, so concurrent first calls create only one instance; nothing in this class ever
     * resets it.
     */
    public static synchronized ConfigVigame getInstance() {
        if (instance == null) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) when the app's current configuration is
     * landscape, else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1).
     */
    public int getScreenOrientation() {
        int orientation = CoreManager.getInstance().getApplication().getResources().getConfiguration().orientation;
        // Any value other than landscape, including ORIENTATION_UNDEFINED, maps to portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void setFullScreen(Activity activity) {
        // Passing the flag as both value and mask sets only that bit and leaves the window's other
        // flags unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
