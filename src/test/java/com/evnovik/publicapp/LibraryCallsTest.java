/*
 * Runs the app's helper classes against a local com.sun.net.httpserver server on loopback. It
 * covers encrypted requests through HttpUtils and HttpClients, first-page cache marking, network
 * type and operator detection, language headers, Picasso loading, DES2, JSON parsing, PayResult
 * splitting and the countdown timer. For each request the server records the query, body and
 * headers in volatile fields for the test thread. It answers with the png bytes when a test has
 * set them, otherwise with the DES2-encrypted ANSWER. Each test gets a new server on a free port,
 * stopped in tearDown.
 */
package com.evnovik.publicapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.LocaleList;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.evnovik.publicapp.bean.AppInfoModel;
import com.evnovik.publicapp.bean.PayResult;
import com.evnovik.publicapp.custom.utils.AdvancedCountdownTimer;
import com.evnovik.publicapp.custom.utils.AppInfoContorller;
import com.evnovik.publicapp.custom.utils.DeviceInfoUtils;
import com.evnovik.publicapp.custom.utils.HttpClients;
import com.evnovik.publicapp.custom.utils.TaskException;
import com.evnovik.publicapp.custom.utils.picasso.PicassoUtils;
import com.evnovik.publicapp.utils.DES2;
import com.evnovik.publicapp.utils.HeadUtils;
import com.evnovik.publicapp.utils.HttpUtils;
import com.evnovik.publicapp.utils.SPUtils;
import com.evnovik.publicapp.utils.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Plain JSON that the server encrypts before sending. Every decrypted answer must equal it.
     */
    private static final String ANSWER = "{\"rescode\":0}";
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler thread writes these and the test thread reads them.
     */
    private volatile Headers headers;
    private volatile String query;
    private volatile String body;
    /**
     * When set, these bytes are sent raw in place of the encrypted ANSWER. The HttpClients test
     * also uses them for a plain-text answer.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            headers = ex.getRequestHeaders();
            // The handler stores the request details first, then replies 200 with the exact
            // length, so clients can read the whole answer.
            byte[] out = png != null ? png : DES2.encrypt(ANSWER).getBytes(UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpUtilsSendsHeadersAndEncryptedParamsAndDecryptsAnswer() {
        // Both verbs must produce the same encrypted request parameter and the same headers. POST
        // carries it in the body and GET in the query.
        for (boolean post : new boolean[] {true, false}) {
            HttpParams params = new HttpParams();
            params.put("bookId", "7");
            String[] got = {null};
            StringCallback callback = new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    got[0] = response.body();
                }
            };
            if (post) {
                HttpUtils.post(base + "/x", params, callback);
            } else {
                HttpUtils.get(base + "/x", params, callback);
            }
            TestSupport.waitUntil(() -> got[0] != null);
            assertEquals(ANSWER, got[0]);
            // The form is request=<url-encoded DES2 ciphertext>. Decrypted, it holds the given
            // params followed by token=app, for example bookId=7&token=app.
            String request = URLDecoder.decode((post ? body : query).substring("request=".length()), UTF_8);
            assertEquals("bookId=7&token=app", DES2.decrypt(request));
            // Every request must carry pid 6 and the key that HeadUtils currently provides.
            assertEquals("6", headers.getFirst("pid"));
            assertEquals(HeadUtils.getHeadUtils().getKey(), headers.getFirst("key"));
        }
    }

    @Test
    public void httpClientsSyncGetDoPostAndEncryptParams() throws Exception {
        // syncGet returns the raw body, so the answer is still encrypted. RequestParams go into
        // the query unencrypted, here q=1.
        assertEquals(DES2.encrypt(ANSWER), HttpClients.syncGet(new RequestParams("q", "1"), base + "/a"));
        assertEquals("q=1", query);

        List<String> results = new ArrayList<>();
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] h, String text) {
                results.add(code + " " + text);
            }

            @Override
            public void onFailure(int code, Header[] h, String text, Throwable error) {
                results.add(code + " " + text);
            }
        };
        // body is checked without waiting, so doPost must have finished the exchange by the time
        // it returns. It sends the string as is and adds headers such as did.
        HttpClients.doPost(base + "/b", "a=1&b=2", HttpClients.generateHeaders(), handler);
        assertEquals("a=1&b=2", body);
        assertEquals(DeviceInfoUtils.getDeviceInfo().getDid(), headers.getFirst("did"));
        png = "plain".getBytes(UTF_8); // an answer that isn't encrypted fails
        HttpClients.post(base + "/c", new RequestParams(), handler);
        // The asynchronous post is awaited so that both results are in before the server is
        // stopped.
        TestSupport.waitUntil(() -> results.size() == 2);
        // With the server stopped, the next doPost gets no response and is expected to report
        // status 0 with null text.
        server.stop(0);
        HttpClients.doPost(base + "/b", "a=1", HttpClients.generateHeaders(), handler);
        // Both callbacks record the same "code text" form, so this list checks codes and bodies,
        // not which callback ran. The body is passed through undecrypted in each case.
        assertEquals(List.of("200 " + DES2.encrypt(ANSWER), "200 plain", "0 null"), results);

        // encryptParams folds all params into one request value, and deCodeUrl splits a query back
        // into a map. The decrypted pairs have no fixed order, hence the sort.
        String request = HttpClients.deCodeUrl(HttpClients.encryptParams(new RequestParams("a", "1")).toString())
                .get("request");
        assertEquals(List.of("a=1", "token=app"),
                List.of(DES2.decrypt(URLDecoder.decode(request, UTF_8)).split("&")).stream().sorted().toList());
    }

    @Test
    public void cacheFirstPageDataDecidesByFirstPagingKeyFound() {
        // the first five are cached
        String[] cases = {"offset=0&sinceId=5", "offSet=0", "maxId=0", "fromId=0", "sinceId=0&page=3",
            "offset=20&maxId=0", "offSet=1&fromId=0", "maxId=9&sinceId=0", "page=0", "fromId="};
        for (int i = 0; i < cases.length; i++) {
            // A limit of -1 keeps the trailing empty value of "fromId=", so every key gets a value
            // in RequestParams' key-value varargs.
            RequestParams params = new RequestParams((Object[]) cases[i].split("[=&]", -1));
            HttpClients.cacheFirstPageData(params);
            // The case string is the failure message, so a failing case names itself.
            assertEquals(cases[i], i < 5, params.has(HttpClients.CACHE_DATA));
        }
    }

    @Test
    public void networkTypeOperatorsAndOffline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // network() sets the type name that the WIFI result is expected to show.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        assertEquals("WIFI", DeviceInfoUtils.getNetWorkType());
        assertTrue(AppInfoContorller.getInstance().checkInternet());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        // HSDPA and LTE are both expected to map to 3GNET, and EDGE to 2G.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        assertEquals("3GNET", DeviceInfoUtils.getNetWorkType());
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", DeviceInfoUtils.getNetWorkType());
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("3GNET", DeviceInfoUtils.getNetWorkType());
        // Port 9 on loopback is expected to refuse the connection, and syncGet must turn that into
        // TaskException.
        assertThrows(TaskException.class, () -> HttpClients.syncGet(null, "http://127.0.0.1:9/a")); // refused
        // Pairs of SIM operator code and expected name, read two at a time. The last code expects
        // null.
        String[] operators = {"46002", "CMCC", "46001", "ChinaUnicom", "46003", "ChinaTelecom", "310260", null};
        for (int i = 0; i < operators.length; i += 2) {
            shadowOf(tm).setSimOperator(operators[i]);
            assertEquals(operators[i + 1], DeviceInfoUtils.generateOperators());
        }

        // With no active network the type is empty, checkInternet shows the no-network toast, and
        // syncGet must throw even though the local server is running.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", DeviceInfoUtils.getNetWorkType());
        assertFalse(AppInfoContorller.getInstance().checkInternet());
        assertEquals(app.getString(R.string.comm_error_no_network), ShadowToast.getTextOfLatestToast());
        assertThrows(TaskException.class, () -> HttpClients.syncGet(null, base + "/a"));
    }

    @Test
    public void savedLangChoosesHeaderAndAppLocale() {
        LocaleList before = LocaleList.getDefault();
        // saved, device, header, app locale; the app's language is returned and saved
        String[] cases = {"en", "zh-CN", "en", "en", "auto", "fr-FR", "en", "en", "auto", "zh-CN", null, "zh",
            "zh", "en-US", null, "zh", "auto", "zh", null, "zh"};
        try {
            for (int i = 0; i < cases.length; i += 4) {
                // The saved choice is written before each check, and each case must leave the
                // app's language saved under lang.
                SPUtils.getInstance("lang").put("lang", cases[i]);
                LocaleList.setDefault(LocaleList.forLanguageTags(cases[i + 1])); // the device's one language
                assertEquals(cases[i + 2], HeadUtils.getHeadUtils().GenerateHeaders().get("lang"));
                assertEquals(cases[i + 3], HeadUtils.getHeadUtils().changeAppLanguage());
                assertEquals(cases[i + 3], app.getResources().getConfiguration().locale.getLanguage());
                assertEquals(cases[i + 3], SPUtils.getInstance("lang").getString("lang"));
            }
        } finally {
            // Restores the device locale list even when an assertion fails, so later tests see the
            // original default.
            LocaleList.setDefault(before);
        }
    }

    @Test
    public void picassoShowsPlainBlurredErrorAndFallbackImages() {
        // A 60x60 image: columns 0 to 29 are red and 30 to 59 are blue. It is served below as PNG
        // bytes.
        int[] pixels = new int[3600];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 60 < 30 ? Color.RED : Color.BLUE;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();

        ImageView plain = new ImageView(app);
        ImageView blurred = new ImageView(app);
        ImageView empty = new ImageView(app);
        ImageView fallback = new ImageView(app);
        PicassoUtils.loadImageUrl(app, base + "/i.png", 0, 0, plain);
        // The blurred result must be a sixth of the source width, so 60 gives 10, with the colour
        // edge smeared so that pixel (4,5) is no longer pure red.
        PicassoUtils.loadBlurImageUrl(app, base + "/i.png", R.drawable.ic_launcher, R.mipmap.sp_center_icon, blurred);
        // An empty URL must end with the error drawable, checked by comparing its pixels with
        // sp_center_icon.
        PicassoUtils.loadImageUrl(app, "", R.drawable.ic_launcher, R.mipmap.sp_center_icon, empty);
        // With every resource id 0, the assertion below still expects ic_launcher, blurred.
        PicassoUtils.loadDrawableBlurIImage(app, 0, 0, 0, fallback);
        Bitmap error = BitmapFactory.decodeResource(app.getResources(), R.mipmap.sp_center_icon);
        TestSupport.waitUntil(() -> bitmap(plain) != null && bitmap(blurred) != null && bitmap(fallback) != null
                && error.sameAs(bitmap(empty)));

        // Pixel (29,5) is the last red column, so the unblurred copy must keep that exact colour.
        assertEquals(Color.RED, bitmap(plain).getPixel(29, 5));
        assertEquals(10, bitmap(blurred).getWidth());
        assertNotEquals(Color.RED, bitmap(blurred).getPixel(4, 5));
        // 48 divided by 6 gives 8, the same one-sixth scale as the blurred URL image.
        assertEquals(48 / 6, bitmap(fallback).getWidth()); // ic_launcher, blurred
    }

    @Test
    public void des2RoundTripAndBadInputs() throws Exception {
        String text = "userId=张三&token=app";
        assertEquals(text, DES2.decrypt(DES2.encrypt(text)));
        // Input that does not decrypt must throw IllegalArgumentException instead of returning
        // text.
        assertThrows(IllegalArgumentException.class, () -> DES2.decrypt("QUJDREVGR0g="));
        assertEquals(0, Utils.parserData(ANSWER, AppInfoModel.class).getRescode());
        // Truncated JSON must come out of parserData as TaskException.
        assertThrows(TaskException.class, () -> Utils.parserData("{\"rescode\":", AppInfoModel.class));
    }

    @Test
    public void payResultSplitsFieldsKeepingSemicolonsInValues() {
        // Values are read between braces, so the semicolons inside result={a=1;b=2} do not split
        // fields.
        PayResult r = new PayResult("resultStatus={9000};result={a=1;b=2};memo={done}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("a=1;b=2", r.getResult());
        // A null raw string leaves the fields null and does not throw.
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void countdownTicksFinishesAndCancels() {
        List<String> calls = new ArrayList<>();
        // The local subclass records each tick as left/percent, and finish, in call order.
        class Timer extends AdvancedCountdownTimer {
            Timer(long millis) {
                super(millis, 1000);
            }

            @Override
            public void onTick(long left, int percent) {
                calls.add(left + "/" + percent);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        }
        // 3000 ms in 1000 ms steps ticks at 3000/0, 2000/33 and 1000/66, then finishes. The
        // percent is elapsed time over total: 1000 of 3000 gives 33, and 2000 gives 66.
        new Timer(3000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Timer cancelled = new Timer(3000);
        cancelled.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cancelled after one second, when 3000/0 and 2000/33 are already recorded. The five more
        // seconds must add nothing, not even finish.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A zero-length timer must call finish during start with no tick, because the looper is
        // not idled afterwards.
        new Timer(0).start();
        assertEquals(List.of("3000/0", "2000/33", "1000/66", "finish", "3000/0", "2000/33", "finish"), calls);
    }

    private static NetworkInfo network(int type, String name) {
        // Builds a NetworkInfo of the given type that is available and CONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written straight into the private mTypeName field through reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    private static Bitmap bitmap(ImageView view) {
        // Returns null for anything but a bitmap drawable, so the wait keeps polling until Picasso
        // sets a bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
