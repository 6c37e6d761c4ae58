/*
 * Calls MainActivity's share, pay and login bridge methods from a background thread, as the page
 * does, and checks what comes back. That means the javascript: URL loaded into the web view, plus
 * toasts, dialogs and the SDK calls made. Every test launches a fresh MainActivity, and
 * TestSupport.reset runs after each one. Callbacks are found by polling the web view's last loaded
 * URL. await then loads about:blank so that a later identical callback can be told apart. The
 * payment tests start one ApiServer lazily and point pay_url at it.
 */
package com.evnovik.publicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.evnovik.publicapp.custom.loading.LoadingDialog;
import com.evnovik.publicapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import publisherapi.ApiServer;

/** Share, pay and third-party login asked for by the page on androidLLCallback. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = TestSupport.launch(MainActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** Calls androidLLCallback as the page does, from a thread of its own. */
    private void page(Consumer<MainActivity> call) throws Exception {
        MainActivity bridge = TestSupport.page(main);
        Throwable[] failed = {null};
        // The thread stands in for the page's JavaScript thread. An exception thrown on another
        // thread would not fail the test, so it is captured and checked after join.
        Thread t = new Thread(() -> {
            try {
                call.accept(bridge);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        t.start();
        t.join();
        assertNull(failed[0]);
    }

    private String last() {
        return TestSupport.shadowWeb(main).getLastLoadedUrl();
    }

    /** Waits for the page to get this callback; blanks the page first if it already has it. */
    private void await(String js) {
        // The whole URL is compared, so the expected JavaScript must match exactly, quotes and
        // escapes included.
        TestSupport.waitUntil(() -> ("javascript:" + js).equals(last()));
        // Blanking is needed when the same callback is awaited twice in a row, as in the share
        // loop. Otherwise the second wait would pass at once on the old URL.
        TestSupport.webView(main).loadUrl("about:blank");
    }

    private void awaitToast(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void tap(int id) {
        // Idling first runs the work the page thread posted, so the dialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Each button must also close the dialog, which the next line checks.
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void shareOpensDialogAndSharesCleanedWebPageToEachPlatform() throws Exception {
        // The three arrays are matched by index: button id, expected platform, and the platform
        // name used in the success toast.
        int[] ids = {R.id.share_wxfriend, R.id.share_friends, R.id.share_weibo, R.id.share_qq, R.id.share_qqZone};
        SHARE_MEDIA[] to = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE};
        String[] names = {"微信好友", "微信朋友圈", "新浪微博", "QQ好友", "QQ空间"};
        // Expected text: "a&nbsp;" followed by 120 x's is cleaned to "a" plus 99 x's, which is 100
        // characters, and then "..." is added.
        String text = "a" + "x".repeat(99);
        for (int i = 0; i < ids.length; i++) {
            // Success is set for this round's platform only, and each round expects the success
            // toast.
            ShareAction.setAnswer(to[i], true);
            page(p -> p.doShareByData("{\"title\":\"T\",\"content\":\"a&nbsp;" + "x".repeat(120)
                    + "\",\"img\":\"http://i.example/p.png\",\"url\":\"http://b.example/1\"}"));
            tap(ids[i]);
            ShareAction a = ShareAction.getLast();
            UMWeb web = a.getWeb();
            assertEquals(to[i], a.getPlatform());
            assertEquals(text + "...", a.getText());
            assertEquals(text + "...", web.getDescription());
            // Only index 1, WEIXIN_CIRCLE, expects the text joined to the title after a newline.
            // The other platforms keep the plain title "T".
            assertEquals(i == 1 ? "T\n" + text + "..." : "T", web.getTitle());
            assertEquals("http://b.example/1", web.getUrl());
            assertEquals("http://i.example/p.png", web.getThumb().getUrl());
            assertEquals(names[i] + "分享成功", ShadowToast.getTextOfLatestToast());
            // The page must get sharecallback('success') before the next round starts.
            await("sharecallback('success')");
        }
    }

    @Test
    public void shareFailureDefaultsAndCancel() throws Exception {
        // Empty JSON sent through backFunction("share", ...) must fall back to the default title
        // and text and to an http thumbnail.
        page(p -> p.backFunction("share", "{}"));
        // No answer is set for QQ in this test, and the assertions expect a failure toast and
        // sharecallback('fail').
        tap(R.id.share_qq);
        ShareAction a = ShareAction.getLast();
        assertEquals("听戏", a.getWeb().getTitle());
        assertEquals("听戏变的如此简单", a.getText());
        assertTrue(a.getWeb().getThumb().getUrl().startsWith("http"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
        await("sharecallback('fail')");

        // Cancelling must start no share. So the last ShareAction is still the earlier one, and
        // the page still shows about:blank from the previous await, which means no callback was
        // sent.
        page(p -> p.doShareByData("{\"content\":\" " + "x".repeat(99) + "  \"}"));
        tap(R.id.share_cancle);
        assertEquals(a, ShareAction.getLast());
        assertEquals("about:blank", last());
    }

    /**
     * Created on the first pay call of a test and reused for the rest of it.
     */
    private ApiServer server;

    private void pay(int type, String path) throws Exception {
        if (server == null) {
            server = TestSupport.startServer(TestSupport.SAMPLE_DATA);
        }
        // A path starting with / is resolved against the local server. Anything else is used as a
        // full URL, which payFailures relies on for a stopped server.
        page(p -> p.doPayByData("{\"id\":\"42\",\"pay_type\":" + type + ",\"user_id\":\"7\","
                + "\"pay_url\":\"" + (path.startsWith("/") ? server.getBaseUrl() + path : path) + "\"}"));
    }

    private void assertLoadingClosed() {
        // Picks the most recently shown LoadingDialog. get throws if none was ever shown, so every
        // pay must have opened one.
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof LoadingDialog).reduce((x, y) -> y).get();
        assertFalse(loading.isShowing());
    }

    @Test
    public void alipayPaysServersOrder() throws Exception {
        // The answer uses the key={value}; form that PayResult splits. Status 9000 must count as
        // success.
        PayTask.setAnswer("resultStatus={9000};result={ok;done};memo={}");
        pay(2, "/pay/order");
        await("paycallback('success')");
        assertTrue(server.getRequests().contains("POST /pay/order"));
        // The order sent to Alipay must carry the request's id and user_id as bookId=42;userId=7.
        // The order itself is the assertion message.
        assertTrue(PayTask.getLastOrder(), PayTask.getLastOrder().contains("bookId=42;userId=7"));
        assertLoadingClosed();
    }

    @Test
    public void payFailures() throws Exception {
        pay(2, "/pay/order"); // Alipay answers 6001
        await("paycallback('fail')");

        // A path the server does not answer with a usable order must still end with a failure
        // toast and paycallback('fail').
        pay(2, "/promo.html");
        awaitToast("支付失败");
        await("paycallback('fail')");
        assertLoadingClosed();

        // Starting and then stopping a server gives a base URL where nothing listens, so the
        // request itself fails.
        ApiServer stopped = ApiServer.start(TestSupport.SAMPLE_DATA);
        stopped.stop();
        pay(2, stopped.getBaseUrl() + "/pay/order");
        await("paycallback('fail')");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败==="));
        assertLoadingClosed();
    }

    @Test
    public void weChatPay() throws Exception {
        // WeChat is not installed yet, so the pay must fail without any request reaching WeChat,
        // which the null last request shows.
        pay(1, "/pay/order");
        awaitToast("请先安装微信");
        await("paycallback('fail')");
        assertLoadingClosed();
        assertNull(WXAPIFactory.getLastReq());

        // Once WeChat counts as installed, a PayReq must be sent. It must have a fixed partnerId
        // and package, a prepayId starting with wx, a 16-character nonce, a numeric timestamp and
        // a 32-digit uppercase hex signature.
        WXAPIFactory.setInstalled(true);
        pay(1, "/pay/order");
        TestSupport.waitUntil(() -> WXAPIFactory.getLastReq() != null);
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        assertEquals("wx0000000000evnovik", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.startsWith("wx") && req.nonceStr.length() == 16);
        assertTrue(req.timeStamp.matches("\\d+") && req.sign.matches("[0-9A-F]{32}"));
        assertLoadingClosed();

        // Result code 0 must report success and -2 must report fail. In both cases the entry
        // activity finishes itself.
        for (int code : new int[] {0, -2}) {
            WXPayEntryActivity wx = TestSupport.launch(WXPayEntryActivity.class,
                    WXAPIFactory.payResultIntent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class, code));
            await(code == 0 ? "paycallback('success')" : "paycallback('fail')");
            assertTrue(wx.isFinishing());
        }
    }

    @Test
    public void loginSendsUserToPage() throws Exception {
        // The WeChat answer has both openid and uid, and the expected id is openid. For QQ, which
        // has only uid, the expected id is uid. The apostrophe in O'Neil must reach the page
        // escaped as \' inside the single-quoted argument.
        UMShareAPI.setAnswer(SHARE_MEDIA.WEIXIN, Map.of("name", "O'Neil", "iconurl", "http://i.example/a.png",
                "openid", "oid", "uid", "u1"));
        UMShareAPI.setAnswer(SHARE_MEDIA.QQ, Map.of("name", "Q", "iconurl", "http://i.example/q.png", "uid", "u2"));
        page(p -> p.doLoginByData("wx"));
        shadowOf(Looper.getMainLooper()).idle();
        // Login shows a ProgressDialog first, and it must be closed once the callback is sent.
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        assertEquals("正在登录…", shadowOf(pd).getMessage().toString());
        await("logincallback('{\"avatar\":\"http://i.example/a.png\",\"id\":\"oid\",\"nickname\":\"O\\'Neil\","
                + "\"type\":\"wx\"}')");
        assertFalse(pd.isShowing());

        page(p -> p.doLoginByData("qq"));
        await("logincallback('{\"avatar\":\"http://i.example/q.png\",\"id\":\"u2\",\"nickname\":\"Q\","
                + "\"type\":\"qq\"}')");
    }

    @Test
    public void loginErrorAndCancelTellPageFail() throws Exception {
        // No QQ answer is set here, and the page must get fail along with the
        // authorization-failure toast.
        page(p -> p.doLoginByData("qq")); // QQ not installed
        await("logincallback('fail')");
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

        // setCancel makes the WeChat login cancel. That must also report fail, show the cancel
        // toast and close the progress dialog.
        UMShareAPI.setCancel(SHARE_MEDIA.WEIXIN);
        page(p -> p.doLoginByData("wx"));
        await("logincallback('fail')");
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
