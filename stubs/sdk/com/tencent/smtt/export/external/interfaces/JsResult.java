/** Stand-in for the X5 web engine's JsResult (not available here): hands confirm/cancel to the system JsResult. */
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        if (result != null) {
            result.confirm();
        }
    }

    public void cancel() {
        if (result != null) {
            result.cancel();
        }
    }
}
