/** Stand-in for the X5 kernel's WebView extension (not available here; WebView.getX5WebViewExtension() returns null). */
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
