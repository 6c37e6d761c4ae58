/** Part of the X5 WebView stand-in: a system WebChromeClient that hands events to the X5 WebChromeClient. */
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Only the callbacks overridden here reach the X5 client; others, such as onJsPrompt, keep the
 * system WebChromeClient's default.
 */
class SystemChromeBridge extends android.webkit.WebChromeClient {
    private final WebView x5View;
    private final WebChromeClient client;

    SystemChromeBridge(WebView x5View, WebChromeClient client) {
        this.x5View = x5View;
        this.client = client;
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        // The X5 client gets the outer x5View, not the inner system view passed in.
        client.onProgressChanged(x5View, newProgress);
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message,
            android.webkit.JsResult result) {
        return client.onJsAlert(x5View, url, message, new JsResult(result));
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
            android.webkit.JsResult result) {
        return client.onJsConfirm(x5View, url, message, new JsResult(result));
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        IX5WebChromeClient.CustomViewCallback x5Callback = () -> {
            if (callback != null) {
                callback.onCustomViewHidden();
            }
        };
        client.onShowCustomView(view, x5Callback);
    }

    @Override
    public void onHideCustomView() {
        client.onHideCustomView();
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView,
            android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ValueCallback<Uri[]> x5Callback = value -> {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(value);
            }
        };
        return client.onShowFileChooser(x5View, x5Callback,
                new WebChromeClient.FileChooserParams(fileChooserParams));
    }
}
