/*
 * Tests of the launcher activity taken from the manifest's launch intent. The splash config
 * answered by the local server sets the ad label, countdown, overlay and tap target; failed, empty
 * or malformed answers fall back to a default icon, no network skips the request, a downloaded
 * image is cached for the next start, and a denied permission leaves with a toast. startWithConfig
 * waits until the ad label shows, tick moves the looper clock in whole seconds to run the
 * countdown, and mainOnce checks that MainActivity opened and that ten more seconds open nothing
 * else.
 */
package com.evnovik.publicapp.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovik.publicapp.MainActivity;
import com.evnovik.publicapp.R;
import com.evnovik.publicapp.TestSupport;
import com.evnovik.publicapp.custom.utils.AppConstants;
import com.evnovik.publicapp.custom.utils.AppInfoContorller;
import com.evnovik.publicapp.custom.utils.PreferenceUtil;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import publisherapi.ApiServer;

/** Start-up through the permission request and the splash the server configures. */
@RunWith(RobolectricTestRunner.class)
public class SplashActTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the server that startWithConfig started, used to build expected URLs.
     */
    private String base;

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** The launcher activity, launched from the manifest's launch intent. */
    private Activity start() throws Exception {
        // The class comes from the manifest's launcher entry, so the test follows whatever
        // activity is declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        return TestSupport.launch(cls.asSubclass(Activity.class), launch);
    }

    /** Sample server, permissions allowed, launch, and wait for the server's config to show. */
    private Activity startWithConfig() throws Exception {
        base = TestSupport.startServer(TestSupport.SAMPLE_DATA).getBaseUrl();
        TestSupport.grantSplashPermissions();
        Activity splash = start();
        // The ad label turning visible marks the server's config as applied.
        TestSupport.waitUntil(() -> shown(splash, R.id.splash_activity_ad_tv));
        return splash;
    }

    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String size(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // Gives "WxH" of a bitmap drawable; any other drawable, or none, gives null.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? null : b.getWidth() + "x" + b.getHeight();
    }

    /** MainActivity was opened, and the rest of any countdown opens nothing more. */
    private static Intent mainOnce(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Ten seconds outlasts any remaining countdown, so a second start by the timer would show
        // up here.
        tick(10);
        assertNull(shadowOf(splash).getNextStartedActivity());
        return next;
    }

    @Test
    public void startUpOpensMainAfterCountdown() throws Exception {
        Activity splash = startWithConfig();
        TestSupport.waitUntil(() -> AppInfoContorller.getAppInfoModel() != null);
        // The splash start also fetches the update model, whose apk URL points at the local
        // server.
        assertEquals(base + "/app.apk", AppInfoContorller.getAppInfoModel().getData().getUrl());
        tick(5);
        mainOnce(splash);
    }

    @Test
    public void serverConfigShownAndCountedDown() throws Exception {
        Activity splash = startWithConfig();
        assertEquals("广告", text(splash, R.id.splash_activity_ad_tv));
        assertTrue(shown(splash, R.id.splash_activity_tg_ll));
        assertFalse(shown(splash, R.id.splash_activity_tg_ll_one));
        assertTrue(shown(splash, R.id.splash_activity_djs_ll));
        assertEquals("跳过", text(splash, R.id.splash_activity_djs_tv1));
        // The count shows with a trailing space: "5 " at config, "4 " a second later.
        assertEquals("5 ", text(splash, R.id.splash_activity_djs_tv));
        tick(1);
        assertEquals("4 ", text(splash, R.id.splash_activity_djs_tv));
        assertTrue(shown(splash, R.id.splash_img_ll));
        // After four seconds in all nothing has started; the fifth second opens MainActivity.
        tick(1); // pass_time "3" shown: the overlay goes
        assertEquals("3 ", text(splash, R.id.splash_activity_djs_tv));
        assertFalse(shown(splash, R.id.splash_img_ll));
        tick(2);
        assertNull(shadowOf(splash).getNextStartedActivity());
        tick(1);
        mainOnce(splash);
        // The icon still loads after MainActivity opens and comes out 32x32.
        TestSupport.waitUntil(() -> "32x32".equals(size(splash, R.id.splash_activity_feiicon)));
    }

    @Test
    public void failedOrEmptyAnswerFallsBackToDefaultIcon() throws Exception {
        // Five failures: no server, an unexpected page, data as an empty list, data as an empty
        // string, and an empty inner list.
        String[] answers = {null, "", "{\"rescode\":0,\"data\":[]}", "{\"rescode\":0,\"data\":\"\"}",
                "{\"rescode\":0,\"data\":{\"data\":[]}}"};
        for (String json : answers) {
            File dir = json == null ? TestSupport.SAMPLE_DATA : TestSupport.sampleDataWith("splash.json", json);
            ApiServer server = TestSupport.startServer(dir);
            if (json == null) {
                // The server stops before launch, so the splash request hits a closed port.
                server.stop(); // its URL now refuses connections
            } else if (json.isEmpty()) { // an answer that isn't encrypted
                AppConstants.URL_APP_SPLASH_IMG = server.getBaseUrl() + "/promo.html";
            }
            TestSupport.grantSplashPermissions();
            Activity splash = start();
            // Each failure ends with the 96x96 default icon, no ad label, the one-item layout, and
            // MainActivity after two seconds.
            TestSupport.waitUntil(() -> "96x96".equals(size(splash, R.id.center_img)));
            assertFalse(shown(splash, R.id.splash_activity_ad_tv));
            assertTrue(shown(splash, R.id.splash_activity_tg_ll_one));
            tick(2);
            mainOnce(splash);
            // Reset inside the loop, so every round gets a new server, a new activity and no
            // cached image.
            TestSupport.reset();
        }
    }

    @Test
    public void passTimeThatIsNoNumberStillEndsTheSplash() throws Exception {
        String sample = Files.readString(new File(TestSupport.SAMPLE_DATA, "splash.json").toPath());
        // With pass_time "abc" or empty, MainActivity opens two seconds after the config shows,
        // not after the five-second count.
        for (String passTime : new String[] {"abc", ""}) {
            TestSupport.startServer(TestSupport.sampleDataWith("splash.json",
                    sample.replace("\"pass_time\":\"3\"", "\"pass_time\":\"" + passTime + "\"")));
            TestSupport.grantSplashPermissions();
            Activity splash = start();
            TestSupport.waitUntil(() -> shown(splash, R.id.splash_activity_ad_tv));
            tick(2);
            mainOnce(splash);
            TestSupport.reset();
        }
    }

    @Test
    public void noNetworkSkipsTheRequest() throws Exception {
        ApiServer server = TestSupport.startServer(TestSupport.SAMPLE_DATA);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.grantSplashPermissions();
        Activity splash = start();
        // Offline, MainActivity opens after two seconds and the server logs no request at all.
        tick(2);
        mainOnce(splash);
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void tapOnImageOpensMainWithEntry() throws Exception {
        Activity splash = startWithConfig();
        // A tap on the image opens MainActivity with the entry's type 2, id 15, title and promo
        // page from the config.
        splash.findViewById(R.id.center_img).performClick();
        Intent next = mainOnce(splash);
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals(15, next.getIntExtra("dataid", 0));
        assertEquals("新书推荐", next.getStringExtra("title"));
        assertEquals(base + "/promo.html", next.getStringExtra("wapUrl"));
    }

    @Test
    public void skipOpensMainOnce() throws Exception {
        Activity splash = startWithConfig();
        // Skip opens MainActivity without wapUrl, and the countdown does not open it a second
        // time.
        splash.findViewById(R.id.splash_activity_djs_ll).performClick();
        assertFalse(mainOnce(splash).hasExtra("wapUrl"));
    }

    @Test
    public void cachedImageDrawnAtNextStart() throws Exception {
        Activity first = startWithConfig();
        // The first start records the image URL in preferences and draws the 90x160 image; the
        // second start draws it right away, with no reset in between, so it comes from the cache.
        TestSupport.waitUntil(() -> (base + "/splash.png").equals(PreferenceUtil.getPreferenceUtil().getSPImg())
                && "90x160".equals(size(first, R.id.center_img)));
        assertEquals("90x160", size(start(), R.id.center_img));
    }

    @Test
    public void denialShowsFailAndLeaves() throws Exception {
        // With a rationale due, AndPermission first starts its rationale activity; launching that
        // one leads to the real prompt, whose permissions are read from KEY_INPUT_PERMISSIONS.
        for (String p : TestSupport.SPLASH_PERMISSIONS) { // denied before, not "never ask again"
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        Activity splash = start();
        // AndPermission's rationale step resumes to the prompt, which the user denies
        TestSupport.launch(PermissionActivity.class, shadowOf(splash).getNextStartedActivity());
        Intent ask = shadowOf(splash).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every permission shows the fail toast and finishes the splash.
        TestSupport.launch(PermissionActivity.class, ask).onRequestPermissionsResult(0, asked, denied);
        assertEquals(app.getString(R.string.AndPermission_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
