/*
 * Sends push broadcasts with a JSON extra into the app, the way the push service sends them, and
 * checks what follows: MESSAGE_RECEIVED passes the type to the open page through a JavaScript
 * call, while NOTIFICATION_OPENED opens MainActivity for type 2, SplashAct for type 1, and nothing
 * when the extra is empty. push() idles the main looper after each broadcast and returns the next
 * started activity.
 */
package com.evnovik.publicapp.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evnovik.publicapp.MainActivity;
import com.evnovik.publicapp.TestSupport;
import com.evnovik.publicapp.custom.SplashAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes sent to the manifest receiver as the JPush service sends them. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private Intent push(String action, int type) {
        // The type is quoted in the JSON; the title becomes "Book n" and the wapUrl ends in n.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.EXTRA",
                "{\"type\":\"" + type + "\",\"title\":\"Book " + type + "\",\"wapUrl\":\"http://book.example/" + type + "\"}"));
        // Runs the receiver's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushReachesPageAndOpensWapPage() {
        MainActivity main = TestSupport.launch(MainActivity.class, new Intent());
        push("MESSAGE_RECEIVED", 2);
        // The type reaches the page as a quoted string argument.
        assertEquals("javascript:obj.JPClientCallBackJs('2')", TestSupport.shadowWeb(main).getLastLoadedUrl());

        Intent opened = push("NOTIFICATION_OPENED", 2);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Book 2", opened.getStringExtra("title"));
        assertEquals("http://book.example/2", opened.getStringExtra("wapUrl"));
        // A receiver's context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
        // start one from it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void openedPushOfType1OpensSplashAndOneWithoutExtraOpensNothing() {
        Intent opened = push("NOTIFICATION_OPENED", 1);
        assertEquals(SplashAct.class.getName(), opened.getComponent().getClassName());
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
