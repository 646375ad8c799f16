/*
 * Robolectric tests of LoginActivity against AppTest's server: asking for a verification code,
 * logging in a known user, registering a new one, and the agreement checkbox. Each test fills
 * EditTexts with type and presses buttons with tap. Toasts that follow a server reply are awaited,
 * while input checks made before any request are read at once. A finished login must open
 * MainActivity in a fresh task, with the user's data stored in SPUtil.
 */
package com.lorverex.gameplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverex.gameplanet.activity.LoginActivity;
import com.lorverex.gameplanet.activity.MainActivity;
import com.lorverex.gameplanet.activity.UserAgreementActivity;
import com.lorverex.gameplanet.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * The activity under test. Each test assigns it from start before calling the helpers below,
     * since they all look up views on it.
     */
    private LoginActivity login;

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void tap(int id) throws InterruptedException {
        pause();
        click(login.findViewById(id));
    }

    /**
     * Polls until the latest toast has exactly this text, because these toasts follow a server
     * round trip.
     */
    private void assertToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Types the phone, asks for a code and waits for the success toast, so the server has a code
     * on record for lastCode.
     */
    private void getCode(String phone) throws InterruptedException {
        type(R.id.et_phone, phone);
        tap(R.id.tv_get_verification_code);
        assertToast("验证码发送成功");
    }

    private Intent awaitMain() {
        Intent main = awaitNext();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK together, so the login screen is not
        // left under MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("login", SPUtil.getString("login"));
        return main;
    }

    @Test
    public void getCodeChecksThePhoneThenCountsDownAndRevealsRegistration() throws Exception {
        login = start(LoginActivity.class);
        tap(R.id.tv_get_verification_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A ten-digit number fails the format check, while phone() yields a number the app
        // accepts.
        type(R.id.et_phone, "2391234567");
        tap(R.id.tv_get_verification_code);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        String phone = phone();
        getCode(phone);
        TextView button = login.findViewById(R.id.tv_get_verification_code);
        // The countdown starts at 60 seconds, and the button must stay unclickable while it runs.
        await(() -> "剩余60秒".equals(button.getText().toString()));
        assertFalse(button.isClickable());
        assertTrue(server.lastCode(phone).matches("\\d{6}"));
        // For the fresh number from phone(), the invite-code and nickname rows and their dividers
        // are shown for registration.
        for (int id : new int[] {R.id.ll_invite_code, R.id.view_invite_code, R.id.ll_nickname, R.id.view_nickname}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void getCodeSaysWhenTheServerFails() throws Exception {
        login = start(LoginActivity.class);
        Runnable up = serverDown();
        try {
            type(R.id.et_phone, phone());
            tap(R.id.tv_get_verification_code);
            assertToast("验证码发送失败");
        } finally {
            up.run();
        }
    }

    @Test
    public void loginChecksTheCodeWithTheServerAndStoresTheUser() throws Exception {
        // register returns the new user's phone first. For this already registered number, the
        // invite-code row stays hidden.
        String phone = register("Atlas")[0];
        login = start(LoginActivity.class);
        getCode(phone);
        assertEquals(View.GONE, login.findViewById(R.id.ll_invite_code).getVisibility());
        tap(R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = server.lastCode(phone);
        // Picks a six-digit code that cannot equal the issued one, so the wrong-code path is taken
        // whatever the server sent.
        type(R.id.et_verification_code, code.equals("000000") ? "000001" : "000000");
        tap(R.id.tv_login);
        assertToast("验证码错误");
        type(R.id.et_verification_code, code);
        tap(R.id.tv_login);
        // A returning user reaches MainActivity with tag 1, while a new registration is expected
        // to send tag 0.
        assertEquals(1, awaitMain().getIntExtra("tag", -1));
        assertEquals("Atlas", SPUtil.getString("nickname"));
        assertFalse(SPUtil.getString("token").isEmpty());
        assertFalse(SPUtil.getString("id").isEmpty());
    }

    @Test
    public void registerAsksForInviteCodeAndNicknameThenShowsTheChainId() throws Exception {
        login = start(LoginActivity.class);
        String phone = phone();
        getCode(phone);
        type(R.id.et_verification_code, server.lastCode(phone));
        tap(R.id.tv_login);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_invite_code, "STAR1");
        tap(R.id.tv_login);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(R.id.et_nickname, "Lyra");
        tap(R.id.tv_login);
        Intent intent = awaitMain();
        assertEquals(0, intent.getIntExtra("tag", -1));
        assertEquals("Lyra", SPUtil.getString("nickname"));

        launch(intent);
        // MainActivity for a new user shows a dialog with the stored chainId. It appears only
        // after start, so the test waits for it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog mark = ShadowDialog.getLatestDialog();
        assertEquals(SPUtil.getString("chainId"), ((TextView) mark.findViewById(R.id.id_mark_dialog)).getText());
        assertFalse(SPUtil.getString("chainId").isEmpty());
        click(mark.findViewById(R.id.tv_iknow));
        assertFalse(mark.isShowing());
    }

    @Test
    public void agreementMustBeTickedAndItsLinkOpensTheProtocol() throws Exception {
        login = start(LoginActivity.class);
        // The box starts ticked, so this first tap unticks it. Login is then refused with the
        // agreement toast before the empty phone is checked.
        tap(R.id.iv_agree);
        ImageView box = login.findViewById(R.id.iv_agree);
        assertEquals(R.drawable.ic_unchecked, shadowOf(box.getDrawable()).getCreatedFromResId());
        tap(R.id.tv_login);
        assertEquals("请阅读并同意《用户服务协议》", ShadowToast.getTextOfLatestToast());
        tap(R.id.iv_agree);
        assertEquals(R.drawable.ic_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
        tap(R.id.tv_login);
        // Once the box is ticked again, the phone check is the first to fail.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        tap(R.id.tv_agreement);
        UserAgreementActivity agreement = (UserAgreementActivity) launch(next());
        assertEquals("javascript:initData({from:'app',token:'" + SPUtil.getString("token")
                + "',flag:'0',page:'UserProtocol'})", finish(page(agreement, R.id.web_view_agreement)));
        agreement.doBackAction();
        assertTrue(agreement.isFinishing());
    }
}
