/*
 * Launch screen that requests storage and phone-state permissions, then opens MainActivity after a
 * short pause. When RxPermissions reports them granted, the activity starts a 1200 ms timer
 * observed on the main thread, and its tick calls tryToAuth. If they are refused, it shows a toast
 * and closes. The timer is kept in a field so that onDestroy can cancel it.
 */
package com.lorverex.gameplanet.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.utils.StateBarTranslucentUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
    private Disposable timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //沉浸式状态栏
        StateBarTranslucentUtils.setStateBarTranslucent(this);
        //权限申请
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe((Boolean aBoolean) -> {
                    // RxPermissions emits true here only when every requested permission is
                    // granted, so a single refusal takes the else branch and closes the launch
                    // screen.
                    if (aBoolean) {
                        timer = Observable.timer(1200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((aLong)->{
                                    //权限通过
                                    tryToAuth();
                                });
                    } else {
                        Toast.makeText(SplashActivity.this, "请授予必要的权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the timer fires cancels the move to MainActivity.
        if (timer != null) {
            timer.dispose();
        }
        super.onDestroy();
    }

    public void tryToAuth() {
        // Finishing the splash keeps it out of the back stack, so Back from MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
