/*
 * Starts TestVideoPlayer and checks that its VideoView gets a URL routed through StreamProxy on a
 * loopback port and starts playing. Then a local HttpServer serving 50000 seeded random bytes
 * checks three things: the proxy relays the whole body, a copy appears under C.getBufferDir()
 * named by Utils.getMD5 of the origin URL, and once the origin is stopped a Range request is
 * answered with 206 from that copy.
 */
package com.evnovik.publicapp.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.evnovik.publicapp.R;
import com.evnovik.publicapp.TestSupport;
import com.evnovik.publicapp.proxy.StreamProxy;
import com.evnovik.publicapp.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class TestVideoPlayerTest {

    @Test
    public void playsThroughProxyWhichRelaysKeepsCopyAndServesRangeFromIt() throws Exception {
        byte[] clip = new byte[50000];
        // A fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(clip);
        // Port 0 takes any free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, clip.length);
            ex.getResponseBody().write(clip);
            ex.close();
        });
        server.start();
        // never paused or stopped: onStop() ends the process
        TestVideoPlayer player = Robolectric.buildActivity(TestVideoPlayer.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.surface_view));
        TestSupport.waitUntil(() -> video.getVideoURIString() != null);
        // The proxy takes the origin URL appended after its root path.
        String proxy = "http://127.0.0.1:" + StreamProxy.getPort() + "/";
        assertEquals(proxy + "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        assertArrayEquals(clip, fetch(proxy + url, null, 200));
        File copy = new File(C.getBufferDir(), Utils.getMD5(url));
        // The copy is written after the relay ends, so the test polls for it.
        TestSupport.waitUntil(copy::exists);
        assertArrayEquals(clip, Files.readAllBytes(copy.toPath()));
        server.stop(0); // the copy answers now
        // "bytes=30000-" must give the last 20000 bytes with status 206.
        assertArrayEquals(Arrays.copyOfRange(clip, 30000, clip.length), fetch(proxy + url, "bytes=30000-", 206));
    }

    private static byte[] fetch(String url, String range, int code) throws Exception {
        // Sends the Range header only when one is given, checks the status and returns the whole
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        assertEquals(code, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
