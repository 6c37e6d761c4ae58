/** Stand-in for the WeChat SDK's base request (not available here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
