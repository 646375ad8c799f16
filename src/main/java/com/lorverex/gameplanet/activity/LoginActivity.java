/*
 * Signs users in with a phone number and SMS code, and switches to sign-up when the server reports
 * the number as new. On creation it fetches an initial token derived from today's date and stores
 * it. Requesting a code starts a 60-second countdown on the send button and records whether the
 * number is registered, which decides whether the login button calls login or register. Both send
 * the same request with a different register flag, and on success they save token, id and
 * nickname, mark the user as logged in and restart MainActivity in a fresh task.
 */
package com.lorverex.gameplanet.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.lorverex.gameplanet.entity.LoginBean;
import com.lorverex.gameplanet.http.ApiManager;
import com.lorverex.gameplanet.utils.MD5Util;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.StateBarTranslucentUtils;
import com.lorverex.gameplanet.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity
{

    /**
     * Countdown length, in seconds, before another code can be requested.
     */
    private static final int REMINDER_TIME = 60;
    /**
     * Whether the agreement box is ticked. It starts ticked, and login or register is refused
     * while it is false.
     */
    private boolean checkTag = true;
    /**
     * Starts true, so the login path is used until a code request reports an unregistered number.
     */
    private boolean hasRegister = true;//判断手机号是否已注册(未注册时显示邀请码)
    private EditText etPhone, etVerificationCode, etInviteCode, etNickname;
    private TextView tvLogin, tvAgreement, tvGetVerificationCode;
    private View viewInviteCode, viewNickname;
    private LinearLayout llInviteCode, llNickname;
    private ImageView ivAgree;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_login);
        StateBarTranslucentUtils.setStateBarTranslucent(this);
        // The initial token is requested as soon as the layout is set, without any user input.
        getToken();
    }

    @Override
    public void initViews() {
        etPhone = findViewById(R.id.et_phone);
        etVerificationCode = findViewById(R.id.et_verification_code);
        tvGetVerificationCode = findViewById(R.id.tv_get_verification_code);
        llInviteCode = findViewById(R.id.ll_invite_code);
        etInviteCode = findViewById(R.id.et_invite_code);
        viewInviteCode = findViewById(R.id.view_invite_code);
        llNickname = findViewById(R.id.ll_nickname);
        etNickname = findViewById(R.id.et_nickname);
        viewNickname = findViewById(R.id.view_nickname);
        tvLogin = findViewById(R.id.tv_login);
        ivAgree = findViewById(R.id.iv_agree);
        tvAgreement = findViewById(R.id.tv_agreement);

        rxViewClicks(tvGetVerificationCode)
                .subscribe(o -> getCode());
        rxViewClicks(tvLogin)
                .subscribe(o -> {
                    if (!checkTag){
                        showToast("请阅读并同意《用户服务协议》");
                        return;
                    }
                    // The choice follows the last successful code request; if none has been made,
                    // login is used.
                    if (hasRegister) {
                        login();
                    } else {
                        register();
                    }
                });
        rxViewClicks(ivAgree)
                .subscribe(o -> {
                    if (!checkTag) {
                        checkTag = true;
                        ivAgree.setImageResource(R.drawable.ic_checked);
                    } else {
                        checkTag = false;
                        ivAgree.setImageResource(R.drawable.ic_unchecked);
                    }
                });
        rxViewClicks(tvAgreement)
                .subscribe(o -> startActivity(new Intent(this, UserAgreementActivity.class)));
    }

    private void getCode() {
        // The number is trimmed, and an empty or malformed number stops here without any request.
        final String mobilePhone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobilePhone)) {
            showToast("请输入手机号");
            return;
        } else if (!Utils.isMobileNO(mobilePhone)) {
            showToast("手机号格式错误");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userMobile", mobilePhone);
        ApiManager.getCode(params).compose(bindLifecycle())
                .subscribe(data -> {
                    // The return code is compared as a string here, while the login responses
                    // compare it as an int.
                    if (data.getReturnCode().equals("200")) {
                        showToast("验证码发送成功");
                        // The button stays unclickable until the countdown completes or errors.
                        tvGetVerificationCode.setClickable(false);
                        // interval emits 0, 1, 2 and so on from time zero, and takeUntil completes
                        // after emitting 60. The map turns these into 60 down to 0, which is 61
                        // ticks over about a minute, and then the completion handler restores the
                        // label.
                        Observable.interval(0, 1, TimeUnit.SECONDS)
                                .compose(bindUntilDestroy())
                                .takeUntil(aLong -> aLong == REMINDER_TIME)
                                .map(aLong -> (int) (REMINDER_TIME - aLong))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(time -> tvGetVerificationCode.setText(String.format(Locale.CHINA, "剩余%d秒", time)), e -> {
                                    // On error the button is re-enabled, but the countdown text is
                                    // left as it was.
                                    tvGetVerificationCode.setClickable(true);
                                }, () -> {
                                    tvGetVerificationCode.setClickable(true);
                                    tvGetVerificationCode.setText("发送验证码");
                                });
                        // Registration state changes only after a "200" reply, and the sign-up
                        // fields are shown only for an unregistered number.
                        if (data.getReturnData().getIsRegister() == 1) {
                            hasRegister = true;
                        } else {
                            hasRegister = false;
                            showRegister(true);
                        }


                    } else {
                        showToast("验证码发送失败");
                    }

                }, e -> {
                    // Network or parsing errors give the same message as a non-200 reply.
                    showToast("验证码发送失败");

                });
    }

    //登录接口
    private void login() {
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            showToast("请输入手机号");
            return;
        } else if (!Utils.isMobileNO(etPhone.getText().toString().trim())) {
            showToast("手机号格式错误");
            return;
        } else if (TextUtils.isEmpty(etVerificationCode.getText().toString().trim())) {
            showToast("请输入验证码");
            return;
        }
        LoginBean loginBean = new LoginBean();
        loginBean.setUserMobile(etPhone.getText().toString().trim());
        loginBean.setCode(etVerificationCode.getText().toString().trim());
        // Register flag 2 means a plain login, while register() sends 1 together with the invite
        // code and nickname.
        loginBean.setRegister(2);
        Log.d("TAG-->",  etPhone.getText().toString().trim());

        ApiManager.login(loginBean).compose(bindLifecycle())
                .subscribe(res -> {
                    if (res.getReturnCode() == 200) {
                        // Replaces the initial token from getToken with the user's token, which
                        // ItemDetailActivity later passes to its page.
                        SPUtil.setString("token", res.getReturnData().getUserToken());
                        SPUtil.setString("id", res.getReturnData().getUserID());
                        SPUtil.setString("nickname", res.getReturnData().getUserNick());
                        // Other screens treat any non-empty "login" value as being logged in.
                        SPUtil.setString("login", "login");
                        Intent intent = new Intent(this, MainActivity.class);
                        // Tag 1 makes MainActivity check for updates at once instead of first
                        // showing the mark dialog.
                        intent.putExtra("tag", 1);
                        // Clearing the task removes this login screen, and anything under it, from
                        // the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        showToast(res.getReturnMsg());
                    }
                }, e -> {
                    showToast(e.toString());
                });
    }

    private void register() {
        // Required fields are checked in order, and the first empty one stops the call with its
        // own message.
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            showToast("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(etVerificationCode.getText().toString().trim())) {
            showToast("请输入验证码");
            return;
        } else if (TextUtils.isEmpty(etInviteCode.getText().toString().trim())) {
            showToast("请输入邀请码");
            return;
        } else if (TextUtils.isEmpty(etNickname.getText().toString().trim())) {
            showToast("请输入昵称");
            return;
        }
        LoginBean loginBean = new LoginBean();
        loginBean.setUserMobile(etPhone.getText().toString().trim());
        loginBean.setCode(etVerificationCode.getText().toString().trim());
        loginBean.setRegister(1);
        loginBean.setInvitationCode(etInviteCode.getText().toString().trim());
        loginBean.setNickName(etNickname.getText().toString().trim());
        // Registration uses the same login endpoint; only the register flag set above
        // distinguishes it.
        ApiManager.login(loginBean).compose(bindLifecycle())
                .subscribe(res -> {
                    if (res.getReturnCode() == 200) {
                        SPUtil.setString("token", res.getReturnData().getUserToken());
                        SPUtil.setString("id", res.getReturnData().getUserID());
                        SPUtil.setString("nickname", res.getReturnData().getUserNick());
                        SPUtil.setString("login", "login");
                        Intent intent = new Intent(this, MainActivity.class);
                        // Tag 0 makes MainActivity show the mark dialog with the chain id once
                        // user info has loaded, and only then check for updates.
                        intent.putExtra("tag", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        showToast(res.getReturnMsg());
                    }

                }, e -> {
                    showToast(e.toString());
                });
    }

    /**
     * 注册时显示邀请码
     */
    private void showRegister(boolean isShow) {
        // The invite code and nickname rows are toggled together with their divider views.
        if (isShow) {
            llInviteCode.setVisibility(View.VISIBLE);
            viewInviteCode.setVisibility(View.VISIBLE);
            llNickname.setVisibility(View.VISIBLE);
            viewNickname.setVisibility(View.VISIBLE);
        } else {
            llInviteCode.setVisibility(View.GONE);
            viewInviteCode.setVisibility(View.GONE);
            llNickname.setVisibility(View.GONE);
            viewNickname.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a yyyy-MM-dd day string from the current local time, appends a fixed suffix and
     * passes the result through MD5Util.encrypt twice. The output is the verifier for the
     * first-token request.
     */
    private void getToken() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        String year = t.year + "";
        // Time.month is zero-based, so a value of 2 becomes "03". Days below 10 are zero-padded
        // the same way.
        String month = (t.month + 1) + "";
        if (t.month + 1 < 10) {
            month = "0" + month;
        }
        String date = t.monthDay + "";
        if (t.monthDay < 10) {
            date = "0" + date;
        }
        String token = year + "-" + month + "-" + date + "-token-salt.example";
        String verifyCode = MD5Util.encrypt(MD5Util.encrypt(token));
        ApiManager.getFirstToken(verifyCode).compose(bindLifecycle())
                .subscribe(res -> {
                    // Failures are only logged, which leaves any token already stored in place.
                    if (res.getReturnCode() == 200) {
                        SPUtil.setString("token", res.getReturnData().getToken());
                    }

                }, e -> {
                    Log.d("TAG-->",  e.toString());
                });
    }


}
