/*
 * Static helpers that read from the application instance: a phone-number check, a connectivity
 * check and the installed version code.
 */
package com.lorverex.gameplanet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorverex.gameplanet.BaseApplication;

public class Utils {

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so "13900001111" passes, while a 12-digit number
        // or one starting with 2 fails.
        return mobile.matches("1\\d{10}");
    }

    /**
     * 当前网络是否已连接
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as offline; AppTest's goOffline sets exactly that, and
        // MaliActivity then shows its no-network panel.
        return info != null && info.isConnected();
    }

    /**
     * 获取当前本地APP版本号
     */
    public static int getVersionCode() {
        Context context = BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports version 0.
            return 0;
        }
    }
}
