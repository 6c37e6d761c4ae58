/*
 * Static helpers shared by the tests: start a local API server and point AppConstants at it, copy
 * the sample data with one file changed, grant the splash permissions, launch activities, advance
 * the main looper until a condition holds, reach the WebView, and undo all of it. The state lives
 * in two static fields, the controllers of launched activities and the current server, which
 * reset() tears down. startServer has to run before launching anything that reads the app's URLs.
 */
package com.evnovik.publicapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.evnovik.publicapp.custom.utils.AppConstants;
import com.evnovik.publicapp.custom.utils.AppInfoContorller;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import publisherapi.ApiServer;

/** Shared steps of the tests: the API stand-in, launching activities, waiting, and resetting state. */
public final class TestSupport {

    /**
     * A relative path, resolved against the working folder of the test run.
     */
    public static final File SAMPLE_DATA = new File("stubs/server/data");
    /**
     * A leftover cached splash image would change what the next start draws first, so reset()
     * deletes it.
     */
    public static final File SPLASH_CACHE = new File(AppConstants.START_SP_IMAGE_CACHE_PATH + "sp_img");
    /**
     * Granting all four lets the splash go on without showing the permission activity.
     */
    public static final String[] SPLASH_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Every activity launched through launch() is kept here until reset() destroys it.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();
    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the API stand-in on a data folder and points the app's URLs at it. */
    public static ApiServer startServer(File dataDir) throws IOException {
        server = ApiServer.start(dataDir);
        // Overwrites the static URLs; the two endpoints are rebuilt from the new head, so they
        // point at this server.
        AppConstants.URL_HEAD = server.getBaseUrl();
        AppConstants.URL_APP_SPLASH_IMG = AppConstants.URL_HEAD + "/Nudge/index";
        AppConstants.URL_APP_UPDATE = AppConstants.URL_HEAD + "/recommend/update";
        return server;
    }

    /** A copy of the sample data folder with one file replaced. */
    public static File sampleDataWith(String name, String content) throws IOException {
        // Copies every sample file, then writes the named file over its copy, or adds it if the
        // sample folder has none.
        File dir = Files.createTempDirectory("apidata").toFile();
        for (File f : SAMPLE_DATA.listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    public static void grantSplashPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SPLASH_PERMISSIONS);
    }

    /** Creates, starts and resumes an activity; reset() destroys it again. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper (10 ms of clock a step) until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // A wall-clock limit, because real threads such as the server and downloads need real
        // time, while each round also moves the looper clock 10 ms so delayed messages fire; a 1 s
        // delay fires after about 100 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static X5WebView webView(Activity main) {
        // The X5WebView is the first child of the webView1 container.
        return (X5WebView) ((ViewGroup) main.findViewById(R.id.webView1)).getChildAt(0);
    }

    public static ShadowWebView shadowWeb(Activity main) {
        return shadowOf(webView(main).getSystemWebView());
    }

    /** The object MainActivity hands the page as androidLLCallback. */
    public static MainActivity page(Activity main) {
        return (MainActivity) shadowWeb(main).getJavascriptInterface("androidLLCallback");
    }

    /** Undoes what a test left: activities, server, stand-in answers, the app's static state. */
    public static void reset() {
        // Activities already destroyed are skipped, so none is destroyed twice.
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        controllers.clear();
        if (server != null) {
            server.stop();
            server = null;
        }
        // Each SDK class's reset() clears its static state, so calls from one test don't show up
        // in the next.
        UMShareAPI.reset();
        ShareAction.reset();
        WXAPIFactory.reset();
        PayTask.reset();
        AppInfoContorller.getInstance().setAppInfoModel(null);
        // Cleared so the next splash-to-main start behaves as in a fresh process.
        MainActivity.hasStartMainActivity = false;
        SPLASH_CACHE.delete();
    }
}
