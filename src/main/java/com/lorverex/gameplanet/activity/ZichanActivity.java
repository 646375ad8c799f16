/*
 * Opens the bundled index.html with page 'DiamondAcquisitionRecord' in a Tencent X5 WebView. With
 * no network, initWebView shows an offline panel whose retry button runs initWebView again.
 * Otherwise it builds jsonData, registers this activity as "android", configures the view and
 * loads the page. The first finished load passes jsonData to the page's initData, and the page
 * closes the screen through doBackAction.
 */
package com.lorverex.gameplanet.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class ZichanActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout llNoInternet;
    private TextView tvOverLoad;
    private boolean isfirstLoad = true;
    private String jsonData = "";

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_zichan);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view_zichan);
        llNoInternet = findViewById(R.id.ll_no_internet);
        tvOverLoad = findViewById(R.id.tv_over_load);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // A retry tap while still offline takes this branch again and re-installs the same
        // listener, so each tap re-checks the network until it is available.
        if (!Utils.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            tvOverLoad.setOnClickListener(v -> initWebView());
        } else {
            llNoInternet.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            // flag is 1 when a login value is stored; for example, no login and token "abc" give
            // {from:'app',token:'abc',flag:'0',page:'DiamondAcquisitionRecord'}.
            int flag = 0;
            if (!SPUtil.getString("login", "").equals("")) {
                flag = 1;
            }
            jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'" + flag + "',page:'DiamondAcquisitionRecord'}";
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
                    // isfirstLoad changes only here, so after an offline start and a retry it is
                    // still true, and the page is initialised when the first successful load
                    // finishes.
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

    @Override
    protected void onDestroy() {
        // Runs even when only the offline panel was shown, since the WebView comes from the layout
        // and is bound in initViews either way.
        webView.destroy();
        super.onDestroy();
    }
}
