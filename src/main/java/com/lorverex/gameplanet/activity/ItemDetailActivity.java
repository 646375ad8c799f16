/*
 * Shows an item detail page in an embedded web view that loads a bundled HTML page. When the page
 * finishes loading, the activity hands it the login state, token and item id. The page calls back
 * into the activity through a JavaScript bridge named "android" to close the screen, copy text to
 * the clipboard or prompt for login. Without a network, a placeholder with a retry control is
 * shown instead of the page.
 */
package com.lorverex.gameplanet.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
public class ItemDetailActivity extends BaseActivity {
    /**
     * Cleared after the first page finish, so initData is injected only once even when later links
     * load in the same view.
     */
    private boolean isfirstLoad = true;
    private String jsonData = "";
    private WebView webView;
    private LinearLayout llNoInternet;
    private TextView tvOverLoad;
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_detail);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view_detail);
        llNoInternet = findViewById(R.id.ll_no_internet);
        tvOverLoad = findViewById(R.id.tv_over_load);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The "id" extra is read again on every attempt, including retries from the placeholder.
        String id = getIntent().getStringExtra("id");
        if (!Utils.isNetworkAvailable()) {
            llNoInternet.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Retry re-runs the whole setup, so a later success takes the same path as a first
            // load.
            tvOverLoad.setOnClickListener(v -> initWebView());
            return;
        } else {
            llNoInternet.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        // flag becomes 1 when any non-empty "login" value is stored, and stays 0 otherwise.
        int flag = 0; //未登录
        if (!SPUtil.getString("login", "").equals("")) {
            flag = 1;//已登录
        }
        // For example, token "abc", logged in and id "7" give
        // {from:'app',token:'abc',flag:'1',id:'7',page:'GoodsDetails'}. This is a JavaScript
        // object literal rather than strict JSON, and it is spliced directly into the initData
        // call.
        jsonData = "{from:'app',token:'" + SPUtil.getString("token") + "',flag:'" + flag + "'," +
                "id:'" + id + "',page:'GoodsDetails'}";
        webView.addJavascriptInterface(this, "android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isfirstLoad) {
                    // Runs after index.html has loaded, so initData already exists in the page
                    // when it is called.
                    view.loadUrl("javascript:initData(" + jsonData + ")");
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


    /**
     * 复制文字
     *
     * @param words
     */
    @JavascriptInterface
    public void doCopyWords(String words) {
        // The copied text is the stored nickname in a fixed prefix, followed by the words the page
        // supplied.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("text", "我是【" + SPUtil.getString("nickname") + "】"+words));
    }

    @JavascriptInterface
    public void doShowNoLoginAction() {
        // JavaScript bridge methods are called off the UI thread, so the dialog is posted to the
        // main thread.
        runOnUiThread(() -> ShowDialog.showExitDialog(this, "您还没有登录哟", null, null,
                "立即登录", v -> {
                    startActivity(new Intent(this, LoginActivity.class));
                }));
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
