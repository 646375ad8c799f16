/*
 * Hosts the planet page, a local index.html shown in the Tencent smtt WebView, and exposes the
 * fragment to the page's script as the "android" bridge. initViews either loads the page at once
 * when logged in or first fetches a token from a date-based code. initWebView builds the jsonData
 * init object, configures the WebView and loads the page, and onPageFinished then calls initData
 * with that object after each fresh load. Bridge methods let the page show a login prompt, play a
 * sound, copy text, open the news screen or pick a photo, which returns through onActivityResult
 * as a Base64 JPEG passed to selectedPhoto.
 */
package com.lorverex.gameplanet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.activity.LoginActivity;
import com.lorverex.gameplanet.activity.NewsActivity;
import com.lorverex.gameplanet.base.BaseFragment;
import com.lorverex.gameplanet.http.ApiManager;
import com.lorverex.gameplanet.utils.GlideEngine;
import com.lorverex.gameplanet.utils.MD5Util;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.ShowDialog;
import com.lorverex.gameplanet.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * The lint suppression covers setJavaScriptEnabled in initWebView, which the page needs for
 * initData and the bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PlanetFragment extends BaseFragment {
    /**
     * Request code passed to forResult in tryToSelectPhoto.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    WebView webviewPlanet;
    private LinearLayout llNoInternet;
    private TextView tvOverLoad;
    private MediaPlayer mMediaPlayer;
    private String filePath;
    private Uri photoUri;
    /**
     * Makes sure initData is pushed into the page once per load of index.html, after it finishes.
     */
    private boolean isfirstLoad = true;
    /**
     * Object literal handed to initData. It is rebuilt on each initWebView run.
     */
    private String jsonData = "";

    @Override
    public void initViews(View view) {
        llNoInternet = view.findViewById(R.id.ll_no_internet);
        tvOverLoad = view.findViewById(R.id.tv_over_load);
        webviewPlanet = view.findViewById(R.id.wv_web_view);

        // With a stored login the page loads at once using the stored token. Otherwise getToken
        // fetches a token first and calls initWebView only on success.
        if (!SPUtil.getString("login", "").equals("")) {
            initWebView();
        } else {
            getToken();
        }

        // Created once per fragment instance, since BaseFragment runs initViews once, and released
        // in onDestroy.
        mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.music);

        // Path and URI for an avatar file under the app's external Pictures folder.
        filePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/avatar.png";
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(file);
        } else {
            photoUri = FileProvider.getUriForFile(getActivity(), "com.lorverex.gameplanet.FileProvider", file);
        }

    }

    public void canGoback() {
        // Recurses while canGoBack stays true, calling goBack once per call, so the recursion
        // depth grows with the history length.
        if (webviewPlanet.canGoBack()) {
            webviewPlanet.goBack();
            if (webviewPlanet.canGoBack()) {
                canGoback();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    // 用当天日期（yyyy-MM-dd）加盐做两次 MD5，换取未登录时的 token
    private void getToken() {
        // android.text.format.Time gives a 0-based month, hence the +1 below.
        Time time = new Time();
        time.setToNow();
        String year = time.year + "";
        String month = (time.month + 1) + "";
        // Month and day are zero-padded to two digits, giving the yyyy-MM-dd form. For example, a
        // month field of 8 becomes "09" and a day of 12 stays "12".
        if (time.month + 1 < 10) {
            month = "0" + month;
        }
        String day = time.monthDay + "";
        if (time.monthDay < 10) {
            day = "0" + time.monthDay;
        }
        String strMD5 = year + "-" + month + "-" + day + "-" + "token-salt.example";
        // The dated, salted string is hashed with MD5 twice, so the code changes whenever the
        // device's date changes.
        String verifyCode = MD5Util.encrypt(MD5Util.encrypt(strMD5));

        ApiManager.getFirstToken(verifyCode)
                .compose(bindLifecycle())
                .subscribe(res -> {
                    // Only return code 200 stores the token and loads the page. Other codes leave
                    // the WebView unloaded; an error shows the retry panel, which fetches it again.
                    if (res.getReturnCode() == 200) {
                        SPUtil.setString("token", res.getReturnData().getToken());
                        initWebView();
                    }
                }, throwable -> {
                    llNoInternet.setVisibility(View.VISIBLE);
                    webviewPlanet.setVisibility(View.GONE);
                    // Retry reruns the whole token request, not initWebView.
                    tvOverLoad.setOnClickListener((view) -> getToken());
                });
    }

    public void reLoad() {
        // Does nothing before initViews has set the WebView.
        if (webviewPlanet != null) {
            showProgress("加载中");
            // Resetting the flag makes onPageFinished send initData again after the reload. The
            // progress shown here is hidden there.
            isfirstLoad = true;
            webviewPlanet.reload();
            canGoback();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // When offline, this shows the retry panel and keeps the WebView hidden. Tapping the panel
        // reruns this method.
        if (!Utils.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.VISIBLE);
            webviewPlanet.setVisibility(View.GONE);
            tvOverLoad.setOnClickListener((view) -> {
                initWebView();
            });
            return;
        }
        llNoInternet.setVisibility(View.GONE);
        webviewPlanet.setVisibility(View.VISIBLE);

        // flag is '0' without login and '1' with it. The stored token goes inside single quotes,
        // e.g. token abc gives {from:'app',token:'abc',flag:'1',page:'Home'} when logged in.
        if (SPUtil.getString("login", "").equals("")) {
            jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'0',page:'Home'}";
        } else {
            jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'1',page:'Home'}";
        }

        // Exposes each @JavascriptInterface method of this fragment to the page as window.android.
        // A repeated initWebView call registers it again under the same name.
        webviewPlanet.addJavascriptInterface(this, "android");

        WebSettings webSettings = webviewPlanet.getSettings();

        webSettings.setJavaScriptEnabled(true);// 让WebView能够执行javaScript
        webSettings.setDomStorageEnabled(true);// 让JavaScript可以操作LocalStorage
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否允许js脚本自动打开窗口
        webSettings.setBuiltInZoomControls(false);//不使用内置缩放控件

        // Every navigation request loads index.html again, and initData is sent again. Returning
        // true tells the WebView the app handled it.
        webviewPlanet.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                isfirstLoad = true;
                view.loadUrl("file:///android_asset/index.html");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only the first finish after a flagged load calls initData, after which the flag
                // is cleared. hideProgress runs on every finish.
                if (isfirstLoad) {
                    webviewPlanet.loadUrl("javascript:initData(" + jsonData + ")");
                    isfirstLoad = false;
                }
                hideProgress();
            }
        });

        // Loads the bundled page from the APK's assets folder.
        webviewPlanet.loadUrl("file:///android_asset/index.html");

    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_planet;
    }

    @Override
    protected void managerArgument() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Frees the player's native resources. The player is not recreated, because initViews runs
        // once per instance.
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * 显示登录提示框
     */
    @JavascriptInterface
    public void doShowNoLoginAction() {
        // The "立即登录" button opens LoginActivity. The bridge calls in on its own thread, so the
        // dialog is built on the main thread.
        getActivity().runOnUiThread(() ->
                ShowDialog.showExitDialog(getActivity(), "您还没有登录哟", null, null, "立即登录",
                        (view) -> {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }));

    }

    /**
     * 播放音乐
     */
    @JavascriptInterface
    public void doShowSound() {
        // Ignored while already playing, so repeated calls from the page don't restart the track.
        // After playback completes, start plays it from the beginning again.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * 复制文字
     */
    @JavascriptInterface
    public void doCopyWords(String word) {
        // The stored nickname is put before the text, e.g. nickname abc and word hi give
        // "我是【abc】hi".
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("text", "我是【" + SPUtil.getString("nickname") + "】" +word));
    }

    /**
     * 选取相册选择图片
     */
    @JavascriptInterface
    public void tryToSelectPhoto() {

        // maxSelectable(1) means only the first path is read on return.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.lorverex.gameplanet"))
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * 选取图片结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks pass through untouched.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {

            // Decoding happens on the calling thread, before the stream below is built.
            final List<String> path = Matisse.obtainPathResult(data);
            //头像赋值
            Bitmap bitmap = BitmapFactory.decodeFile(path.get(0));

            // No scheduler is applied, so the Observable emits and the subscriber runs at once on
            // the calling thread. The emitted File is only logged, and the subscriber uses the
            // bitmap decoded above.
            Observable.create((ObservableOnSubscribe<File>) e -> {
                File file = new File(path.get(0));
                Timber.d(file.getAbsolutePath());
                e.onNext(file);
                e.onComplete();
            }).subscribe(result -> {

                // JPEG quality 30 shrinks the Base64 payload handed to the page. The result is
                // wrapped as a data URI inside a single-quoted string for selectedPhoto.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //压缩位图
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                //Base64编码
                String string = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                Log.d("TAG-->", string);
                webviewPlanet.loadUrl("javascript:selectedPhoto(' data:image/jpeg;base64," + string + "')");

            });
        }
    }

    /**
     * 跳转到新闻
     */
    @JavascriptInterface
    public void doJumpToUrl(String url) {
        // Opens NewsActivity with the address the page supplied, in the "url" extra.
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
