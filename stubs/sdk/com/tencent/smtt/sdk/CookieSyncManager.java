/** Stand-in for the X5 web engine's CookieSyncManager (not available here): sync() flushes the system CookieManager. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager.createInstance() must be called first");
        }
        return instance;
    }

    /**
     * Flushes the system cookies to storage at once, with no X5 cookie store.
     */
    public void sync() {
        CookieManager.getInstance().flush();
    }
}
