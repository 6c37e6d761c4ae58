/*
 * Hosts the app's web pages in an X5 WebView and connects them to native payment, third-party
 * login, sharing, file picking and back-key handling. Pages call the methods exposed under the
 * androidLLCallback name. These parse the page's JSON, store state such as h5Jump, umentType and
 * payType, and then either post work to the main-thread handler or run it with runOnUiThread.
 * Results from the Alipay, WeChat and Umeng SDKs come back as EventBus events. The subscriber
 * methods answer the page by loading javascript: URLs that call page functions such as paycallback
 * or logincallback. The start page is the home URL unless a deep link or wapUrl extra supplies an
 * https URL on the home page's host.
 */
package com.evnovik.publicapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.evnovik.publicapp.base.BaseActivity;
import com.evnovik.publicapp.bean.EventLoginBean;
import com.evnovik.publicapp.bean.EventPayBean;
import com.evnovik.publicapp.bean.H5ShareBean;
import com.evnovik.publicapp.bean.HomeBackBean;
import com.evnovik.publicapp.bean.JpushBean;
import com.evnovik.publicapp.bean.LoginThirdBean;
import com.evnovik.publicapp.bean.OrderInfoBean;
import com.evnovik.publicapp.bean.PayInfo;
import com.evnovik.publicapp.bean.PayResult;
import com.evnovik.publicapp.bean.ShareLinkBean;
import com.evnovik.publicapp.custom.loading.LoadingDialog;
import com.evnovik.publicapp.custom.utils.AsynchronousHandler;
import com.evnovik.publicapp.custom.utils.HttpClients;
import com.evnovik.publicapp.utils.DES2;
import com.evnovik.publicapp.utils.HttpUtils;
import com.evnovik.publicapp.utils.StringUtils;
import com.evnovik.publicapp.utils.ToastUtils;
import com.evnovik.publicapp.utils.UpdateUtils;
import com.evnovik.publicapp.utils.Utils;
import com.evnovik.publicapp.view.ShareDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Pay type codes sent by the page in OrderInfoBean.pay_type; the handler compares payType with
     * these when the server's pay info arrives.
     */
    private static final int PAY_TYPE_WX = 1;
    private static final int PAY_TYPE_ALIPAY = 2;
    //支付宝支付
    private static final int MSG_PAY_ALIPAY = 1;
    /**
     * All message codes here share one handler switch with the view codes 9 to 12 and the raw
     * codes 444 and 555, so every value must stay distinct.
     */
    private static final int MSG_GET_PAYINFO_RESULT = 3;//请求payInfo信息
    private static final int MSG_SHOW_LOADING = 5;
    private static final int MSG_HIDE_LOADING = 6;
    private static final int UMENG_USER_INFO = 7;
    private static final int THIRD_LOGIN = 8;
    /**
     * Request code for the file picker; onActivityResult only answers the page's upload callbacks
     * when this code comes back.
     */
    private final int FILECHOOSER_RESULTCODE = 10101;   //h5选择文件
    /**
     * Set by doPayByData before the pay request starts. While it is still 0, a
     * MSG_GET_PAYINFO_RESULT message matches neither branch and does nothing.
     */
    private int payType = 0;
    private IWXAPI wIwxapi; //微信支付
    private static final String mHomeUrl = "https://book.publisher.example/Html/V1/home.html";
    private String TAG = "MainActivity";
    /**
     * Set when a load error occurs or the network is down at page start. It stops onPageFinished
     * from hiding the failure overlay, and is cleared by the retry click or a back navigation.
     */
    boolean isFailed = false;
    /**
     * Time of the last "click again to exit" toast. onBackClick and HomeBack both compare the
     * current time with it, using a 2000 ms window.
     */
    private long exitTime;
    /**
     * Target page taken from a deep link or the wapUrl extra; init resets it to null unless
     * isTrustedUrl accepts it.
     */
    private String intentWapUrl = null;
    /**
     * Static, so it is shared by every instance: true once an instance has loaded the home page,
     * and cleared by finishApp. onBackPressed reads it to decide whether a wap-page instance must
     * start a home instance before it closes.
     */
    public static boolean hasStartMainActivity = false;//WAP web Main 启动Main栈
    private ProgressDialog pd;
    private X5WebView mWebView;//x5webview
    private Dialog loadingDialog;
    /**
     * Pending upload callbacks for the older and newer file-chooser paths, held from picker launch
     * until onActivityResult answers and clears them.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    private ViewGroup mViewParent;
    private UMShareAPI mShareAPI;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        init();
    }

    /**
     * Reads the launch Uri and acts only on the langlang scheme with host openL. Its openUrl query
     * value is decrypted into intentWapUrl; if decryption throws, intentWapUrl stays as it was.
     */
    private void urlStartApp() {
        Intent intent = getIntent();
        Uri uridata = intent.getData();
        if (uridata != null) {
            String scheme = uridata.getScheme();
            String host = uridata.getHost();
            if (scheme.equals("langlang") && host.equals("openL")) {
                String urljiami = uridata.getQueryParameter("openUrl");
                if (!TextUtils.isEmpty(urljiami)) {
                    try {
                        intentWapUrl = DES2.decrypt(urljiami);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Must run before the wapUrl extra check below, so an extra overrides the deep-link target
        // when both are present.
        urlStartApp();
        //检测版本
        UpdateUtils.updateInit(this);
        mShareAPI = UMShareAPI.get(this);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(false);
        mShareAPI.setShareConfig(config);
        if (getIntent() != null && getIntent().hasExtra("wapUrl")) {
            //WAP
            intentWapUrl = getIntent().getStringExtra("wapUrl");
        }
        // The host check covers both the deep-link and extra sources, because whatever loads here
        // gets the androidLLCallback bridge.
        if (!TextUtils.isEmpty(intentWapUrl) && !isTrustedUrl(intentWapUrl)) {
            intentWapUrl = null;//只在本站页面开放androidLLCallback
        }
        // Only an instance that shows the home page marks the home screen as started.
        if (TextUtils.isEmpty(intentWapUrl)) {
            hasStartMainActivity = true;
        }
        //微信支付
        wIwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        loadingDialog = Utils.createLoadingDialog(this);
        mViewParent = findViewById(R.id.webView1);
        // These views must be found before the retry listener and the handler's SHOW/HIDE view
        // messages touch them.
        mLoadingAndFailedViewFL = findViewById(R.id.loading_failed_view_fl);
        mFailedView = findViewById(R.id.failed_view_content);
        // Retry from the failure view: clears the error flag, reloads the current page and
        // switches the overlay from failure to loading.
        mFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFailed = false;
                mWebView.reload();
                handler.sendEmptyMessage(SHOW_LOADING_VIEW);
            }
        });
        // The WebView is built in code and added to the webView1 container so that it fills it.
        mWebView = new X5WebView(this, null);
        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Exposes every @JavascriptInterface method of this activity to page script.
        // shouldOverrideUrlLoading keeps http and https pages from other hosts out of this
        // WebView.
        mWebView.addJavascriptInterface(this, "androidLLCallback");//新的h5-script
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Every page start shows the text loading dialog, and onPageFinished closes it.
                // When the device is offline, the failure overlay is shown at once.
                showLoadingDialogs("加载中...");
                if (!Utils.isNetValid()) {
                    //无网络
                    isFailed = true;
                    handler.sendEmptyMessage(SHOW_FAILED_VIEW);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isFailed = true;
                handler.sendEmptyMessage(SHOW_FAILED_VIEW);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host https URLs and non-http schemes stay in the WebView (returns false).
                // An http URL on the home host, or any http or https URL on another host, opens in
                // an external viewer (returns true).
                if (isTrustedUrl(url) || !url.startsWith("http")) {
                    return false;
                }
                //站外网页交给浏览器
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                dismissLoadingDialog();
                // The overlay is hidden only when the network is up and no error was recorded
                // during this load, so a failure view stays visible after an error page finishes.
                if (Utils.isNetValid() && !isFailed) {
                    handler.sendEmptyMessage(HIDE_LOADING_VIEW);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            //X5内核的
            View myNormalView;
            View myVideoView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(webView, url, message, result);
            }

            /** 视频播放相关的方法 **/

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Swaps the web_filechooser layout out of its parent and puts the video view in
                // its place. onHideCustomView reverses the swap using the stored references.
                FrameLayout normalView = MainActivity.this.findViewById(R.id.web_filechooser);
                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // Tells X5 that the custom view is gone; the callback is nulled so it is not
                // called twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            // For Android  < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "*/*");
            }

            // For Android  >= 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            //For Android  >= 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // The callback must be answered in onActivityResult, with null on cancel, or the
                // page cannot open another chooser.
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(i, FILECHOOSER_RESULTCODE);

            }

            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the result will come later through
                // filePathCallback, which onActivityResult delivers.
                mUploadMessages = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                return true;
            }
        });
        // An empty or rejected intentWapUrl falls back to the home page.
        if (TextUtils.isEmpty(intentWapUrl)) {
            mWebView.loadUrl(mHomeUrl);
        } else {
            mWebView.loadUrl(intentWapUrl);
        }
        // Scroll-bar fading is only turned off when the X5 extension object is available.
        IX5WebViewExtension ix5 = mWebView.getX5WebViewExtension();
        if (ix5 != null) {
            ix5.setScrollBarFadingEnabled(false);
        }
        // webView共享cookie信息
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // The response body is only logged as JSON; errors fall through to the callback's default
        // handling.
        HttpUtils.post("https://api.publisher.example/recommend/indextop", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.json(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key order: a page marked as main skips history. Otherwise, when history exists,
        // h5jump asks the page to handle back through exccallback(), and h5finish and all other
        // cases use default handling. With no history, default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果是主页直接退出
            if (isMainPageForExit) {
                return super.onKeyDown(keyCode, event);
            }
            if (mWebView != null && mWebView.canGoBack()) {
                // Leaving a failed page switches the overlay from the failure view to the loading
                // view before navigating.
                if (isFailed) {
                    handler.sendEmptyMessage(SHOW_LOADING_VIEW);
                    isFailed = false;
                }
                Logger.e("onKeyDown==" + h5Jump);
                if (!StringUtils.isEmpty(h5Jump) && h5Jump.equals("h5jump")) {
                    // This branch has no return, so after calling the page it also reaches the
                    // default handling at the end.
                    mWebView.loadUrl("javascript:exccallback()");
                } else if (!StringUtils.isEmpty(h5Jump) && h5Jump.equals("h5finish")) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    mWebView.goBack();
                    // goBack consumes the key only on API 16 and above; on older versions the
                    // default handling still runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        return true;
                    }
                }

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed, the EventBus subscriber removed and the share API released
        // before the superclass teardown.
        if (mWebView != null) {
            mWebView.destroy();
        }
        EventBus.getDefault().unregister(this);
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    /**
     * Clears the static flag so that a later wap-page instance launches the home screen again.
     */
    private void finishApp() {
        hasStartMainActivity = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        Logger.e("onBackPressed==" + h5Jump);

        // An instance opened on a wap page either launches a fresh home instance, with NEW_TASK
        // and CLEAR_TOP, or just closes if a home instance already exists. The home instance uses
        // the double-press exit.
        if (!TextUtils.isEmpty(intentWapUrl)) {
            if (!hasStartMainActivity) {
                Intent mIntent = new Intent();
                mIntent.setClass(this, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            } else {
                finishApp();
            }
        } else {
            onBackClick();
        }

    }

    //双击退出-----------------------------
    private void onBackClick() {
        /**
         * 两秒内再次点击则退出；h5jump且网页可后退时不处理，
         * h5finish时提示并重置为h5jump，其余情况提示再次点击退出
         */
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            // Example: with exitTime 0, a press at t=10000 shows the toast and sets exitTime to
            // 10000. A press at 11500 (gap 1500) exits, and a press at 12500 (gap 2500) toasts
            // again. In h5jump mode with history, a press does nothing and leaves exitTime
            // unchanged.
            if (!StringUtils.isEmpty(h5Jump) && h5Jump.equals("h5jump")
                    && mWebView != null && mWebView.canGoBack()) {
                return;//不做任何操作
            } else if (!StringUtils.isEmpty(h5Jump) && h5Jump.equals("h5finish")) {
                ToastUtils.showToast(getResources().getString(R.string.common_clickAgine_tips));
                exitTime = System.currentTimeMillis();
                // After h5finish has produced one toast, the mode falls back to h5jump, so the
                // page must send h5finish again for the next cycle.
                h5Jump = "h5jump";//重置
                return;
            } else {
                ToastUtils.showToast(getResources().getString(R.string.common_clickAgine_tips));
                exitTime = System.currentTimeMillis();
            }
        } else {
            finishApp();
        }
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    //极光推送监听通知事件 新的h5
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JsBack(JpushBean messageEvent) {
        // Passes the push message's type into the page's obj.JPClientCallBackJs inside single
        // quotes.
        mWebView.loadUrl("javascript:obj.JPClientCallBackJs('" + messageEvent.getType() + "')");
    }

    //分享回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ShareBack(ShareLinkBean messageEvent) {
        Logger.e("" + messageEvent.isSuccess());
        // The outcome is reduced to the fixed strings 'success' and 'fail' for the page's
        // sharecallback.
        if (messageEvent.isSuccess()) {
            mWebView.loadUrl("javascript:sharecallback('success')");
        } else {
            mWebView.loadUrl("javascript:sharecallback('fail')");
        }
    }

    //支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payBack(EventPayBean messageEvent) {
        Logger.e("" + messageEvent.isSuccess());
        if (messageEvent.isSuccess()) {
            // Receives EventPayBean from the Alipay result handling, the 444 path and the
            // request-failure path, and reports it to the page's paycallback.
            mWebView.loadUrl("javascript:paycallback('success')");
        } else {
            mWebView.loadUrl("javascript:paycallback('fail')");
        }
    }

    //第三方登录回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void thirdLoginBack(EventLoginBean messageEvent) {
        // Closes the "logging in" dialog that umAuthLogin opened, whatever the outcome.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        Logger.e("" + messageEvent.isSuccess());
        if (messageEvent.isSuccess()) {
            // 转义后放入JS单引号字符串
            String loginJson = JSON.toJSONString(messageEvent.mLoginThirdBean)
                    .replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the backslash added before
            // each quote is not doubled again; for example, it's becomes it\'s inside
            // logincallback('...').
            mWebView.loadUrl("javascript:logincallback('" + loginJson + "')");
            Log.e("shouquan", "javascript:logincallback('" + loginJson + "')");
        } else {
            mWebView.loadUrl("javascript:logincallback('fail')");
        }

    }

    //首页返回按钮设置 和 启动弹窗提示
    private String h5Jump;
    /**
     * Counts HomeBack events. With forBidden equal to "1", only the event that brings count to 1
     * acts, and reaching 2 resets it to 0. For example, events 1, 2, 3 act on the first and third
     * only. A non-"1" event also raises count, so the next "1" event can be skipped.
     */
    private int count = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HomeBack(HomeBackBean messageEvent) {
        count++;
        // forBidden为"1"时按双击退出处理，否则关闭更新弹窗
        if (!StringUtils.isEmpty(StringUtils.convertObjectToString(messageEvent))
                && !StringUtils.isEmpty(messageEvent.getForBidden()) && messageEvent.getForBidden().equals("1")) {
            // The same 2000 ms double-press rule as onBackClick, sharing exitTime with it.
            if (count == 1) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtils.showToast(getResources().getString(R.string.common_clickAgine_tips));
                    exitTime = System.currentTimeMillis();
                } else {
                    finishApp();
                }
            }
            if (count >= 2) {
                count = 0;
            }
        } else {
            // Any other payload, including one without forBidden, closes the update dialog that
            // UpdateUtils opened.
            UpdateUtils.disMissDialog();
        }
    }

    /**
     * Created on the main thread during construction, so every message from the pay thread, the
     * auth delay thread and the HTTP callback is handled on the UI thread.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAY_ALIPAY:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // PayResult splits the Alipay SDK's result string; only resultStatus decides
                    // the outcome.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(new EventPayBean(true));
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        EventBus.getDefault().post(new EventPayBean(false));
                    } else {
                        // 其他值就可以判断为支付失败，也可以是系统返回的错误
                        EventBus.getDefault().post(new EventPayBean(false));
                    }
                    break;
                case MSG_GET_PAYINFO_RESULT:
                    final PayInfo payInfo = (PayInfo) msg.obj;
                    if (payType == PAY_TYPE_ALIPAY) {

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the Alipay flow ends, which is why it
                                // runs on its own thread. Its result string returns as
                                // MSG_PAY_ALIPAY, and missing pay data takes the 444 failure path.
                                PayTask alipay = new PayTask(
                                        MainActivity.this);
                                if (payInfo != null && payInfo.getData() != null) {
                                    String result = alipay.pay(
                                            payInfo.getData().getAlipay().getRequest(), true); // 调用支付接口，获取支付结果
                                    Message msg = new Message();
                                    msg.what = MSG_PAY_ALIPAY;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 444;
                                    handler.sendMessage(msg);
                                }
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if (payType == PAY_TYPE_WX) {
                        // Without the WeChat app, the loading dialog is hidden and the page gets
                        // an immediate payment failure.
                        boolean isPaySupported = wIwxapi.isWXAppInstalled();
                        if (!isPaySupported) {
                            ToastUtils.showToast("请先安装微信");
                            handler.sendEmptyMessage(MSG_HIDE_LOADING);
                            EventBus.getDefault().post(new EventPayBean(false));
                            return;
                        }
                        if (payInfo != null && payInfo.getData() != null) {
                            PayInfo.Pay.WeiXinPay weiXinPay = payInfo.getData().getWx();
                            Log.e("weiXinPay.getAppid()", "" + weiXinPay.getAppid());
                            // Each request field is copied from the server's wx block. This branch
                            // only hands the request to WeChat; the page hears the outcome only
                            // through a later EventPayBean.
                            PayReq req = new PayReq();
                            req.appId = weiXinPay.getAppid();
                            req.partnerId = weiXinPay.getPartnerid();
                            req.prepayId = weiXinPay.getPrepayid();
                            req.nonceStr = weiXinPay.getNoncestr();
                            req.timeStamp = weiXinPay.getTimestamp();
                            req.packageValue = weiXinPay.getPackageValue();
                            req.sign = weiXinPay.getSign();
                            req.extData = "app data"; // optional

                            // The loading dialog is hidden before control passes to WeChat.
                            handler.sendEmptyMessage(MSG_HIDE_LOADING);
                            wIwxapi.sendReq(req);
                        } else {
                            Message msgwx = new Message();
                            msgwx.what = 444;
                            handler.sendMessage(msgwx);
                        }
                    }
                    break;
                case MSG_HIDE_LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case MSG_SHOW_LOADING:
                    loadingDialog.show();
                    break;
                case UMENG_USER_INFO:
                    // Second stage of third-party login: fetches the profile for the platform that
                    // umAuthLogin chose, and reports through umInfoListener.
                    mShareAPI.getPlatformInfo(MainActivity.this, platform, umInfoListener);
                    break;
                // HIDE_FAILED_VIEW and HIDE_LOADING_VIEW have the same effect and hide the whole
                // overlay.
                case HIDE_FAILED_VIEW:
                    mLoadingAndFailedViewFL.setVisibility(View.GONE);
                    mFailedView.setVisibility(View.GONE);
                    break;
                case HIDE_LOADING_VIEW:
                    mLoadingAndFailedViewFL.setVisibility(View.GONE);
                    mFailedView.setVisibility(View.GONE);
                    break;
                case SHOW_FAILED_VIEW:
                    mLoadingAndFailedViewFL.setVisibility(View.VISIBLE);
                    mFailedView.setVisibility(View.VISIBLE);
                    break;
                case SHOW_LOADING_VIEW:
                    mLoadingAndFailedViewFL.setVisibility(View.VISIBLE);
                    mFailedView.setVisibility(View.GONE);
                    break;
                case THIRD_LOGIN:
                    // Moves the login start from the JavaScript bridge thread to the main thread,
                    // because umAuthLogin shows a dialog.
                    umAuthLogin(umentType);
                    break;
                // General payment failure: dismisses loading, tells the page 'fail' and shows a
                // toast. Code 555 below shows the toast without notifying the page.
                case 444:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    EventBus.getDefault().post(new EventPayBean(false));
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 555:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    /**
     * Login type from the page. "qq" selects QQ and anything else selects WeChat; umInfoListener
     * reads openid only when it equals "wx".
     */
    private String umentType;

    @JavascriptInterface
    public void backFunction(String ident, String json) {
        if (ident.equals("h5jump") || ident.equals("h5finish")) {
            h5Jump = ident;
        } else if (ident.equals("share")) {
            final H5ShareBean shareh5Bean = JSON.parseObject(json, H5ShareBean.class);
            runOnUiThread(new Runnable() {//网页在后台线程调用，对话框须在主线程
                @Override
                public void run() {
                    ShareDialog sharedialog = new ShareDialog(MainActivity.this);
                    sharedialog.setShareText("2", shareh5Bean.getTitle(),
                            shareh5Bean.getContent(), shareh5Bean.getImg(), shareh5Bean.getUrl(), "");
                    sharedialog.show();
                }
            });
        }

    }

    /**
     * Kept as a bridge entry point that the page can call; it does nothing.
     */
    @JavascriptInterface
    public void ClientH5JSFunction(String ident, String json) {
    }

    //分享 新的获取h5传的信息
    @JavascriptInterface
    public void doShareByData(String data) {
        Log.e("langlang", data);
        final H5ShareBean shareBean = JSON.parseObject(data, H5ShareBean.class);
        runOnUiThread(new Runnable() {//网页在后台线程调用，对话框须在主线程
            @Override
            public void run() {
                ShareDialog mshareDialog = new ShareDialog(MainActivity.this);
                mshareDialog.setShareText("2", shareBean.getTitle(), shareBean.getContent(), shareBean.getImg(), shareBean.getUrl(), "");
                mshareDialog.show();
            }
        });

    }

    //支付 新的获取h5传的信息
    @JavascriptInterface
    public void doPayByData(String orderObj) {
        Log.e("langlang", orderObj);
        final OrderInfoBean orderInfo = JSON.parseObject(orderObj, OrderInfoBean.class);
        payType = orderInfo.getPay_type();
        requestPayData(orderInfo);
    }

    //三方登陆 新的获取h5传的信息
    @JavascriptInterface
    public void doLoginByData(String loginType) {
        umentType = loginType;
        handler.sendEmptyMessage(THIRD_LOGIN);
    }

    //如果是主页直接退出不记录历史
    private boolean isMainPageForExit = false;

    /**
     * true makes onKeyDown skip history and use the default back handling on this page.
     */
    @JavascriptInterface
    public void setMainPageForExit(boolean ismainPage) {
        isMainPageForExit = ismainPage;
    }

    //本站https页面才在本WebView中打开
    private static boolean isTrustedUrl(String url) {
        // Accepts only https URLs whose host equals the home page's host. The same host over http,
        // another host, or a string with no scheme all give false.
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && TextUtils.equals(uri.getHost(), Uri.parse(mHomeUrl).getHost());
    }

    /**
     * Shows the loading dialog, then posts bookId, payType and userId as form fields to the
     * order's pay_url on the AsynchronousHandler user thread. A parsed reply goes to
     * MSG_GET_PAYINFO_RESULT, a parse failure to 444, and an HTTP failure hides loading and
     * reports failure to the page.
     */
    private void requestPayData(final OrderInfoBean orderInfo) {
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        AsynchronousHandler.handlerUserThread().post(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams rp = new RequestParams();
                    rp.add("bookId", orderInfo.getId());
                    rp.add("payType", orderInfo.getPay_type() + "");
                    rp.add("userId", orderInfo.getUser_id() + "");
                    HttpClients.syncPost(orderInfo.getPay_url(), rp, new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                PayInfo payInfo = JSON.parseObject(responseString, PayInfo.class);
                                Message msg = new Message();
                                msg.obj = payInfo;
                                msg.what = MSG_GET_PAYINFO_RESULT;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(444);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            ToastUtils.showToast("失败===" + responseString + "arg3======" + throwable);
                            handler.sendEmptyMessage(MSG_HIDE_LOADING);
                            EventBus.getDefault().post(new EventPayBean(false));
                        }
                    });
                } catch (Exception e) {
                    Log.e("pay", e.toString());
                }

            }
        });

    }

    SHARE_MEDIA platform = null;

    /**
     * Login flow: OAuth with umAuthListener. On success, one second later UMENG_USER_INFO fetches
     * the profile through umInfoListener, whose EventLoginBean reaches thirdLoginBack and then the
     * page. The dialog can be cancelled with back but not by touching outside it.
     */
    private void umAuthLogin(String type) {
        if ("qq".equals(type)) {
            platform = SHARE_MEDIA.QQ;
        } else {
            platform = SHARE_MEDIA.WEIXIN;
        }
        pd = ProgressDialog.show(this, "",
                getResources().getString(R.string.logining));
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(true);
        umentType = type;
        mShareAPI.doOauthVerify(this, platform, umAuthListener);

    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("授权成功", "用户信息");
            // The one-second wait runs on its own thread so the main thread is not blocked; the
            // profile request is then posted to the handler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = UMENG_USER_INFO;
                    handler.sendMessage(message);
                }
            }.start();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.authorize_fail), Toast.LENGTH_SHORT)
                    .show();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // A failure event is posted so the page's logincallback receives 'fail' and
            // thirdLoginBack closes the dialog.
            EventBus.getDefault().post(new EventLoginBean(false, null));

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.authorize_cancle), Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new EventLoginBean(false, null));
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    };

    private UMAuthListener umInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("获取用户成功", "用户信息");
            String name = null;
            String uid = null;
            String iconUrl = null;
            try {
                name = data.get("name");
                iconUrl = data.get("iconurl");
                if (umentType.equals("wx")) {
                    uid = data.get("openid");
                } else {
                    uid = data.get("uid");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginThirdBean bean = new LoginThirdBean();
            bean.setId(uid);
            bean.setNickname(name);
            bean.setType(umentType);
            bean.setAvatar(iconUrl);
            EventBus.getDefault().post(new EventLoginBean(true, bean));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Profile fetch failure: logs, toasts, closes the dialog and reports failure to the
            // page.
            Log.e(platform + "授权成功", "用户信息" + action + t.getLocalizedMessage());
            Log.e("授权成功", "用户信息" + t.getMessage());
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_fail),
                    Toast.LENGTH_SHORT).show();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            EventBus.getDefault().post(new EventLoginBean(false, null));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            EventBus.getDefault().post(new EventLoginBean(false, null));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_cancle),
                    Toast.LENGTH_SHORT).show();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share API first so that OAuth returns reach it; the
        // file-chooser handling follows.
        super.onActivityResult(requestCode, resultCode, data);
        /** 第三方登录配置 **/
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        //H5选择文件
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancel or an empty result gives null, so the page receives null and its chooser
            // can open again.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            try {
                if (mUploadMessage != null && result != null) {
                    // The content Uri is resolved to a file path by Utils.getRealFilePath and
                    // passed to the page as a file Uri.
                    mUploadMessage.onReceiveValue(Uri.fromFile(new File(Utils.getRealFilePath(this, result))));
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }

                if (mUploadMessages != null && result != null) {
                    mUploadMessages.onReceiveValue(new Uri[]{Uri.fromFile(new File(Utils.getRealFilePath(this, result)))});
                } else if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                }
            } catch (Exception e) {
                //路径无法解析时也要回复网页，否则选择器无法再次打开
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                }
                mUploadMessage = null;
                mUploadMessages = null;
                e.printStackTrace();
            }
            // Both callbacks are cleared after every chooser result, so each later chooser launch
            // stores a fresh callback.
            mUploadMessage = null;
            mUploadMessages = null;
        }


    }

    LoadingDialog mPrsDialog;
    /**
     * 显示加载对话框
     */
    protected void showLoadingDialogs(String msg) {
        // Reuses the dialog when the text matches: it does nothing if the dialog is showing and
        // shows it again if hidden. Different text closes the old dialog and creates a new one,
        // and empty text falls back to "加载中...". Repeated page starts with the same text therefore
        // keep a single dialog.
        if (mPrsDialog != null) {
            if (mPrsDialog.isSameMsg(msg)) {
                if (mPrsDialog.isShowing()) {
                    return;
                } else {
                    mPrsDialog.show();
                }
            } else {
                mPrsDialog.close();
                mPrsDialog = null;
            }
        }
        if (mPrsDialog == null) {
            mPrsDialog = new LoadingDialog(this, TextUtils.isEmpty(msg) ? "加载中..." : msg, false);
            mPrsDialog.show();
        }
    }

    /**
     * 释放加载对话框
     */
    protected void dismissLoadingDialog() {
        // Closes and drops the dialog, so the next showLoadingDialogs call builds a new one.
        if (mPrsDialog != null) {
            mPrsDialog.close();
            mPrsDialog = null;
        }
    }

    /**
     * mLoadingAndFailedViewFL is the overlay that covers the WebView; mFailedView is its retry
     * content, visible only in the failure state.
     */
    private View mLoadingAndFailedViewFL;
    private View mFailedView;
    /**
     * View-state message codes handled by the same handler as the pay and login codes; their
     * values must not repeat those of the other message codes.
     */
    private static final int HIDE_FAILED_VIEW = 9;
    private static final int HIDE_LOADING_VIEW = 12;
    private static final int SHOW_FAILED_VIEW = 10;
    private static final int SHOW_LOADING_VIEW = 11;

}
