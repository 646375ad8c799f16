/*
 * Hosts three bottom tabs, planet, sell and mine, as fragments in one container. Each fragment is
 * created on first use and afterwards hidden and shown rather than replaced. The "tag" extra from
 * login sets the start-up path: 0 shows the mark dialog and then checks for updates once user info
 * arrives, and any other value checks for updates at once. Back presses are pushed into the base
 * class's lifecycle stream, where one press shows a toast and two presses within two seconds close
 * the activity.
 */
package com.lorverex.gameplanet.activity;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.lorverex.gameplanet.fragment.MineFragment;
import com.lorverex.gameplanet.fragment.PlanetFragment;
import com.lorverex.gameplanet.fragment.SellFragment;
import com.lorverex.gameplanet.http.ApiManager;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import pers.loren.appupdate.AppUpdateUtils;
import pers.loren.appupdate.DownloadService;
import pers.loren.appupdate.UpdateDialog;

public class MainActivity extends BaseActivity
{


    private static final int TIME_TO_EXIT = 2000;//退出时间间隔
    private FrameLayout framelayoutMains;
    private ImageView ivPlanet, ivSell, ivCar;
    private LinearLayout llPlant, llSell, llCar;
    private PlanetFragment planetFragment;
    private SellFragment sellFragment;
    private MineFragment mineFragment;
    /**
     * Stays -1 when the activity starts without the extra, which then follows the same path as a
     * login.
     */
    private int tag = -1;
    /**
     * Index of the visible tab: 0 planet, 1 sell, 2 mine. The planet tab is shown first.
     */
    private int shownPosition = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        tag = getIntent().getIntExtra("tag", -1);
        framelayoutMains = findViewById(R.id.framelayout_mains);
        ivPlanet = findViewById(R.id.iv_planet);
        ivSell = findViewById(R.id.iv_sell);
        ivCar = findViewById(R.id.iv_car);
        llPlant = findViewById(R.id.ll_plant);
        llSell = findViewById(R.id.ll_sell);
        llCar = findViewById(R.id.ll_car);

        // Adds the planet fragment without hiding anything, since no other fragment exists yet.
        showPlanetFragment();

        rxViewClicks(llPlant)
                .subscribe(o -> {
                    // Tapping the tab already shown reloads it instead of switching; the mine tab
                    // has no such reload.
                    if (shownPosition != 0) {
                        clear();
                        ivPlanet.setImageResource(R.drawable.planet2);
                        shownPosition = 0;
                        switchShowFragment(shownPosition);
                    } else {

                        planetFragment.reLoad();
                    }
                });
        rxViewClicks(llSell)
                .subscribe(o -> {

                    if (shownPosition != 1) {
                        clear();
                        ivSell.setImageResource(R.drawable.sell2);
                        shownPosition = 1;
                        switchShowFragment(shownPosition);
                    } else {
                        sellFragment.reLoad();
                    }
                });
        rxViewClicks(llCar)
                .subscribe(o -> {
                    if (shownPosition != 2) {
                        clear();
                        ivCar.setImageResource(R.drawable.car2);
                        shownPosition = 2;
                        switchShowFragment(shownPosition);
                    }
                });
        // User info is fetched only when a login marker is stored.
        if (!SPUtil.getString("login", "").equals("")) {
            getUserInfo();
        }
        // throttleFirst passes the first press and drops any others within the next 2000 ms, so
        // the toast appears at most once per window.
        lifecycle.throttleFirst(TIME_TO_EXIT,TimeUnit.MILLISECONDS,AndroidSchedulers.mainThread())
                .compose(bindLifecycle())
                .subscribe(l -> {
                    showToast("再按一次退出");
                },Throwable::printStackTrace);


        // timeInterval measures the gap since the previous emission, and skip(1) drops the first
        // gap, which is counted from subscription. For example, presses at 0 ms and 1500 ms give a
        // gap of 1500, which is below 2000, so the activity closes.
        lifecycle.timeInterval(AndroidSchedulers.mainThread())
                .skip(1)
                .filter(timed -> timed.time() < TIME_TO_EXIT)
                .compose(bindLifecycle())
                .subscribe(l -> {
                    closeActivity();
                },Throwable::printStackTrace);

