/** Part of the X5 WebView stand-in: a system WebViewClient that hands page events to the X5 WebViewClient. */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

class SystemClientBridge extends android.webkit.WebViewClient {
    private final WebView x5View;
    private final WebViewClient client;

    SystemClientBridge(WebView x5View, WebViewClient client) {
        this.x5View = x5View;
        this.client = client;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        client.onPageStarted(x5View, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        client.onPageFinished(x5View, url);
    }

    /** The system client's newer onReceivedError hands main-frame errors to this one. */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
            String failingUrl) {
        client.onReceivedError(x5View, errorCode, description, failingUrl);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return client.shouldOverrideUrlLoading(x5View, url);
    }
}
