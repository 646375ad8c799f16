/*
 * Makes the activity's status bar translucent through a window flag, applied only from KitKat on,
 * where the flag was added.
 */
package com.lorverex.gameplanet.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StateBarTranslucentUtils {

    /**
     * 沉浸式状态栏
     */
    public static void setStateBarTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
