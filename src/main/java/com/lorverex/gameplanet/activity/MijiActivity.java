/*
 * Shows a page bundled in the app's assets inside a Tencent X5 WebView and hands it the session
 * state. initViews binds the views and calls initWebView. With no network, initWebView shows an
 * offline panel whose retry button calls initWebView again. Otherwise it configures the WebView
 * and loads index.html. When the first load finishes, the client passes jsonData to the page's
 * initData function, and the page calls back through the object registered as "android" to close
 * the screen or to ask for login.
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

@SuppressLint("SetJavaScriptEnabled")
public class MijiActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout llNoInternet;
    private TextView tvOverLoad;
    /**
     * Stays true until the first onPageFinished, so initData runs only once per activity, even
     * when followed links load more pages in the same WebView.
     */
    private boolean isfirstLoad = true;
    /**
     * Object literal for the page's initData, filled by initWebView just before the load starts.
     */
    private String jsonData = "";

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_miji);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view_miji);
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
            // flag is 1 when a login value is stored and 0 otherwise; for example, a stored login
            // and token "abc" give {from:'app',token:'abc',flag:'1',page:'StarSecret'}.
            int flag = 0;
            if (!SPUtil.getString("login", "").equals("")) {
                flag = 1;
            }
            jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'" + flag + "',page:'StarSecret'}";
            // Registered before loadUrl so the page's script can call android.doBackAction and
            // android.doShowNoLoginAction.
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
                    // Loads each followed link in this same WebView instead of passing it to
                    // another app; returning true tells the view the load is handled here.
                    webView.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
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
        // Called by the page's script to close this screen.
        finish();
    }

    @JavascriptInterface
    public void doShowNoLoginAction() {
        // Called from the page when login is needed, on the bridge's thread, so the dialog is
        // built on the main thread. The confirm button opens LoginActivity.
        runOnUiThread(() -> ShowDialog.showExitDialog(this, "您还没有登录哟", null, null, "立即登录", v -> {
            startActivity(new Intent(this, LoginActivity.class));
        }));
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
