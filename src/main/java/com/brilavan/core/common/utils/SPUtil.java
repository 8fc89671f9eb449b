/*
 * Opens private SharedPreferences by name on the application that CoreManager holds.
 * CoreManager.setActivity must therefore have been called before any read or write.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * Int values kept in the application's SharedPreferences, one preferences file per name.
 */
public class SPUtil {
    private static SharedPreferences getPreferences(String name) {
        return CoreManager.getInstance().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(String name, String key, int defaultValue) {
        return getPreferences(name).getInt(key, defaultValue);
    }

    public static void setInt(String name, String key, int value) {
        // apply writes to disk in the background, while getInt sees the new value at once.
        getPreferences(name).edit().putInt(key, value).apply();
    }
}
