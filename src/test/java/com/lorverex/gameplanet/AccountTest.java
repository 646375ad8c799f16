/*
 * Robolectric tests of the account flows against the PlanetServer that AppTest starts. That server
 * announces a forced update to version 2 over the app's version 1. The tests cover storing the
 * profile and push alias at startup, the forced-update download and its cancel, the settings
 * screen's display and copy, the service call under both permission answers, and logout.
 */
package com.lorverex.gameplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.lorverex.gameplanet.activity.MainActivity;
import com.lorverex.gameplanet.activity.SettingActivity;
import com.lorverex.gameplanet.utils.SPUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * The "mipush" preferences file holds the push alias, so the tests read its "alias" key to see
     * whether the app set or cleared it.
     */
    static SharedPreferences push() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    static String text(SettingActivity setting, int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedInStartStoresTheUserInfoAndSetsThePushAlias() {
        // logIn registers a fresh random phone and stores token, nickname and login, so
        // MainActivity treats the user as logged in.
        String phone = logIn("Luna");
        start(MainActivity.class);
        // A stored chainId is taken as the sign that the profile answer has been saved, and the
        // other keys are checked only after it.
        await(() -> !SPUtil.getString("chainId").isEmpty());
        assertEquals(phone, SPUtil.getString("mobile"));
        assertEquals("Luna", SPUtil.getString("nickname"));
        // A freshly registered account has "0" for each of these values.
        for (String key : new String[] {"zhima", "idCard", "total", "num"}) {
            assertEquals("0", SPUtil.getString(key));
        }
        // The alias is the phone itself, and the app's own boolean "alias" records that it was
        // set.
        assertEquals(phone, push().getString("alias", null));
        assertTrue(SPUtil.getBoolean("alias"));
    }

    private MainActivity awaitUpdateDialog() {
        // AppTest's setup sets this to false; allowing it here lets the flow reach the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = start(MainActivity.class);
        // The server's version-2 answer makes MainActivity show this dialog, and checking the
        // message confirms it is the update dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("\"游戏星球\"已推出新版本。如果爱，请下载。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        return main;
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        MainActivity main = awaitUpdateDialog();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载中", shadowOf(progress).getMessage());
        // The one-element array lets the lambda hand out the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] installer = new Intent[1];
        // next with a predicate skips any other started activities until it reaches the
        // installer's view intent.
        await(() -> (installer[0] = next(intent -> Intent.ACTION_VIEW.equals(intent.getAction()))) != null);
        // The package is offered through the app's FileProvider authority with a read grant, so
        // the installer can open a file it does not own.
        assertEquals("com.lorverex.gameplanet.FileProvider", installer[0].getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download lands as gameplanet.apk in the app's external Downloads folder, and its
        // bytes must match what the server served.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gameplanet.apk");
        assertEquals("gameplanet package, version 2", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() {
        MainActivity main = awaitUpdateDialog();
        // Declining a forced update finishes MainActivity instead of letting the app continue.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    /**
     * Seeds the values the settings screen reads, then starts it.
     */
    private SettingActivity settings() {
        SPUtil.setString("mobile", "13900001111");
        SPUtil.setString("nickname", "Sol");
        SPUtil.setString("idCard", "110101199001011234");
        SPUtil.setString("zhima", "0");
        SPUtil.setString("chainId", "chain-7");
        return start(SettingActivity.class);
    }

    @Test
    public void settingsShowTheAccountAndCopyTheChainId() {
        SettingActivity setting = settings();
        assertEquals("13900001111", text(setting, R.id.tv_account));
        assertEquals("Sol", text(setting, R.id.tv_nickname));
        // The ID card and zhima values are shown masked, not as stored.
        assertEquals("******", text(setting, R.id.tv_idcard));
        assertEquals("***", text(setting, R.id.tv_zhimafen));
        assertEquals("chain-7", text(setting, R.id.tv_id_setting));
        assertEquals("1.0", text(setting, R.id.tv_version));
        // Copying puts chainId on the clipboard and confirms with a toast.
        click(setting.findViewById(R.id.rl_copy));
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("chain-7", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        click(setting.findViewById(R.id.iv_back_setting));
        assertTrue(setting.isFinishing());
    }

    /**
     * Opens the service-number dialog, confirms it, and answers the permission request that
     * follows with the given result.
     */
    private void call(SettingActivity setting, int answer) {
        click(setting.findViewById(R.id.ll_call));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400 000 0000", shadowOf(dialog).getMessage());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        answerPermissions(setting, answer);
    }

    @Test
    public void serviceCallDialsWhenAllowedAndSaysSoWhenNot() {
        SettingActivity setting = settings();
        // The denied answer goes first, and only its toast is expected. The granted answer then
        // also grants the permission through answerPermissions, so the dial goes out.
        call(setting, PackageManager.PERMISSION_DENIED);
        assertEquals("电话权限被拒绝", ShadowToast.getTextOfLatestToast());
        call(setting, PackageManager.PERMISSION_GRANTED);
        Intent dial = next(intent -> Intent.ACTION_CALL.equals(intent.getAction()));
        assertEquals("tel:400 000 0000", dial.getData().toString());
    }

    @Test
    public void logoutUnsetsTheAliasEmptiesTheUserAndRestartsMain() {
        String phone = logIn("Nyx");
        start(MainActivity.class);
        // Waits until the alias is set, so that its removal on logout can be observed.
        await(() -> phone.equals(push().getString("alias", null)));
        SettingActivity setting = start(SettingActivity.class);
        click(setting.findViewById(R.id.tv_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出登录吗？", shadowOf(dialog).getMessage());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Logout removes the alias, empties each stored key and clears the alias flag.
        assertNull(push().getString("alias", null));
        for (String key : new String[] {"mobile", "nickname", "zhima", "idCard", "chainId", "token", "login"}) {
            assertEquals("", SPUtil.getString(key));
        }
        assertFalse(SPUtil.getBoolean("alias"));
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK clears the existing task first, so MainActivity comes
        // back as its only screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }
}
