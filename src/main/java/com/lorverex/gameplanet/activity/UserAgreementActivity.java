/*
 * Shows the user agreement page from the bundled index.html in a Tencent X5 WebView. initViews
 * binds the view and calls initWebView. That method builds jsonData, registers this activity as
 * the "android" script object, configures the settings and starts the load. After the first page
 * load, the client passes jsonData to the page's initData, and the page can call doBackAction to
 * close the screen. Unlike the other web screens here, there is no network check before loading.
 */
package com.lorverex.gameplanet.activity;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.lorverex.gameplanet.utils.SPUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class UserAgreementActivity extends BaseActivity {

    private WebView webView;
    private boolean isfirstLoad = true;
    private String jsonData = "";

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view_agreement);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The flag is always '0' here, whether or not a user is logged in; for example, token
        // "abc" gives {from:'app',token:'abc',flag:'0',page:'UserProtocol'}.
        jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'0',page:'UserProtocol'}";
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
                // Guarded so that links opened in the same WebView through
                // shouldOverrideUrlLoading do not run initData again.
                if (isfirstLoad) {
                    webView.loadUrl("javascript:initData(" + jsonData + ")");
                    isfirstLoad = false;
                }
            }
        });

        webView.loadUrl("file:///android_asset/index.html");
    }

    @JavascriptInterface
    public void doBackAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
