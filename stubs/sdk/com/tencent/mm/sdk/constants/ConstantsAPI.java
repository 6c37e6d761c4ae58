/** Stand-in for the WeChat SDK's constants (not available here): the pay command's response type. */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
