package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the game's application and its current Activity, which the game hands in.
 */
public class CoreManager {
    private static CoreManager instance;
    private Application application;
    private Activity activity;

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * Called by the game with its current Activity; the application is taken from it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.application = activity.getApplication();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }
}
