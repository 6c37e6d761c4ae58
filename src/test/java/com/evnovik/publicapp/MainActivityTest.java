/*
 * Robolectric tests that drive MainActivity through launch intents, its WebView client callbacks,
 * back-key presses, update dialogs and the file chooser, then check what the shadow WebView,
 * toasts, dialogs and started intents recorded. Every launch goes through TestSupport.launch,
 * which records the controller so tearDown's reset() can destroy the activity and clear static
 * state such as the stored AppInfoModel. update() seeds AppInfoContorller before launching, so the
 * activity finds the model while it is being created. Tests that need real background work start
 * the local API server and use waitUntil, which keeps advancing the main looper until the work
 * lands.
 */
package com.evnovik.publicapp;

import static com.evnovik.publicapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evnovik.publicapp.bean.AppInfoModel;
import com.evnovik.publicapp.custom.utils.AppInfoContorller;
import com.evnovik.publicapp.utils.DES2;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page loaded when no usable wapUrl arrives, and a URL that shouldOverrideUrlLoading
     * leaves inside the WebView.
     */
    static final String HOME = "https://book.publisher.example/Html/V1/home.html";
    /**
     * The toast the first back press shows once there is nothing left to go back to; a second
     * press finishes the activity.
     */
    static final String TIP = "再按一次退出程序";
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Destroys every activity that main() launched and clears the update model, so update()
        // and getLatestDialog start from nothing in the next test.
        reset();
    }

    static MainActivity main(Intent i) {
        // A null intent becomes an empty Intent, so the activity gets no data and no extras and
        // loads HOME.
        return launch(MainActivity.class, i == null ? new Intent() : i);
    }

    /**
     * The platform WebView inside the X5WebView wrapper; the shadow records loads, goBack calls
     * and the clients only on this view.
     */
    static WebView sys(Activity a) {
        return webView(a).getSystemWebView();
    }

    /** A real back press (down and up) on an activity or a dialog. */
    static void back(Window.Callback w) {
        // Both events are sent, so a handler that acts in onKeyDown or one that acts in onKeyUp
        // sees the press, as it would with a real key.
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static MainActivity update(String forbidden, int need) {
        // Builds a model with rescode 0 and the given forbidden and needupdate values; the apk URL
        // is never fetched here, because the positive button in these tests only asks for storage
        // permission.
        AppInfoContorller.getInstance().setAppInfoModel(JSON.parseObject("{\"rescode\":0,\"data\":{\"forbidden\":\""
                + forbidden + "\",\"needupdate\":" + need + ",\"url\":\"http://127.0.0.1:9/a.apk\"}}", AppInfoModel.class));
        // Clears earlier dialogs, so getLatestDialog is null when this launch shows none, as with
        // forbidden "0" and needupdate 0.
        ShadowDialog.reset();
        return main(null);
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void linkOpensTheDecryptedPage() {
        String page = "https://book.publisher.example/Html/V1/book.html?id=7&from=push";
        // The page URL, query included, is encrypted with DES2 and URI-encoded into openUrl; the
        // activity must decode and decrypt it back to exactly this string.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("langlang://openL?openUrl=" + Uri.encode(DES2.encrypt(page))));
        MainActivity a = main(link);
        assertEquals(page, shadowWeb(a).getLastLoadedUrl());
        // HOME stays in the WebView (false), while a foreign host is taken out of it (true) and
        // handed to a started activity whose data is that URL.
        assertFalse(shadowWeb(a).getWebViewClient().shouldOverrideUrlLoading(sys(a), HOME));
        assertTrue(shadowWeb(a).getWebViewClient().shouldOverrideUrlLoading(sys(a), "http://other.example/p"));
        assertEquals("http://other.example/p", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadFailureShowsFailedViewAndTapRetries() {
        MainActivity a = main(null);
        WebView v = sys(a);
        // Page start shows the loading dialog; error code -2 followed by the finish must hide it
        // and show the failed view instead.
        shadowWeb(a).getWebViewClient().onPageStarted(v, HOME, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowWeb(a).getWebViewClient().onReceivedError(v, -2, "x", HOME);
        shadowWeb(a).getWebViewClient().onPageFinished(v, HOME);
        // Runs the work that onPageFinished posted before any visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, vis(a, R.id.failed_view_content));
        // A tap on the failed view reloads exactly once and swaps it for the loading frame; the
        // next clean finish hides that frame, so the reload cleared the error state.
        a.findViewById(R.id.failed_view_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowWeb(a).getReloadInvocations());
        assertEquals(View.VISIBLE, vis(a, R.id.loading_failed_view_fl));
        assertEquals(View.GONE, vis(a, R.id.failed_view_content));
        shadowWeb(a).getWebViewClient().onPageFinished(v, HOME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, vis(a, R.id.loading_failed_view_fl));
    }

    @Test
    public void backGoesThroughHistoryThenAsksBeforeLeaving() {
        MainActivity a = main(null);
        // With history, back calls goBack once and shows no toast; without history, the first
        // press only shows TIP and the second one finishes.
        shadowWeb(a).setCanGoBack(true);
        back(a);
        assertEquals(1, shadowWeb(a).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowWeb(a).setCanGoBack(false);
        back(a);
        assertEquals(TIP, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateNowDownloadsTheApkForTheInstaller() throws Exception {
        // Sample data server plus granted storage permission: the fetched update model makes the
        // launch show the dialog, and the positive button starts UpdateService instead of asking
        // for permission.
        startServer(SAMPLE_DATA);
        grantSplashPermissions();
        AppInfoContorller.getInstance().getAppInfo();
        waitUntil(() -> AppInfoContorller.getAppInfoModel() != null);
        main(null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.material_positive).performClick();
        assertFalse(d.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the test builds UpdateService from the
        // recorded intent and runs onStartCommand itself.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent[] got = {null};
        // The download finishes off the main thread; the one-slot array lets the lambda keep the
        // intent it polled.
        waitUntil(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, got[0].getAction());
        assertEquals("application/vnd.android.package-archive", got[0].getType());
        // The file the installer intent points at must match the sample app.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE_DATA, "app.apk").toPath()),
                Files.readAllBytes(new File(got[0].getData().getPath()).toPath()));
    }

    @Test
    public void pageFlagsSteerBack() {
        MainActivity a = main(null);
        shadowWeb(a).setCanGoBack(true);
        // The page object is the JavaScript interface registered as androidLLCallback; "h5jump"
        // makes back run javascript:exccallback() in place of goBack.
        page(a).backFunction("h5jump", "");
        back(a);
        assertEquals("javascript:exccallback()", shadowWeb(a).getLastLoadedUrl());
        assertEquals(0, shadowWeb(a).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each case gets a new activity, so a flag set in the case before cannot steer this one.
        a = main(null);
        shadowWeb(a).setCanGoBack(true);
        // "h5finish", like setMainPageForExit(true) below, skips the history that canGoBack offers
        // and goes straight to the two-press exit.
        page(a).backFunction("h5finish", "");
        back(a);
        assertEquals(TIP, ShadowToast.getTextOfLatestToast());
        back(a);
        assertEquals(0, shadowWeb(a).getGoBackInvocations());
        assertTrue(a.isFinishing());

        a = main(null);
        shadowWeb(a).setCanGoBack(true);
        page(a).setMainPageForExit(true);
        back(a);
        back(a);
        assertEquals(0, shadowWeb(a).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wapUrlPageGoesBackToMainOrLeaves() {
        // Without the extra, and with a wapUrl such as other.example, HOME is loaded; a wapUrl on
        // the home host is loaded as given.
        assertEquals(HOME, shadowWeb(main(null)).getLastLoadedUrl());
        assertEquals(HOME, shadowWeb(main(new Intent().putExtra("wapUrl", "http://other.example/p"))).getLastLoadedUrl());
        String wap = "https://book.publisher.example/wap.html";
        MainActivity a = main(new Intent().putExtra("wapUrl", wap));
        assertEquals(wap, shadowWeb(a).getLastLoadedUrl());
        // Back on the first wap page only finishes it; back on a second one also starts a plain
        // MainActivity without wapUrl.
        back(a);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        a = main(new Intent().putExtra("wapUrl", wap));
        back(a);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("wapUrl"));
    }

    @Test
    public void noNetworkShowsFailedViewAndBackLeavesIt() {
        MainActivity a = main(null);
        // A null active network makes the device look offline, so a page finishing with no error
        // callback still shows the failed view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowWeb(a).getWebViewClient().onPageStarted(sys(a), HOME, null);
        shadowWeb(a).getWebViewClient().onPageFinished(sys(a), HOME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, vis(a, R.id.failed_view_content));
        shadowWeb(a).setCanGoBack(true);
        // Back with history goes back once, hides the failed view and shows the loading frame
        // again.
        back(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowWeb(a).getGoBackInvocations());
        assertEquals(View.GONE, vis(a, R.id.failed_view_content));
        assertEquals(View.VISIBLE, vis(a, R.id.loading_failed_view_fl));
    }

    @Test
    public void updateDialogBranches() {
        // needupdate 0 shows no dialog; needupdate 1 with forbidden "0" shows one whose positive
        // button, with no storage permission granted, only requests WRITE_EXTERNAL_STORAGE.
        update("0", 0);
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity a = update("0", 1);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.material_positive).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Cancel and back both dismiss the optional dialog and leave the activity running.
        d.findViewById(R.id.material_negative).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        update("0", 1);
        d = ShadowDialog.getLatestDialog();
        back(d);
        assertFalse(d.isShowing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndBackTwiceLeaves() {
        // forbidden "1" makes the update mandatory: cancel is hidden, and back on the dialog works
        // as the two-press exit while the dialog stays up.
        MainActivity a = update("1", 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.material_negative).getVisibility());
        back(d);
        assertEquals(TIP, ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        back(d);
        assertTrue(a.isFinishing());
    }

    @Test
    public void fileChooserHandsTheChosenFileOrNull() throws Exception {
        MainActivity a = main(null);
        // Three rounds: OK with a file URI passes that URI on, a cancel passes null, and OK with a
        // content URI that has no file path also passes null.
        File tmp = File.createTempFile("upload", ".jpg");
        tmp.deleteOnExit();
        Uri[][] got = {null};
        Uri[] chosen = {Uri.fromFile(tmp), Uri.fromFile(tmp), Uri.parse("content://cloud.example/doc/1")};
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < chosen.length; i++) {
            // Starting each round with an empty array means a later null can only come from the
            // callback, since an empty array does not equal null.
            got[0] = new Uri[0];
            // Returning true tells the WebView that the app has taken over the callback.
            assertTrue(shadowWeb(a).getWebChromeClient().onShowFileChooser(sys(a), v -> got[0] = v, null));
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(a).receiveResult(pick, results[i], new Intent().setData(chosen[i]));
            assertArrayEquals(i == 0 ? new Uri[]{Uri.fromFile(tmp)} : null, got[0]); // no path: null
        }
    }
}
