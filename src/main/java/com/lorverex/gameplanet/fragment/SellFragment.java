/*
 * Hosts an auction-house page loaded from the bundled index.html in a Tencent X5 WebView and
 * connects it to native screens. When offline it shows a retry panel instead. When online it
 * builds an init object from the stored login and token values and hands it to the page's initData
 * once per fresh load. The page calls back through the "android" bridge to open the login or
 * item-detail screens.
 */
package com.lorverex.gameplanet.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.gameplanet.R;
import com.lorverex.gameplanet.activity.ItemDetailActivity;
import com.lorverex.gameplanet.activity.LoginActivity;
import com.lorverex.gameplanet.base.BaseFragment;
import com.lorverex.gameplanet.utils.SPUtil;
import com.lorverex.gameplanet.utils.ShowDialog;
import com.lorverex.gameplanet.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class SellFragment extends BaseFragment {
    private WebView webviewSell;
    private LinearLayout llNoInternet;
    private TextView tvOverLoad;
    /**
     * Controls the one-time initData injection: it is set true before every load that should
     * resend the data and cleared after that load's first onPageFinished.
     */
    private boolean isfirstLoad = true;
    /**
     * A script object literal with unquoted keys and single-quoted values, not strict JSON; it is
     * pasted straight into a javascript: URL as the argument.
     */
    private String jsonData="";

    @Override
    protected void managerArgument() {
    }

    @Override
    public void initViews(View rootView) {
        llNoInternet = rootView.findViewById(R.id.ll_no_internet);
        tvOverLoad = rootView.findViewById(R.id.tv_over_load);
        webviewSell=rootView.findViewById(R.id.wv_web_view);
        // All three views must be assigned first, because initWebView reads them immediately.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings;
        // When offline, the web view is hidden and the panel shown; tapping retry reruns this
        // whole check, so the page loads only once the network is back.
        if (!Utils.isNetworkAvailable()){
            llNoInternet.setVisibility(View.VISIBLE);
            webviewSell.setVisibility(View.GONE);
            tvOverLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initWebView();
                }
            });
            return;
        }
        llNoInternet.setVisibility(View.GONE);
        webviewSell.setVisibility(View.VISIBLE);
        // 1 when a non-empty "login" value is stored, otherwise 0; with no stored login, jsonData
        // carries flag:'0'.
        int flag=!(SPUtil.getString("login","").equals(""))?1:0;
        jsonData="{from:'app',token:'"+ SPUtil.getString("token")+"',flag:'"+flag+"',page:'AuctionHouse'}";
        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // "android".
        webviewSell.addJavascriptInterface(this,"android");
        webSettings = webviewSell.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setDomStorageEnabled(true);//开启DOM
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);//隐藏缩放按钮
        //显示web
        webviewSell.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation the page starts is replaced by reloading the local index, and
                // resetting the flag makes onPageFinished send initData again.
                isfirstLoad = true;
                view.loadUrl("file:///android_asset/index.html");
                return true;
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects only on the first finish of each load, so the page's initData runs once
                // with the current data.
                if(isfirstLoad){
                    webviewSell.loadUrl("javascript:initData("+ jsonData +")");
                    isfirstLoad=false;
                }
                // Hides the progress that reLoad shows; it runs on every page finish.
                hideProgress();
            }
        });
        webviewSell.loadUrl("file:///android_asset/index.html");
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_sell;
    }

    //加载页面
    public void reLoad(){
        if(webviewSell!=null){
            // Shows progress and re-arms the injection before reloading, so the refreshed page
            // receives initData again.
            showProgress("加载中");
            isfirstLoad = true;
            webviewSell.reload();  //刷新当前URL
            canGoback();
        }
    }

    //判断是否能返回上层界面
    public void canGoback(){
        // Steps back one entry at a time and recurses while history remains, aiming at the first
        // page in the back stack.
        if(webviewSell.canGoBack()){
            webviewSell.goBack();
            if(webviewSell.canGoBack()){
                canGoback();
            }
        }
    }


    //js未登录

    @JavascriptInterface//添加此注释可保证调用
    public void doShowNoLoginAction() {
        // Posts the dialog to the UI thread, because bridge calls from script arrive off it; the
        // dialog's button opens LoginActivity.
        getActivity().runOnUiThread(() -> ShowDialog.showExitDialog(getActivity(), "您还没有登录哟", null, null,"立即登录", v -> startActivity(new Intent(getActivity(), LoginActivity.class))));
    }

    @JavascriptInterface//添加此注释可保证调用
    public void toDetailAction(String url) {
        // Passes the page-supplied string unchanged as the "id" extra.
        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
        intent.putExtra("id", url);
        startActivity(intent);
    }
}
