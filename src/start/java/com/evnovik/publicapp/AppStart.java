/*
 * Boots the app under Robolectric against an ApiServer on loopback loaded from stubs/server/data.
 * It goes from the manifest's launcher activity to MainActivity and prints each screen. The
 * endpoint fields in AppConstants are overwritten before any activity is built. The splash first
 * gets real time for background threads, then one-second steps of the main looper until it starts
 * the next activity. print walks a view tree depth-first and reports visible non-empty text views
 * and image views that have a drawable.
 */
package com.evnovik.publicapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovik.publicapp.custom.utils.AppConstants;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import publisherapi.ApiServer;

/**
 * Starts the app as its host would: the publisher's API stand-in on loopback with the sample data,
 * the user's "allow" on the permission prompt, the launcher activity from the manifest, and its
 * countdown; prints what each screen shows. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(new File("stubs/server/data"));
        AppConstants.URL_HEAD = server.getBaseUrl();
        // The splash image and update URLs are assigned explicitly, each built from the new
        // URL_HEAD, in addition to the head itself.
        AppConstants.URL_APP_SPLASH_IMG = AppConstants.URL_HEAD + "/Nudge/index";
        AppConstants.URL_APP_UPDATE = AppConstants.URL_HEAD + "/recommend/update";
        System.out.println("API server: " + server.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent, so renaming the launcher activity needs no
        // change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the splash is fully on
        // screen before the loop.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName());
        // the server's answers and Picasso's images arrive on their own threads
        for (int i = 0; i < 30; i++) {
            // Real sleeps give background threads time, and each short idle then delivers what
            // they posted to the main looper. 30 rounds come to about three seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        print(splash.getWindow().getDecorView(), "  ");

        Intent next = null;
        // Each step moves the main looper clock forward one second, so the countdown ticks without
        // real waiting. The loop stops as soon as the splash starts an activity, or after 30
        // steps.
        for (int s = 0; s < 30 && next == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView seconds = splash.findViewById(R.id.splash_activity_djs_tv);
            System.out.println("  +" + (s + 1) + "s countdown: " + seconds.getText());
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If nothing was started within 30 steps, next is still null and this line throws
        // NullPointerException.
        System.out.println("== " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = main.findViewById(R.id.webView1);
        // Expects the X5WebView to be the first child of the webView1 container.
        X5WebView web = (X5WebView) frame.getChildAt(0);
        System.out.println("  web view loaded: " + shadowOf(web.getSystemWebView()).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that contains material_title counts, which marks the
        // MyMaterialDialog layout and not, for example, a loading dialog.
        boolean update = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.material_title) != null;
        System.out.println("  update dialog: " + (update ? "showing" : "none"));
        if (update) {
            print(dialog.getWindow().getDecorView(), "    ");
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name(view) + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable d = ((ImageView) view).getDrawable();
            // A size is printed only for a bitmap drawable, for example "image 60x60". Other
            // drawables print an empty size.
            String size = d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                    ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
            System.out.println(indent + name(view) + ": image " + size);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String name(View view) {
        // A view with no id prints its class name, such as ImageView. Otherwise it prints the
        // resource entry name, such as splash_activity_djs_tv.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }
}
