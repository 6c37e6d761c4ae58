/*
 * Receives WeChat payment results and forwards them to the app as an EventPayBean on the default
 * EventBus. The IWXAPI built in onCreate passes each incoming intent to handleIntent, which calls
 * back onReq or onResp on this activity. That covers the first intent and any later one delivered
 * to onNewIntent. onResp acts only on pay responses: error code 0 posts true, any other code posts
 * false, and each case then finishes the activity.
 */
package com.evnovik.publicapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evnovik.publicapp.R;
import com.evnovik.publicapp.bean.EventPayBean;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    private String resultStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_weixin);

        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the running instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    /**
     * errcode:0:微信支付成功 errcode:-1:支付失败 errcode:-2:取消支付
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("weixin", "onPayFinish, errCode = " + resp.errCode);

        // Responses of other types are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            resultStatus = resp.errCode + "";
            // Codes -1 and -2 are listed separately but behave like the default: post false and
            // finish.
            switch (resp.errCode) {
                case 0:
                    EventBus.getDefault().post(new EventPayBean(true));
                    finish();
                    break;
                case -1:
                    EventBus.getDefault().post(new EventPayBean(false));
                    finish();
                    break;
                case -2:
                    EventBus.getDefault().post(new EventPayBean(false));
                    finish();
                    break;

                default:
                    EventBus.getDefault().post(new EventPayBean(false));
                    finish();
                    break;
            }

        }
    }
}
