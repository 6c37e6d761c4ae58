/** Stand-in for the Umeng share SDK's platform enum (not available here): only the platforms the app uses. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
