package com.lorverex.gameplanet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.lorverex.gameplanet.entity.LoginBean;
import com.lorverex.gameplanet.http.Api;
import com.lorverex.gameplanet.http.ApiService;
import com.lorverex.gameplanet.utils.SPUtil;

import gameserver.PlanetServer;

import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** The next screen the app opened, passing over system screens such as the permission dialog. */
    static Intent next() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null
                && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    static Intent awaitNext() {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = next()) != null);
        return found[0];
    }

    static WebView page(Activity activity, int id) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView();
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

    static String phone() {
        return "139" + (10_000_000 + new Random().nextInt(89_999_999));
    }

    /** Registers a user on the server and stores the login as the login screen does. */
    static String logIn(String nickName) {
        String phone = phone();
        ApiService api = Api.getInstance().getApiService();
        api.getCode(Collections.singletonMap("userMobile", phone)).blockingFirst();
        LoginBean bean = new LoginBean();
        bean.setUserMobile(phone);
        bean.setCode(server.lastCode(phone));
        bean.setRegister(1);
        bean.setInvitationCode("STAR1");
        bean.setNickName(nickName);
        SPUtil.setString("token", api.login(bean).blockingFirst().getReturnData().getUserToken());
        SPUtil.setString("nickname", nickName);
        SPUtil.setString("login", "login");
        return phone;
    }
}
