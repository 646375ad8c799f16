/*
 * Profile screen. When a login value is stored, initViews fills the nickname, total and rank from
 * SPUtil, then wires throttled clicks. Settings and the lookfor entry open their activities only
 * when logged in and otherwise show a login prompt. The miji and mali entries open without a
 * check.
 */
package com.lorverex.gameplanet.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.activity.LoginActivity;
import com.lorverex.gameplanet.activity.MaliActivity;
import com.lorverex.gameplanet.activity.MijiActivity;
import com.lorverex.gameplanet.activity.SettingActivity;
import com.lorverex.gameplanet.activity.ZichanActivity;
import com.lorverex.gameplanet.base.BaseFragment;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.ShowDialog;

public class MineFragment extends BaseFragment {
    private TextView tvRank;
    private TextView tvLookfor;
    private ImageView ivSetting;
    private TextView tvNickname;

    private TextView dtvMiji;
    private TextView dtvMali;
    private TextView tvNum;

    @Override
    public void initViews(View view) {
        tvNickname = view.findViewById(R.id.tv_nickname);
        ivSetting = view.findViewById(R.id.iv_setting);
        tvNum = view.findViewById(R.id.tv_num);
        dtvMiji = view.findViewById(R.id.dtv_miji);
        dtvMali = view.findViewById(R.id.dtv_mali);
        tvRank = view.findViewById(R.id.tv_rank);
        tvLookfor = view.findViewById(R.id.tv_lookfor);

        // A stored non-empty login value counts as logged in. BaseFragment runs initViews once per
        // fragment instance, so these texts are not refreshed when the screen is shown again.
        if (!SPUtil.getString("login","").equals("")){
            // A greeting is put before the stored nickname, e.g. nickname abc gives "您好，abc".
            tvNickname.setText("您好，" + SPUtil.getString("nickname"));
            tvNum.setText(SPUtil.getString("total"));
            tvRank.setText(SPUtil.getString("num"));
        }

        rxViewClicks(ivSetting).subscribe(ignore -> {
            // Login is checked when the user taps, not at setup, so logging in later takes effect
            // without rebuilding the view.
            if (!SPUtil.getString("login","").equals("")){
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }else {
                noLogin();
            }
        });

        rxViewClicks(dtvMiji).subscribe(ignore -> startActivity(new Intent(getActivity(), MijiActivity.class)));
        rxViewClicks(dtvMali).subscribe(ignore -> startActivity(new Intent(getActivity(), MaliActivity.class)));
        rxViewClicks(tvLookfor).subscribe(ignore -> {
            if (!SPUtil.getString("login","").equals("")){
                startActivity(new Intent(getActivity(), ZichanActivity.class));
            }else {
                noLogin();
            }

        });


    }

    /**
     * 未登录提示对话框
     * */
    private void noLogin() {
        // The only action passed opens LoginActivity. The dialog itself is built by ShowDialog.
        ShowDialog.showExitDialog(getActivity(), "您还没有登录哟",null,null, "立即登录",
                (view) -> {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_mine;
    }


    @Override
    protected void managerArgument() {

    }
}
