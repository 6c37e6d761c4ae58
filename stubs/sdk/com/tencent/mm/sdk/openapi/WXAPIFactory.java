/**
 * Stand-in for the WeChat SDK's API factory (not available here). WeChat is not installed unless
 * a test says so; sendReq only keeps the request; handleIntent reads a pay result a test put in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Int extra holding a pay result errCode (0 paid, -1 failed, -2 cancelled). */
    public static final String EXTRA_PAY_ERRCODE = "_wxapi_payresp_errcode";
    private static volatile boolean installed;
    private static volatile BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api();
    }

    /** Test hook: make isWXAppInstalled() answer this. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /** Test hook: the last request given to sendReq, or null. */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    /** Test hook: not installed, no last request. */
    public static void reset() {
        installed = false;
        lastReq = null;
    }

    /** Test hook: an intent for the given activity carrying a pay result with this errCode. */
    public static Intent payResultIntent(Context context, Class<?> activity, int errCode) {
        return new Intent(context, activity).putExtra(EXTRA_PAY_ERRCODE, errCode);
    }

    private static class Api implements IWXAPI {
        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return installed;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_PAY_ERRCODE) || handler == null) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_PAY_ERRCODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
