/*
 * Runs the launch screen: it goes full screen, asks for location, storage and phone-state
 * permissions, and only after they are granted calls init. init shows a cached splash image if one
 * exists, then either fetches the splash configuration from the server or, with no network, starts
 * the countdown at once; each path reaches goCoutDown, whose AdCount timer opens MainActivity on
 * finish. appInfoModelImg, noNetTime and count are shared between the network callbacks, the tick
 * handler and the click listeners, and the skip area or the center image can end the wait early.
 * Denying the permissions or pressing back ends the process.
 */
package com.evnovik.publicapp.custom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evnovik.publicapp.MainActivity;
import com.evnovik.publicapp.R;
import com.evnovik.publicapp.XmApplication;
import com.evnovik.publicapp.bean.AppSplashInfo;
import com.evnovik.publicapp.custom.utils.AdvancedCountdownTimer;
import com.evnovik.publicapp.custom.utils.AppConstants;
import com.evnovik.publicapp.custom.utils.AppInfoContorller;
import com.evnovik.publicapp.custom.utils.AsynchronousHandler;
import com.evnovik.publicapp.custom.utils.DeviceInfoUtils;
import com.evnovik.publicapp.custom.utils.HttpClients;
import com.evnovik.publicapp.custom.utils.picasso.PicassoUtils;
import com.evnovik.publicapp.utils.Utils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashAct extends Activity {

    private static final String tag = "splashAct";

    private static final long SPLASH_TIME = 2 * 1000;

    private static final int ENTER_MAIN_ACT = 1000;



    /**
     * The running countdown; each goCoutDown call replaces it, and the skip click and onDestroy
     * cancel whichever timer it holds at that moment.
     */
    private AdCount count;

    private ImageView bottom_img;
    private ImageView center_img;


    private ImageView bottom_img_crc;


    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;

    private TextView splash_activity_ad_tv;
    private TextView splash_activity_djs_tv;
    private TextView splash_activity_djs_tv1;
    private LinearLayout splash_activity_djs_ll;
    private RelativeLayout splash_img_ll;

    private ImageView splash_img;
    private ImageView splash_activity_appicon;
    private ImageView splash_activity_appicon_one;
    private ImageView splash_activity_feiicon;
    private RelativeLayout splash_activity_tg_ll;
    private RelativeLayout splash_activity_tg_ll_one;
    private LinearLayout splash_activity_feiicon_ll;

    /**
     * Parsed splash configuration from the last successful response; it stays null until then, so
     * tick and click handlers check it before reading its first item.
     */
    private AppSplashInfo appInfoModelImg;
    /**
     * Countdown seconds as text, "0" until a response supplies pass_time; fallback paths reuse it
     * and onTick compares the displayed seconds against it.
     */
    private String noNetTime="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Any exception in this setup is only printed, which leaves the splash showing with no
        // timer started.
        try {
            MobclickAgent.setScenarioType(
                    this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            splash_img_ll = findViewById(R.id.splash_img_ll);
            splash_img = findViewById(R.id.splash_img);
            // Shows the bundled center icon straight away, so the screen is not blank while the
            // permission dialog is up.
            Picasso.with(this).load(R.mipmap.sp_center_icon).into(splash_img);

            // init runs only from the grant callback, so none of the views in init are looked up
            // and no timer starts until the four permissions are granted.
            AndPermission.with(this)
                    .requestCode(REQUEST_CODE_PERMISSION_OTHER)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .callback(permissionListener)
                    .rationale(rationaleListener)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void init(){

        AppInfoContorller.getInstance().getAppInfo();

        thirdParty();


        // The network state is read once here; a null result means no active network and the
        // server request is skipped.
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = mConnectivityManager.getActiveNetworkInfo();
        center_img = findViewById(R.id.center_img);
        splash_activity_ad_tv = findViewById(R.id.splash_activity_ad_tv);
        splash_activity_djs_ll = findViewById(R.id.splash_activity_djs_ll);
        splash_activity_djs_tv = findViewById(R.id.splash_activity_djs_tv);
        splash_activity_djs_tv1 = findViewById(R.id.splash_activity_djs_tv1);
        splash_activity_appicon = findViewById(R.id.splash_activity_appicon);
        splash_activity_feiicon = findViewById(R.id.splash_activity_feiicon);
        splash_activity_tg_ll = findViewById(R.id.splash_activity_tg_ll);
        splash_activity_feiicon_ll = findViewById(R.id.splash_activity_feiicon_ll);
        splash_activity_tg_ll_one = findViewById(R.id.splash_activity_tg_ll_one);
        splash_activity_appicon_one = findViewById(R.id.splash_activity_appicon_one);
        // Needs center_img, so it must follow the findViewById calls above.
        showSplash();
        if(null != netInfo && netInfo.isAvailable()){
            getAppImg();
        }else{
            // Offline, the countdown starts with noNetTime still "0", which goCoutDown turns into
            // a 2-second wait.
            goCoutDown("0","0",noNetTime);
        }
        splash_activity_djs_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps the timer's onFinish from calling enterMainAct a second
                // time after this call.
                count.cancel();
                enterMainAct();
            }
        });

        center_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent mIntent = new Intent();
                    // The click does nothing unless a response with at least one item has been
                    // parsed; the first item's fields become extras for MainActivity.
                    if(null != appInfoModelImg && null != appInfoModelImg.getData() && null != appInfoModelImg.getData().getData() && !appInfoModelImg.getData().getData().isEmpty()){
                        if(count != null)
                            count.cancel();
                        AppSplashInfo.DataBeanX.DataBean appInfoModel = appInfoModelImg.getData().getData().get(0);
                        // type and dataid arrive as strings and are parsed to int here; a
                        // non-numeric value throws and goes to the catch below.
                        mIntent.putExtra("type", Integer.parseInt(appInfoModel.getType()));
                        if (appInfoModel.getDataid() != null) {
                            mIntent.putExtra("dataid", Integer.parseInt(appInfoModel.getDataid()));
                        } else {
                            mIntent.putExtra("dataid", 0);
                        }
                        mIntent.putExtra("title", appInfoModel.getTitle());
                        mIntent.putExtra("wapUrl", appInfoModel.getWapurl());
                        mIntent.setClass(SplashAct.this, MainActivity.class);
                        // finish below removes the splash, so going back from MainActivity does
                        // not return to this screen.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                        finish();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // A bad type or dataid ends in a plain launch of MainActivity with no extras.
                    enterMainAct();
                }

            }
        });
    }

    private void thirdParty(){
        ImageView third_party_iv = findViewById(R.id.third_party_iv);
        LinearLayout third_party_ll = findViewById(R.id.third_party_ll);
        String pid = DeviceInfoUtils.getDeviceInfo().getPid();
        try{
            third_party_ll.setVisibility(View.VISIBLE);
            // The extra logo stays visible only when the device's pid is "50"; for any other pid
            // the layout is hidden again, and a null pid throws after the layout was already made
            // visible.
            if(pid.equals("50")){
                Picasso.with(this).load(R.mipmap.sp_center_icon3).into(third_party_iv);
            }else{
                third_party_ll.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Called from onTick once the displayed seconds reach noNetTime, together with hiding the
     * splash_img layers.
     */
    private void thirdPartyGone(){
        LinearLayout third_party_ll = findViewById(R.id.third_party_ll);
        third_party_ll.setVisibility(View.GONE);
    }


    /**
     * The request is posted to the handler from AsynchronousHandler.handlerUserThread, and each
     * HttpClients callback posts its work back through XmApplication.getMainHandler because it
     * changes views. Each outcome starts a countdown through goCoutDown, with either the server's
     * pass_time or noNetTime.
     */
    public  void getAppImg(){
                Log.e("splash","闪屏图接口地址："+"");
                AsynchronousHandler.handlerUserThread().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpClients.get(AppConstants.URL_APP_SPLASH_IMG, null, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(final int statusCode, final Header[] headers, final String responseString, Throwable throwable) {

                                    // Failure shows the default tg layout and the bundled center
                                    // icon, then counts down with noNetTime.
                                    XmApplication.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            splash_activity_tg_ll_one.setVisibility(View.VISIBLE);
                                            splash_activity_tg_ll.setVisibility(View.GONE);
                                            Picasso.with(SplashAct.this).load(R.mipmap.sp_center_icon).into(center_img);
                                            goCoutDown("0","0",noNetTime);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                                    XmApplication.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                // getString throws when the response has no "data"
                                                // key, which lands in the catch below and takes the
                                                // same fallback as a failed request.
                                                JSONObject object = new JSONObject(responseString);
                                                String data = object.getString("data");
                                                // The text "[]" or an empty string means no splash
                                                // is configured, so the default icon is shown
                                                // instead.
                                                if(responseString != null && !data.equals("[]") && !data.equals("")){
                                                    appInfoModelImg = Utils.parserData(responseString, AppSplashInfo.class);
                                                    if(null != appInfoModelImg && null != appInfoModelImg.getData() && null != appInfoModelImg.getData().getData() && !appInfoModelImg.getData().getData().isEmpty()){

                                                        // Only the first item is used; splash "1" turns on
                                                        // the configured splash, while any other value keeps
                                                        // the current views and just counts down with
                                                        // noNetTime.
                                                        if (appInfoModelImg.getData().getData().get(0).getSplash().equals("1")) {
                                                            if (appInfoModelImg.getData().getData().get(0).getAd().equals("1")) {
                                                                splash_activity_ad_tv.setText(appInfoModelImg.getData().getData().get(0).getAd_con());
                                                                splash_activity_ad_tv.setVisibility(View.VISIBLE);
                                                            }else{
                                                                splash_activity_ad_tv.setVisibility(View.GONE);
                                                            }
                                                            // The literal text "null" is treated the same as a
                                                            // missing img_tg, showing the tg layout without the
                                                            // remote icon.
                                                            if(appInfoModelImg.getData().getData().get(0).getImg_tg() != null && !appInfoModelImg.getData().getData().get(0).getImg_tg().equals("") && !appInfoModelImg.getData().getData().get(0).getImg_tg().equals("null")){
                                                                splash_activity_tg_ll_one.setVisibility(View.GONE);
                                                                splash_activity_tg_ll.setVisibility(View.VISIBLE);
                                                                splash_activity_feiicon.setVisibility(View.VISIBLE);
                                                                splash_activity_feiicon_ll.setVisibility(View.VISIBLE);
                                                                Picasso.with(SplashAct.this).load(appInfoModelImg.getData().getData().get(0).getImg_tg()).into(splash_activity_feiicon);
                                                            }else{
                                                                splash_activity_tg_ll_one.setVisibility(View.VISIBLE);
                                                                splash_activity_tg_ll.setVisibility(View.GONE);
                                                            }

                                                            // A cached sp_img file was already drawn by
                                                            // showSplash, so the remote image is loaded into
                                                            // center_img only when no cache exists.
                                                            File file = new File(AppConstants.START_SP_IMAGE_CACHE_PATH + "sp_img");
                                                            if (!file.exists()) {
                                                                PicassoUtils.loadImageUrl(SplashAct.this, appInfoModelImg.getData().getData().get(0).getImg(), 0, 0, center_img);
                                                            }
                                                            // Stored so later fallbacks and the onTick
                                                            // comparison use the server's pass_time; for example
                                                            // pass_time " 3 " becomes "3" and goCoutDown runs
                                                            // for 5 seconds.
                                                            noNetTime = appInfoModelImg.getData().getData().get(0).getPass_time().trim();
                                                            goCoutDown("0","0",appInfoModelImg.getData().getData().get(0).getPass_time().trim());
                                                            AppInfoContorller.getInstance().downloadImageView(appInfoModelImg);
                                                        }else{
                                                            goCoutDown("0","0",noNetTime);
                                                        }
                                                    }else{
                                                        // A parsed model that is null or has no items gets
                                                        // the same fallback as a failed request.
                                                        splash_activity_tg_ll_one.setVisibility(View.VISIBLE);
                                                        splash_activity_tg_ll.setVisibility(View.GONE);
                                                        Picasso.with(SplashAct.this).load(R.mipmap.sp_center_icon).into(center_img);
                                                        goCoutDown("0","0",noNetTime);
                                                    }

                                                }else{
                                                    splash_activity_tg_ll_one.setVisibility(View.VISIBLE);
                                                    splash_activity_tg_ll.setVisibility(View.GONE);
                                                    Picasso.with(SplashAct.this).load(R.mipmap.sp_center_icon).into(center_img);
                                                    goCoutDown("0","0",noNetTime);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                // Any parse or view error falls back like a failed
                                                // request; noNetTime may already hold pass_time if
                                                // the error came after it was stored.
                                                splash_activity_tg_ll_one.setVisibility(View.VISIBLE);
                                                splash_activity_tg_ll.setVisibility(View.GONE);
                                                Picasso.with(SplashAct.this).load(R.mipmap.sp_center_icon).into(center_img);
                                                goCoutDown("0","0",noNetTime);
                                            }

                                        }
                                    });

                                }
                            });
                        } catch (Exception e) {
                            // A synchronous throw from HttpClients.get lands here on the worker
                            // thread, so the fallback is posted to the main handler like the
                            // callbacks.
                            e.printStackTrace();
                            XmApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    splash_activity_tg_ll_one.setVisibility(View.VISIBLE);
                                    splash_activity_tg_ll.setVisibility(View.GONE);
                                    Picasso.with(SplashAct.this).load(R.mipmap.sp_center_icon).into(center_img);
                                    goCoutDown("0","0",noNetTime);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Decodes the cached splash file, if present, straight into center_img; without it the image
     * already set stays in place.
     */
    private void showSplash() {
        File file = new File(AppConstants.START_SP_IMAGE_CACHE_PATH + "sp_img");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            center_img.setImageBitmap(bitmap);
        }
    }


    /**
     * Drives the splash wait: onTick formats the remaining time and updates the skip controls, and
     * onFinish opens MainActivity.
     */
    class AdCount extends AdvancedCountdownTimer {
        public AdCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This is the normal exit when nobody taps the skip area or the center image.
            enterMainAct();
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
            try {
                String myhour = null;
                String myminute = null;
                String mysecond = null;
                String result = null;
                // Splits whole seconds into hours, minutes and seconds; for example 65000 ms gives
                // 65 s, so hour 0, minute 1, second 5.
                myhour = (millisUntilFinished / 1000) / 3600 + "";
                myminute = (millisUntilFinished / 1000 - Long.parseLong(myhour) * 3600) / 60 + "";
                mysecond = (millisUntilFinished / 1000 - Long.parseLong(myhour) * 3600 - Long.parseLong(myminute) * 60) + "";
                //先处理小时
                if (myhour.length() < 2) {
                    myhour = "" + myhour;
                }
                //处理分钟
                if (myminute.length() < 2) {
                    myminute = "" + myminute;
                }
                //处理秒钟
                if (mysecond.length() < 2) {
                    mysecond = "" + mysecond;
                }
                // Zero leading parts are dropped: 65 s shows "1:5", 3725 s shows "1:2:5", and 5 s
                // shows "5".
                if (Long.parseLong(myhour) > 0) {
                    result = myhour + ":" + myminute + ":" + mysecond;
                }
                if (Long.parseLong(myhour) == 0 && Long.parseLong(myminute) != 0) {
                    result = myminute + ":" + mysecond;
                }
                if (Long.parseLong(myhour) == 0 && Long.parseLong(myminute) == 0 && Long.parseLong(mysecond) != 0) {
                    result = mysecond + "";
                }
                Log.e(tag, "result==" + result);
                // When the displayed seconds equal noNetTime, the splash_img layer and the
                // third-party logo are hidden; with noNetTime "3" this happens on the tick whose
                // text is "3", leaving center_img in view.
                if(result.equals(noNetTime)){
                    splash_img_ll.setVisibility(View.GONE);
                    splash_img.setVisibility(View.GONE);
                    thirdPartyGone();
                }
                if (appInfoModelImg != null) {
                    // The skip area is shown only when the first item's pass is "1"; otherwise it
                    // is hidden on every tick.
                    if (null != appInfoModelImg && null != appInfoModelImg.getData() && null != appInfoModelImg.getData().getData() && null != appInfoModelImg.getData().getData().get(0) && appInfoModelImg.getData().getData().get(0).getPass() != null && appInfoModelImg.getData().getData().get(0).getPass().equals("1")) {
                        splash_activity_djs_ll.setVisibility(View.VISIBLE);
                    } else {
                        splash_activity_djs_ll.setVisibility(View.GONE);
                    }
                    if (null != appInfoModelImg && null != appInfoModelImg.getData() && null != appInfoModelImg.getData().getData()) {
                        // The label shows the remaining time followed by a space, and the second
                        // label shows the first item's pass_info.
                        splash_activity_djs_tv.setText(result + " ");
                        splash_activity_djs_tv1.setText(appInfoModelImg.getData().getData().get(0).getPass_info());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * hv, mv and sv are decimal strings of hours, minutes and seconds. An empty or non-numeric sv
     * (such as "null") counts as "0", so the splash still ends. For example, "0","0","3" gives (3 +
     * 2) × 1000 = 5000 ms, ticking every 1000 ms.
     */
    private void goCoutDown(String hv, String mv,String sv) {
        Log.e(tag, "h==" + hv + "m==" + mv);
        if (TextUtils.isEmpty(sv) || !TextUtils.isDigitsOnly(sv)) sv = "0";
        sv = (Integer.parseInt(sv) + 2)+"";
        long h = Long.parseLong(hv);
        long m = Long.parseLong(mv);
        long s = Long.parseLong(sv);
        long countdown_time = h * 3600 + m * 60 + s;
        long COUNT_DOWN_TIME = countdown_time * 1000;
        count = new AdCount(COUNT_DOWN_TIME, 1000);
        count.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The JPush lifecycle calls are paired: onResume runs after super, onPause before super.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * REQUEST_CODE_PERMISSION_OTHER ties the request in onCreate to the switch cases in
     * permissionListener; REQUEST_CODE_SETTING is the code passed to the settings dialog.
     */
    private static final int REQUEST_CODE_PERMISSION_OTHER = 101;
    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * On a grant for request 101 it runs init; on a denial of that request it shows a toast,
     * finishes and kills the process.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_OTHER:
                    init();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_OTHER:
                    Toast.makeText(SplashAct.this, R.string.AndPermission_fail, Toast.LENGTH_SHORT).show();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
            // Shows AndPermission's default settings dialog when it reports a permanently denied
            // permission among those refused.
            if (AndPermission.hasAlwaysDeniedPermission(SplashAct.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(SplashAct.this, REQUEST_CODE_SETTING).show();
            }
        }
    };

    /**
     * 直接继续权限请求。
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            rationale.resume();
        }
    };

    /**
     * Shared exit used by the timer's onFinish, the skip click and the click fallback; finish
     * keeps the splash out of the back stack.
     */
    private void enterMainAct() {

        Intent mIntent = new Intent();
        mIntent.setClass(SplashAct.this, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from starting MainActivity after this activity is
        // gone.
        super.onDestroy();
        if (count != null) {
            count.cancel();
        }
        if (center_img != null) {
            // Clears the center image and background so the view no longer holds the decoded
            // splash bitmap before garbage collection is requested.
            center_img.setImageResource(0);
            center_img.setBackgroundResource(0);
            System.gc();

        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app entirely: the activity finishes and the process is killed instead of
        // only closing this screen.
        super.onBackPressed();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
