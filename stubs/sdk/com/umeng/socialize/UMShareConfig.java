/** Stand-in for the Umeng share SDK's config (not available here): only keeps the flag it is given. */
package com.umeng.socialize;

public class UMShareConfig {
    private boolean needAuthOnGetUserInfo = true;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
