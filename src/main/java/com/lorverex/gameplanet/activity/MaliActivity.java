/*
 * Shows the bundled web page in a WebView and hands it the login state once it has loaded.
 * initViews binds the views and calls initWebView. When there is no network, initWebView shows the
 * no-network panel with a retry that calls it again. Otherwise it builds jsonData, exposes this
 * activity to the page's script as "android" and loads index.html. The first onPageFinished passes
 * jsonData to the page's initData, and the page calls back through doBackAction to close the
 * screen or doShowNoLoginAction to offer the login screen.
 */
package com.lorverex.gameplanet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.ShowDialog;
import com.lorverex.gameplanet.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Hosts the bundled index.html and opens its Horsepower page, told whether a user is logged in.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MaliActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout llNoInternet;
    private TextView tvOverLoad;
    /**
     * Cleared after the first onPageFinished, because that callback also fires for every later
     * page the WebView loads and initData must be sent only once.
     */
    private boolean isfirstLoad = true;
    private String jsonData = "";

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_mali);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view_mali);
        llNoInternet = findViewById(R.id.ll_no_internet);
        tvOverLoad = findViewById(R.id.tv_over_load);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (!Utils.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            tvOverLoad.setOnClickListener(v -> initWebView());
        } else {
            llNoInternet.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // flag is 1 when the "login" key holds any non-empty value, and 0 when it is unset or
            // was emptied by logout.
            int flag = 0;
            if (!SPUtil.getString("login", "").equals("")) {
                flag = 1;
            }
            // This is a JavaScript object literal rather than strict JSON, since it is pasted into
            // a javascript: URL; with token "abc" and a logged-in user it reads
            // {from:'app',token:'abc',flag:'1',page:'Horsepower'}.
            jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'" + flag + "',page:'Horsepower'}";
            webView.addJavascriptInterface(this, "android");
            WebSettings setting = webView.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            // 关闭缩放按钮
            setting.setBuiltInZoomControls(false);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Every link loads in this same WebView, and returning true tells it the app
                    // has handled the navigation.
                    webView.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    if (isfirstLoad) {
                        webView.loadUrl("javascript:initData(" + jsonData + ")");
                        isfirstLoad = false;
                    }
                }
            });

            webView.loadUrl("file:///android_asset/index.html");
        }
    }

    @JavascriptInterface
    public void doBackAction() {
        finish();
    }

    @JavascriptInterface
    public void doShowNoLoginAction() {
        // Script calls arrive off the main thread, so the dialog is posted to it; the null title
        // and cancel text fall back to the defaults.
        runOnUiThread(() -> ShowDialog.showExitDialog(this, "您还没有登录哟", null, null, "立即登录", v -> {
            startActivity(new Intent(this, LoginActivity.class));
        }));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
