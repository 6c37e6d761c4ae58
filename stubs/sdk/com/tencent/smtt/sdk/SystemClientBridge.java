/** Part of the X5 WebView stand-in: a system WebViewClient that hands page events to the X5 WebViewClient. */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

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

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
            String failingUrl) {
        client.onReceivedError(x5View, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request,
            WebResourceError error) {
        if (request != null && request.isForMainFrame()) {
            String description = error == null || error.getDescription() == null
                    ? null : error.getDescription().toString();
            int code = error == null ? ERROR_UNKNOWN : error.getErrorCode();
            String url = request.getUrl() == null ? null : request.getUrl().toString();
            client.onReceivedError(x5View, code, description, url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return client.shouldOverrideUrlLoading(x5View, url);
    }
}
