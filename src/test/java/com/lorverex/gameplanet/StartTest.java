/*
 * Tests SplashActivity's permission request on a first start. Both permissions are denied
 * beforehand so the splash has to ask for them. Granting leads to MainActivity after the splash
 * delay, and denying shows a toast and closes the splash without opening anything.
 */
package com.lorverex.gameplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lorverex.gameplanet.activity.MainActivity;
import com.lorverex.gameplanet.activity.SplashActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Before
    public void firstStart() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Starts the splash, checks that its request includes both permissions, and answers the
     * request with result.
     */
    private Activity answer(int result) {
        Activity splash = start(SplashActivity.class);
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        answerPermissions(splash, result);
        return splash;
    }

    @Test
    public void grantedOpensMainAfterTheSplashAndRegistersPush() {
        Context app = RuntimeEnvironment.getApplication();
        // Push registration must already have stored an appId in the "mipush" preferences before
        // the permission answer.
        assertNotNull(app.getSharedPreferences("mipush", 0).getString("appId", null));
        Activity splash = answer(PackageManager.PERMISSION_GRANTED);
        long asked = System.currentTimeMillis();
        assertEquals(MainActivity.class.getName(), awaitNext().getComponent().getClassName());
        // At least 1100 ms must pass between the answer and the start of MainActivity.
        assertTrue(System.currentTimeMillis() - asked >= 1100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedSaysSoAndCloses() {
        Activity splash = answer(PackageManager.PERMISSION_DENIED);
        assertEquals("请授予必要的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // No further activity may be started after a denial.
        assertEquals(null, next());
    }
}
