/*
 * Static getters and setters over one private preferences file, reached through the application
 * instance. A missing string reads as "" and a missing boolean as false, so "" stands for unset;
 * the logout test expects "" for every cleared key.
 */
package com.lorverex.gameplanet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorverex.gameplanet.BaseApplication;

/**
 * The app's stored values, in one SharedPreferences file.
 */
public class SPUtil {
    private static final String FILE_NAME = "gameplanet";

    private static SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so reads
        // in the same process see the value straight away.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
