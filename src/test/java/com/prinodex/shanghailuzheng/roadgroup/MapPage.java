package com.prinodex.shanghailuzheng.roadgroup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinodex.shanghailuzheng.util.MyWebJsInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the map page Html.html in a WebView, since Robolectric runs no JavaScript: once the page
 * is loaded it calls JsFacade.loadFinish("Html","0","0"), and each javascript: URL that passes
 * JsFacade.LoadStep(n) as its callback gets LoadStep(n), as the page's functions do.
 */
class MapPage {
    private static final Pattern STEP = Pattern.compile("JsFacade\\.LoadStep\\((\\d+)\\)");

    static MyWebJsInterface js(WebView web) {
        return (MyWebJsInterface) shadowOf(web).getJavascriptInterface("JsFacade");
    }

    /** From now on answers every load of the web view as the page would. */
    static void play(final WebView web) {
        final WebViewClient app = shadowOf(web).getWebViewClient();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return app.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                app.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                app.onPageFinished(view, url);
                answer(web, url);
            }
        });
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        answer(web, shadowOf(web).getLastLoadedUrl());
    }

    private static void answer(WebView web, String url) {
        if (url == null) {
            return;
        }
        if (url.equals("file:///android_asset/Html.html")) {
            js(web).loadFinish("Html", "0", "0");
        }
        Matcher m = STEP.matcher(url);
        if (url.startsWith("javascript:") && m.find()) {
            js(web).LoadStep(Integer.parseInt(m.group(1)));
        }
    }
}
