/*
 * Shows one URL in a full-screen WebView, with the title taken from the Intent. The start methods
 * and intentFor build that Intent; the guide and branch screens call intentFor with their own
 * class, so they run this same onCreate.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page under its title; with usePageTitle, under the page's own title.
 */
public class WebActivity extends BaseActivity {

    public static void start(Context context, String title, String url) {
        start(context, title, url, false);
    }

    public static void start(Context context, String title, String url, boolean usePageTitle) {
        // The three-argument start passes false for usePageTitle.
        context.startActivity(intentFor(context, WebActivity.class, title, url).putExtra("usePageTitle", usePageTitle));
    }

    static Intent intentFor(Context context, Class<? extends WebActivity> screen, String title, String url) {
        return new Intent(context, screen).putExtra("title", title).putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        final boolean usePageTitle = getIntent().getBooleanExtra("usePageTitle", false);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With usePageTitle, each page title replaces the bar text as it arrives; without
                // it, the Intent's title stays.
                if (usePageTitle) {
                    setTitle(title);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
