// Stand-in for the publisher's API server: a local HTTP server that answers the
// app's DES-encrypted JSON calls (splash, update, pay order) and serves files
// from a data folder.
package publisherapi;

import com.alibaba.fastjson.JSONObject;
import com.evnovik.publicapp.utils.DES2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final String WX_APP_ID = "wx0000000000evnovik";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String WX_KEY = "evnovik-test-wxpay-key-000000000";
    private static final String ALIPAY_APP_ID = "2016000000000000";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1 answering from {@code dataDir}. */
    public static ApiServer start(File dataDir) throws IOException {
        ApiServer api = new ApiServer(dataDir);
        api.server.start();
        return api;
    }

    /** {@code http://127.0.0.1:<port>}, no trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests seen so far, each as "METHOD /path". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            switch (path) {
                case "/Nudge/index" -> sendJson(ex, readJson("splash.json"));
                case "/recommend/update" -> sendJson(ex, readJson("update.json"));
                case "/pay/order" -> sendJson(ex, payOrder(ex));
                default -> sendFile(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private String readJson(String name) throws IOException {
        String json = Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8);
        return json.replace("{base}", getBaseUrl());
    }

    private void sendJson(HttpExchange ex, String json) throws IOException {
        byte[] body = DES2.encrypt(json).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "text/plain; charset=utf-8", body);
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File file = new File(dataDir, path).getCanonicalFile();
        if (!file.toPath().startsWith(dataDir.toPath()) || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "html", "htm" -> "text/html; charset=utf-8";
            case "json" -> "application/json; charset=utf-8";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
    }

    // ---- /pay/order ----

    private String payOrder(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> order;
        try {
            String request = splitPairs(form, true).get("request");
            if (request.contains("%")) {
                request = URLDecoder.decode(request, StandardCharsets.UTF_8);
            }
            order = splitPairs(DES2.decrypt(request), false);
        } catch (RuntimeException e) {
            return "{\"rescode\":1,\"resmes\":\"bad request\"}";
        }
        String bookId = order.getOrDefault("bookId", "");
        String userId = order.getOrDefault("userId", "");

        JSONObject alipay = new JSONObject(true);
        alipay.put("request", alipayOrder(bookId, userId));
        JSONObject data = new JSONObject(true);
        data.put("alipay", alipay);
        data.put("wx", wxOrder());
        JSONObject root = new JSONObject(true);
        root.put("rescode", 0);
        root.put("resmes", "ok");
        root.put("data", data);
        return root.toJSONString();
    }

    /** Splits "k=v&k2=v2"; keys lose any "[]" suffix. */
    private static Map<String, String> splitPairs(String text, boolean urlDecode) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).replace("[]", "");
            String value = pair.substring(eq + 1);
            if (urlDecode) {
                key = URLDecoder.decode(key, StandardCharsets.UTF_8);
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            }
            out.put(key, value);
        }
        return out;
    }

    /**
     * The order string declares sign_type=RSA2, but the sign here is only an upper-case MD5 hex of
     * biz_content. Alipay's RSA2 is an RSA signature with SHA-256 over the sorted request
     * parameters, so a real Alipay gateway would not accept this order string.
     */
    private static String alipayOrder(String bookId, String userId) {
        String tradeNo = System.currentTimeMillis() + "" + (int) (Math.random() * 9000 + 1000);
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", "0.01");
        biz.put("subject", "book " + bookId);
        biz.put("body", "bookId=" + bookId + ";userId=" + userId);
        biz.put("passback_params", "bookId=" + bookId + "&userId=" + userId);
        return "app_id=" + ALIPAY_APP_ID
                + "&biz_content=" + biz.toJSONString()
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2"
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&version=1.0"
                + "&sign=" + md5Upper(biz.toJSONString());
    }

    /**
     * The prepayid here is a random "wx"-prefixed UUID made locally, whereas in WeChat Pay it is
     * returned by WeChat's unified order call. The sign follows WeChat's APP payment scheme: the
     * key=value pairs sorted by key, then key= appended, hashed with MD5 and upper-cased.
     */
    private static JSONObject wxOrder() {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder toSign = new StringBuilder();
        fields.forEach((k, v) -> toSign.append(k).append('=').append(v).append('&'));
        toSign.append("key=").append(WX_KEY);

        JSONObject wx = new JSONObject(true);
        wx.put("appid", fields.get("appid"));
        wx.put("partnerid", fields.get("partnerid"));
        wx.put("prepayid", fields.get("prepayid"));
        wx.put("noncestr", fields.get("noncestr"));
        wx.put("timestamp", fields.get("timestamp"));
        wx.put("packageValue", fields.get("package"));
        wx.put("sign", md5Upper(toSign.toString()));
        return wx;
    }

    private static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
