package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Xiaomi push client, which no registry here serves. It sends nothing: it keeps
 * the registration and the current alias in its own SharedPreferences ("mipush"), so that what
 * the app set can be seen.
 */
public class MiPushClient {
    private static final String PREFERENCES = "mipush";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        preferences(context).edit().putString("appId", appId).putString("appKey", appKey).apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        preferences(context).edit().putString("alias", alias).apply();
    }

    public static void unsetAlias(Context context, String alias, String category) {
        SharedPreferences preferences = preferences(context);
        if (alias != null && alias.equals(preferences.getString("alias", null))) {
            preferences.edit().remove("alias").apply();
        }
    }
}
