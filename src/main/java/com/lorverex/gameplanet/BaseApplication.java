/*
 * Sets up process-wide state when the app starts. It keeps a static reference to the application
 * for code that has no Context, registers for push messages only in the main process, and
 * registers the activity-result helper. getVersion reads the installed version name through that
 * static reference, so it must only run after onCreate has set it.
 */
package com.lorverex.gameplanet;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import rx_activity_result2.RxActivityResult;

public class BaseApplication extends Application
{
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private static BaseApplication mInstance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stored before anything else so that getInstance and getVersion work for any code that
        // runs later in this process.
        mInstance = this;
        // The application class is created in every process of the app, and this check limits push
        // registration to the main one.
        if (shouldInit())
        {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        RxActivityResult.register(this);
    }

    public static Context getInstance()
    {
        return mInstance;
    }

    /**
     * 获取当前本地APP版本名
     */
    public static String getVersion()
    {
        try {
            PackageManager manager = BaseApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(mInstance.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure yields an empty string rather than null.
            return "";
        }
    }

    /**
     * 判断是否需要初始化
     */
    private boolean shouldInit()
    {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos)
        {
            // True only for the entry whose pid is this process and whose name equals the package
            // name, which is the default name of the main process.
            if (info.pid == myPid && mainProcessName.equals(info.processName))
            {
                return true;
            }
        }
        return false;
    }
}
