package com.lorverex.gameplanet.activity;

import android.annotation.SuppressLint;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.base.BaseActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the news page whose address comes in the extra "url".
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_news);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.web_view_news);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