        //更新
        if (tag != 0) {
            // With tag 0 the update check waits for getUserInfo, and runs only after a successful
            // user-info reply.
            update();
        }
    }

    //获取用户信息
    private void getUserInfo() {
        ApiManager.getUserInfo().compose(bindLifecycle())
                .subscribe(res -> {
                    if (res.getReturnCode() == 200) {
                        SPUtil.setString("mobile", res.getReturnData().getUserMobile());
                        SPUtil.setString("nickname", res.getReturnData().getNickName());
                        SPUtil.setString("zhima", res.getReturnData().getZhima());
                        SPUtil.setString("idCard", res.getReturnData().getIdCard());
                        SPUtil.setString("chainId", res.getReturnData().getChainId());

                        SPUtil.setString("total", res.getReturnData().getLastTotal());
                        SPUtil.setString("num", res.getReturnData().getNum());
                        //第一次启动
                        if (!SPUtil.getBoolean("alias")) {
                            // The alias comes from the stored mobile number, and it is set only
                            // while the "alias" flag is unset; setting the flag skips this on
                            // later starts.
                            MiPushClient.setAlias(this, SPUtil.getString("mobile"), null);
                            SPUtil.setBoolean("alias", true);
                        }
                        if (tag == 0) {
                            // Shown after the chain id has been saved above, so the dialog can
                            // read it.
                            MarkDialog dialog = new MarkDialog(this);
                            dialog.show();
                            update();
                        }


                    }
                }, e -> {
                });
    }

    /**
     * 重置底部导航图标
     */
    private void clear() {
        ivPlanet.setImageResource(R.drawable.planet1);
        ivSell.setImageResource(R.drawable.sell1);
        ivCar.setImageResource(R.drawable.car1);
    }

    /**
     * The first call creates and adds the fragment; later calls show the existing instance and
     * call canGoback on it.
     */
    private void showPlanetFragment() {
        if (planetFragment == null) {
            planetFragment = new PlanetFragment();
            addFragment(R.id.framelayout_mains, planetFragment);
        } else {
            showFragment(planetFragment);
            planetFragment.canGoback();
        }
    }


    private void showSellFragment() {
        if (sellFragment == null) {
            sellFragment = new SellFragment();
            addFragment(R.id.framelayout_mains, sellFragment);
        } else {
            showFragment(sellFragment);
            sellFragment.canGoback();
        }
    }

    private void showMineFragment() {
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            addFragment(R.id.framelayout_mains, mineFragment);
        } else {
            showFragment(mineFragment);
        }

    }

    /**
     * The null checks skip tabs that have not been opened yet.
     */
    private void hideAllFragment() {
        if (planetFragment != null)
            hideFragment(planetFragment);
        if (sellFragment != null)
            hideFragment(sellFragment);
        if (mineFragment != null)
            hideFragment(mineFragment);
    }

    /**
     * @param position 0星球1:售卖 2: 我的
     */
    private void switchShowFragment(int position) {
        // Everything is hidden first so that only the chosen tab stays visible; an unknown
        // position leaves all tabs hidden.
        hideAllFragment();
        switch (position) {
            case 0:
                showPlanetFragment();
                break;
            case 1:
                showSellFragment();
                break;
            case 2:
                showMineFragment();
                break;
            default:
                break;
        }
    }




    @Override
    public void onBackPressed() {

        // When lifecycle is null the default back behaviour runs; otherwise the press is handled
        // only by the two subscriptions in initViews.
        if(lifecycle!=null){
            lifecycle.onNext(0);
        }else{
            super.onBackPressed();
        }
    }
    /**
     * 版本更新
     */
    private void update() {
        ApiManager.upDate(Utils.getVersionCode()).compose(bindLifecycle())
                .subscribe(res -> {
                    if (res.getReturnCode() == 200) {
                        // isUpdte is compared with the string "1", while isNecessary is compared
                        // with the int 1.
                        if (res.getReturnData().getIsUpdte().equals("1")) {
                            // Sets the static file-provider authority used by the download service
                            // before any update starts.
                            DownloadService.AUTHORITY = "com.lorverex.gameplanet.FileProvider";
                            AppUpdateUtils.checkUpdate(this, () -> {
                                UpdateDialog.showUpdateDialog(mContext, "\"游戏星球\"已推出新版本。如果爱，请下载。", () -> {
                                    // A required update shows a progress indicator while
                                    // downloading; an optional one downloads without it.
                                    if (res.getReturnData().getIsNecessary() == 1) {
                                        //强制更新
                                        showProgress("下载中");
                                    }
                                    AppUpdateUtils.update(mContext, res.getReturnData().getAppUrl());
                                }, () -> {
                                    // Declining a required update closes the activity.
                                    if (res.getReturnData().getIsNecessary() == 1) {
                                        finish();
                                    }
                                });
                            });
                        }

                    }
                }, e -> {
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
