/** Stand-in for the Umeng share SDK's web-page media (not available here). */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
