/*
 * Receives JPush broadcasts, logs them, and acts on notification taps and custom messages. On
 * every intent, onReceive first calls printBundle, which logs the extras. When a JSON extra is
 * present, printBundle also parses it into the static type, title and wapUrl fields, and only
 * after that does onReceive branch on the action. A notification tap opens a screen chosen by
 * type, and a custom message posts type on EventBus. An intent without the extra key leaves the
 * previous push's values in place.
 */
package com.evnovik.publicapp.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evnovik.publicapp.MainActivity;
import com.evnovik.publicapp.bean.JpushBean;
import com.evnovik.publicapp.custom.SplashAct;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jpush 接收器
 *
 */
public class JpushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    /**
     * These fields are static, so values parsed from one intent stay visible to later intents and
     * to any receiver instance.
     */
    private static int type;
    private static String title;
    private static String wapUrl;
    /**
     * Plain holder for a push type and an id; as a non-static inner class it can only be created
     * through a JpushReceiver instance.
     */
    public class PushEntity {

        private int type;//推送类型
        private int dataid; //专辑或专题id

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDataid() {
            return dataid;
        }

        public void setDataid(int dataid) {
            this.dataid = dataid;
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        try {
            // This call must run before the action checks below, because it refreshes the type,
            // title and wapUrl that those branches read; any exception it throws is only printed.
            String pushjson = printBundle(bundle);
            Log.e("pushjson", pushjson + "");
        }catch(Exception e){
            e.printStackTrace();
        }
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.e(TAG, "点击了"+type);

            // Type 1 restarts from the splash screen, and type 2 opens MainActivity with the
            // parsed title and URL; any other type, including the reset value 0, opens nothing.
            if(type==1){
                Intent isp= new Intent(context, SplashAct.class);
                // The receiver's context is not an Activity, so the new-task flag is required to
                // start an activity from it.
                isp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(isp);
            }else if(type==2){
                Intent i = new Intent(context, MainActivity.class);  //自定义打开的界面
                i.putExtra("type",type);
                i.putExtra("title",title);
                i.putExtra("wapUrl",wapUrl);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Notification id and connection state are stored as an int and a boolean, so they are
            // read with the matching getter instead of getString.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey1:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey2:" + key + ", value:" + bundle.getBoolean(key));
            }  else if( key.equals("cn.jpush.android.EXTRA")){
                // Each extra replaces the previous push's values; an empty one leaves none.
                type = 0;
                title = null;
                wapUrl = null;
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {

                    // A malformed payload throws here before any field is set, so type stays 0 and
                    // title and wapUrl stay null after the reset above.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                      // optString also returns numbers as text, so a payload with type 2 and one
                      // with type "2" both yield type 2.
                      if("type".equals(myKey)){
                          // A non-numeric type throws NumberFormatException, which the
                          // JSONException catch does not handle; it reaches the catch in
                          // onReceive, and keys after it are not read.
                          type=Integer.parseInt(json.optString(myKey));
                      }else if("title".equals(myKey)){
                          title=json.optString(myKey);
                      }else if("wapUrl".equals(myKey)){
                          wapUrl=json.optString(myKey);
                      }
                    }
                    Log.e(TAG,"type=="+type+"title=="+title+" wapUrl=="+wapUrl);
                } catch (JSONException e) {
                    Log.e(TAG, "得到额外JSON消息错误");
                }

            } else {
                // Any other key is logged as a string, while the extra JSON itself is never added
                // to the returned text.
                sb.append("\nkey3:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // Posts whatever type the earlier printBundle call left, which is 0 if the message carried
        // an empty or malformed extra.
        EventBus.getDefault().post(new JpushBean(type));
    }
}
