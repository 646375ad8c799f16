package com.lorverex.gameplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;

import com.lorverex.gameplanet.activity.LoginActivity;
import com.lorverex.gameplanet.entity.LoginBean;
import com.lorverex.gameplanet.http.Api;
import com.lorverex.gameplanet.http.ApiService;
import com.lorverex.gameplanet.utils.SPUtil;

import gameserver.PlanetServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the app under Robolectric against one server stand-in for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String PAGE = "file:///android_asset/index.html";
    /** Version 2 is out, and it is a forced update (the app is version 1). */
    static PlanetServer server;

    @Before
    public void host() throws Exception {
        if (server == null) {
            server = new PlanetServer(2, 1).start(0);
            System.setProperty("gameplanet.base_url", server.baseUrl());
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The user has not yet let the app install packages.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // What the user granted at the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // FileProvider keeps its roots for the process; each test has a new files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /** Rx clicks drop a tap within a second of the last one on that view. */
    static void pause() throws InterruptedException {
        Thread.sleep(1100);
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity an intent names, as the host would. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The next of the app's own screens that was opened, passing over system screens. */
    static Intent next() {
        return next(intent -> intent.getComponent() != null);
    }

    static Intent next(Predicate<Intent> wanted) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !wanted.test(intent));
        return intent;
    }

    static Intent awaitNext() {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = next()) != null);
        return found[0];
    }

    static WebView page(Activity activity, int id) {
        return page(activity.getWindow().getDecorView(), id);
    }

    static WebView page(View root, int id) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) root.findViewById(id)).getView();
    }

    static String loaded(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Waits for the bundled page to load, finishes it as the WebView would, and gives what was sent. */
    static String finish(WebView page) {
        await(() -> PAGE.equals(loaded(page)));
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        idle();
        return loaded(page);
    }

    /** Calls the app from the page, on a thread of its own as the WebView's bridge does. */
    static void bridge(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        idle();
    }

    /** Stops the server stand-in; the call returned starts it again on the same port. */
    static Runnable serverDown() {
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        return () -> {
            try {
                server = new PlanetServer(2, 1).start(port);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        };
    }

    /** The page's login call shows the login dialog, whose confirm opens the login screen. */
    static void assertLoginDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您还没有登录哟", shadowOf(dialog).getMessage());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Takes the network away; give the answer back to restore it. */
    static NetworkInfo goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return info;
    }

    static void goOnline(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static String phone() {
        return "139" + (10_000_000 + new Random().nextInt(89_999_999));
    }

    /** Registers a user on the server, as the login screen would, and gives the phone and token. */
    static String[] register(String nickName) {
        String phone = phone();
        ApiService api = Api.getInstance().getApiService();
        api.getCode(Collections.singletonMap("userMobile", phone)).blockingFirst();
        LoginBean bean = new LoginBean();
        bean.setUserMobile(phone);
        bean.setCode(server.lastCode(phone));
        bean.setRegister(1);
        bean.setInvitationCode("STAR1");
        bean.setNickName(nickName);
        return new String[] {phone, api.login(bean).blockingFirst().getReturnData().getUserToken()};
    }

    /** A registered user, logged in as the login screen leaves it. */
    static String logIn(String nickName) {
        String[] user = register(nickName);
        SPUtil.setString("token", user[1]);
        SPUtil.setString("nickname", nickName);
        SPUtil.setString("login", "login");
        return user[0];
    }

    /** The user's answer in the system's permission dialog that the activity opened last. */
    static void answerPermissions(Activity activity, int result) {
        ShadowActivity.IntentForResult ask;
        do {
            ask = shadowOf(activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.intent.getAction()));
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }
}
