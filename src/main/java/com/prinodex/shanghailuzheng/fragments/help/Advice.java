/*
 * Activity whose whole screen is a single WebView with JavaScript enabled. onCreate builds the
 * view in code rather than from a layout and loads the "url" string extra from the launching
 * Intent.
 */
package com.prinodex.shanghailuzheng.fragments.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 出行提示详情：在网页中显示 intent 的 "url"
 */
public class Advice extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开，不跳转浏览器
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
