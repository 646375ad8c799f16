package com.lorverex.gameplanet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.lorverex.gameplanet.activity.SplashActivity;

import gameserver.PlanetServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start, run by the README's start command: does the host's part and no more. It starts
 * the server stand-in, points the app at it, launches SplashActivity (which creates
 * BaseApplication), grants the permissions as the user would, lets the splash time pass, and
 * prints the screen that shows and what the Home page received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void start() throws Exception {
        PlanetServer server = new PlanetServer(1, 0).start(0);
        System.setProperty("gameplanet.base_url", server.baseUrl());
        // Robolectric's device clock starts in 1970; the host sets it to the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The user allows everything in the system's permission dialog.
            ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
            String[] names = ask.intent.getStringArrayExtra(PERMISSION_NAMES);
            int[] granted = new int[names.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, granted));

            Intent next = waitForStartedActivity(splash);
            Class<? extends Activity> started =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(started, next).setup().get();
            System.out.println("showing: " + main.getClass().getSimpleName());

            WebView page = null;
            for (int i = 0; i < 100 && page == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                View view = main.findViewById(R.id.wv_web_view);
                com.tencent.smtt.sdk.WebView web = (com.tencent.smtt.sdk.WebView) view;
                if (web != null && "file:///android_asset/index.html".equals(
                        shadowOf((WebView) web.getView()).getLastLoadedUrl())) {
                    page = (WebView) web.getView();
                } else {
                    Thread.sleep(100);
                }
            }
            shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/index.html");
            System.out.println("Home page: " + shadowOf(page).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    private static Intent waitForStartedActivity(Activity splash) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(splash).getNextStartedActivity();
            // The permission request itself shows as a started system screen: passed over.
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the splash opened nothing");
    }
}
