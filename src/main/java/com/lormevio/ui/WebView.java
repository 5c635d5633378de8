/*
 * A WebView subclass that turns page-load events and script calls into two listener interfaces.
 * The constructor enables JavaScript, registers the view itself as the script object named invoke,
 * and installs a client that forwards page start and finish events. Scripts call onValue or
 * onError, and these reach the script-notify listener. Each listener field is read when its event
 * fires, so a listener set after loading still gets later events. Events that arrive while a field
 * is null are dropped.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

/**
 * Holds InvokeWebView: a WebView that reports its pages starting and finishing, and hands on what
 * its page's script returns through window.invoke.onValue(value) or window.invoke.onError(code).
 */
public class WebView {

    public static class InvokeWebView extends android.webkit.WebView {
        private OnInvokeWebViewScriptNotifyListener scriptNotifyListener;
        private OnInvokeWebViewCompletedListener completedListener;

        public InvokeWebView(Context context) {
            super(context);
            getSettings().setJavaScriptEnabled(true);
            // Registering this instance gives page scripts only its @JavascriptInterface methods,
            // onValue and onError.
            addJavascriptInterface(this, "invoke");
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                    if (completedListener != null) completedListener.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    if (completedListener != null) completedListener.onPageFinished(view, url);
                }
            });
        }

        /**
         * Page script calls this on the WebView's JavaScript bridge thread, not the main thread,
         * so a listener must move any UI work to the main thread itself.
         */
        @JavascriptInterface
        public void onValue(String value) {
            if (scriptNotifyListener != null) scriptNotifyListener.onReceiveValue(value);
        }

        @JavascriptInterface
        public void onError(int errorCode) {
            // The script's integer code is passed on unchanged, and no value is delivered
            // alongside it.
            if (scriptNotifyListener != null) scriptNotifyListener.onFailure(errorCode);
        }

        public void setOnInvokeWebViewScriptNotifyListener(OnInvokeWebViewScriptNotifyListener listener) {
            scriptNotifyListener = listener;
        }

        public void setOnInvokeWebViewCompletedListener(OnInvokeWebViewCompletedListener listener) {
            completedListener = listener;
        }

        /**
         * Receives what the page's script reports, one call per script call.
         */
        public interface OnInvokeWebViewScriptNotifyListener {
            void onReceiveValue(String value);

            void onFailure(int errorCode);
        }

        /**
         * Receives the WebViewClient's page start and finish events with their arguments
         * unchanged.
         */
        public interface OnInvokeWebViewCompletedListener {
            void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon);

            void onPageFinished(android.webkit.WebView view, String url);
        }
    }
}
