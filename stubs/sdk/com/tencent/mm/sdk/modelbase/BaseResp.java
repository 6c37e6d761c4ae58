/** Stand-in for the WeChat SDK's base response (not available here): an error code and a response type. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
