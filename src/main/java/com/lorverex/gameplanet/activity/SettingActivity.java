/*
 * Settings screen that shows the stored account profile and offers logout, a phone call and
 * copying an ID. initViews reads each value from SPUtil once, so the text reflects storage at the
 * moment the screen opens. After confirmation, logout drops the push alias, blanks the stored
 * session keys and restarts MainActivity in a fresh task. The call row asks for the phone
 * permission before dialing, and the copy row puts the shown ID on the clipboard.
 */
package com.lorverex.gameplanet.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorverex.gameplanet.BaseApplication;
import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.ShowDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SettingActivity extends BaseActivity {

    private TextView tvAccount;
    private TextView tvNickname;
    private TextView tvIdcard;
    private TextView tvZhimafen;
    private TextView tvVersion;
    private TextView tvIdSetting;
    private TextView tvLogout;
    private ImageView ivBackSetting;
    private RelativeLayout rlCopy;
    private LinearLayout llCall;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        tvAccount = findViewById(R.id.tv_account);
        tvNickname = findViewById(R.id.tv_nickname);
        tvIdcard = findViewById(R.id.tv_idcard);
        tvZhimafen = findViewById(R.id.tv_zhimafen);
        tvVersion = findViewById(R.id.tv_version);
        tvIdSetting = findViewById(R.id.tv_id_setting);
        tvLogout = findViewById(R.id.tv_logout);
        llCall = findViewById(R.id.ll_call);
        ivBackSetting = findViewById(R.id.iv_back_setting);
        rlCopy = findViewById(R.id.rl_copy);

        ivBackSetting.setOnClickListener(v -> {
            finish();
        });

        tvAccount.setText(SPUtil.getString("mobile"));
        tvNickname.setText(SPUtil.getString("nickname"));
        // The ID number and the score are shown only as a mask: a stored value, an empty one or
        // "0" all get the same text.
        if (SPUtil.getString("idCard").equals("") || SPUtil.getString("idCard").equals("0")) {
            tvIdcard.setText("******");
        } else {
            tvIdcard.setText("******");
        }
        if (SPUtil.getString("zhima").equals("") || SPUtil.getString("zhima").equals("0")) {
            tvZhimafen.setText("***");
        } else {
            tvZhimafen.setText("***");
        }
        tvIdSetting.setText(SPUtil.getString("chainId"));
        tvVersion.setText(BaseApplication.getVersion());
        tvLogout.setOnClickListener(v -> {
            ShowDialog.showExitDialog(mContext, "您确定要退出登录吗？", null, null, null, v1 -> {
                // This must run before "mobile" is blanked below, because it reads the alias
                // number from storage.
                MiPushClient.unsetAlias(this, SPUtil.getString("mobile"), null);
                SPUtil.setBoolean("alias", false);
                SPUtil.setString("mobile", "");
                SPUtil.setString("nickname", "");
                SPUtil.setString("zhima", "");
                SPUtil.setString("idCard", "");
                SPUtil.setString("chainId", "");
                SPUtil.setString("token", "");
                // Blanking "login" is what makes the web screens in this package send flag 0 to
                // their page.
                SPUtil.setString("login", "");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tag", 1);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // Back from the new MainActivity cannot return to screens of the ended session;
                // tag 1 travels as an extra for MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
        });
        llCall.setOnClickListener(v -> {
            ShowDialog.showExitDialog(mContext, "400 000 0000", null, null, "拨打", v1 -> {
                // ACTION_CALL dials without a further prompt and needs CALL_PHONE granted at
                // runtime, so the permission is requested only once the user confirms the dialog;
                // a refusal and an error in the request both end in the same toast.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.CALL_PHONE)
                        .subscribe(granted -> {
                            if (granted) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:400 000 0000")));
                            } else {
                                showToast("电话权限被拒绝");
                            }
                        }, throwable -> {
                            showToast("电话权限被拒绝");
                        });
            });
        });
        rlCopy.setOnClickListener(v -> {
            //创建剪切板对象
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the chain ID view shows, which is the stored "chainId" value read in
            // initViews.
            clip.setPrimaryClip(ClipData.newPlainText("text", tvIdSetting.getText().toString()));
            showToast("复制成功");
        });
    }
}
