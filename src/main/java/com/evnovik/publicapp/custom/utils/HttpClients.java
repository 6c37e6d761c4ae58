/*
 * Sends the app's HTTP requests through two shared clients, an async and a blocking one, with
 * 20-second timeouts and device headers from generateHeaders on every call made here. The get,
 * post and syncPost helpers check the network first and pass the params through encryptParams,
 * which replaces them with a single "request" field. They then run the body through DES2.decrypt
 * before the caller's handler sees it. cacheData and cacheFirstPageData add an isCacheData marker
 * to params, and PutToCacheTask strips it after each success. syncGet and doPost block the calling
 * thread, and doPost uses HttpURLConnection directly.
 */
package com.evnovik.publicapp.custom.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evnovik.publicapp.XmApplication;
import com.evnovik.publicapp.utils.DES2;
import com.evnovik.publicapp.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpClients {

    /**
     * The same text is used as both the name and the value of the marker parameter, so checks only
     * test whether the key is present.
     */
    public static final String CACHE_DATA = "isCacheData";

    /**
     * Both timeouts are in milliseconds (20 * 1000 = 20 000 ms). The two loopj clients and doPost
     * all use them.
     */
    private static final int SO_TIMEOUT = 20 * 1000;
    private static final int CONNECTION_TIMEOUT = 20 * 1000;

    /**
     * There is one instance for the whole app, shared by the async get/post overloads and
     * cancelCurrentRequest.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The loopj SyncHttpClient runs the request and its handler callbacks on the calling thread
     * before returning. syncGet and syncPost rely on this to see the result right after the call.
     */
    private static SyncHttpClient syncHttpClient = new SyncHttpClient();

    private static final String TAG = "HttpClients";

    static {
        // The static block runs once, when the class loads, so the same limits apply to both
        // clients from the first request on.
        client.setTimeout(SO_TIMEOUT);
        client.setConnectTimeout(CONNECTION_TIMEOUT);
        syncHttpClient.setTimeout(SO_TIMEOUT);
        syncHttpClient.setConnectTimeout(CONNECTION_TIMEOUT);
    }

    /**
     * A null params object picks a plain GET with no encryption. Any non-null params picks a POST
     * whose body is the single encrypted "request" field, with a null content type left for loopj
     * to decide.
     */
    public static void syncPostOrGet(Context context, String url,
                                      RequestParams params, TextHttpResponseHandler textHttpResponseHandler) {
        if (params==null) {
            syncHttpClient.get(context, url, generateHeaders(), params, textHttpResponseHandler);
        }else{
            syncHttpClient.post(context, url, generateHeaders(), encryptParams(params),null, textHttpResponseHandler);
        }
    }

    public static void syncPost(final String url, final RequestParams params,
                                final TextHttpResponseHandler responseHandler) throws TaskException {
        // With no network the cache marker is removed from the caller's params before throwing, so
        // a retry with the same object is not marked for caching.
        if (!Utils.isNetValid()) {
            if (params != null && params.has(CACHE_DATA)) {
                params.remove(CACHE_DATA);
            }
            throw new TaskException(TaskException.TaskError.noneNetwork.toString());
        }
        syncPostOrGet(XmApplication.getInstance().getApplicationContext(),
                url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        try {
                            // An exception thrown by the caller's onFailure is caught and printed.
                            // In that case the logging below it is skipped.
                            responseHandler.onFailure(statusCode, headers,
                                    responseString, throwable);
                            if (!Utils.isEmpty(responseString))
                                Log.e(TAG, responseString);
                            else
                                Log.e(TAG, "onFailure : respone is null");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // params is the caller's original object, not the encrypted copy, so the
                        // task sees the marker and the "token" key that encryptParams added to it.
                        new PutToCacheTask(params, url, responseString).execute();

						// For a null body neither handler method is called.
						if(responseString != null){
							try {
								responseString = DES2.decrypt(responseString);
								// rescode is read only to check that the decrypted text is JSON.
								// Either value of code forwards the same decrypted text.
								int code = JSON.parseObject(responseString).getIntValue("rescode");
								if (code == 0) {
                                    responseHandler.onSuccess(statusCode, headers,responseString);
								} else {
                                    responseHandler.onSuccess(statusCode, headers,responseString);
                                }
                                Log.e(TAG, responseString);
							} catch (Exception e) {
                                // A decryption or JSON failure is still reported through
                                // onSuccess, with the literal text "null" instead of the body.
                                responseHandler.onSuccess(statusCode, headers,"null");
                                e.printStackTrace();
                            }
						}
                    }
                });
    }

    /**
     * Async GET: the query is the encrypted single "request" field, and the result arrives later
     * on the loopj callback.
     */
    public static void get(final String url, RequestParams params,
                           final TextHttpResponseHandler responseHandler) throws TaskException {
        if (!Utils.isNetValid()) {
            throw new TaskException(TaskException.TaskError.noneNetwork.toString());
        }
        get(XmApplication.getInstance().getApplicationContext(), url, encryptParams(params),
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        responseHandler.onFailure(statusCode, headers,
                                responseString, throwable);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The cache-marker task runs before decryption, so it also runs when
                        // decryption fails.
                        new PutToCacheTask(params, url, responseString).execute();
                        try {
                            // responseString is replaced only if decrypt returns. If it throws,
                            // onFailure gets the raw body. If the caller's onSuccess throws,
                            // onFailure gets the decrypted text and the same status code.
                            responseString = DES2.decrypt(responseString);
                            responseHandler.onSuccess(statusCode, headers, responseString);
                            Log.e(TAG, responseString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseHandler.onFailure(statusCode, headers, responseString, e);
                        }

                    }
                });
    }

    /**
     * Async POST with the same network check, encryption, decryption and failure mapping as the
     * GET helper.
     */
    public static void post(final String url, final RequestParams params,
                            final TextHttpResponseHandler responseHandler) throws TaskException {
        if (!Utils.isNetValid()) {
            throw new TaskException(TaskException.TaskError.noneNetwork.toString());
        }
        post(XmApplication.getInstance().getApplicationContext(),
                url, encryptParams(params), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseString,
                                          Throwable throwable) {
                        responseHandler.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        new PutToCacheTask(params, url, responseString).execute();
                        try {
                            responseString = DES2.decrypt(responseString);
                            responseHandler.onSuccess(statusCode, headers, responseString);
                            Log.e(TAG, responseString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            responseHandler.onFailure(statusCode, headers, responseString, e);
                        }
                    }

                });
    }

    /**
     * These overloads add headers only. There is no network check, no encryption and no
     * decryption, so the handler gets the body as sent by the server.
     */
    public static void get(Context context, String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, generateHeaders(), params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, generateHeaders(), params, null, responseHandler);
    }

    /**
     * Headers are rebuilt on each call so that "time" reflects the moment of the request. The
     * device fields are read from DeviceInfoUtils.getDeviceInfo() for every header.
     */
    public static Header[] generateHeaders() {
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("pid", DeviceInfoUtils.getDeviceInfo()
                .getPid()));
        headers.add(new BasicHeader("versionid", DeviceInfoUtils
                .getDeviceInfo().getVersionid()));
        headers.add(new BasicHeader("versioncode", DeviceInfoUtils
                .getDeviceInfo().getVersioncode()));
        headers.add(new BasicHeader("mod", DeviceInfoUtils.getDeviceInfo().getMod()));
        headers.add(new BasicHeader("did", DeviceInfoUtils.getDeviceInfo().getDid()));
        headers.add(new BasicHeader("key", DeviceInfoUtils.getDeviceInfo().getKey()));
        // The time header is epoch milliseconds as decimal text.
        headers.add(new BasicHeader("time", String.valueOf(System.currentTimeMillis())));

        // The package name is fixed text here, not read from the Context.
        String packageName = "com.evnovik.publicapp";
        String appName = XmApplication.getAppName(XmApplication.getInstance());
        headers.add(new BasicHeader("packageName", packageName));
        headers.add(new BasicHeader("appName", appName));

        // headers.clear() only empties the local list. The returned array keeps its own
        // references.
        Header[] temp = new BasicHeader[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            temp[i] = headers.get(i);
        }
        headers.clear();
        return temp;
    }

    /**
     * Only requests on the async client tied to this Context are cancelled, and running ones may
     * be interrupted (true). Calls on syncHttpClient and doPost are not affected.
     */
    public static void cancelCurrentRequest(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * Unlike syncPost, the params are sent as given, without encryption, and the body is returned
     * without decryption. The one-element array lets the anonymous handler store a value that this
     * method reads after the blocking call.
     */
    public static String syncGet(RequestParams params, String url) throws TaskException {
        final String[] result = {""};
        if (!Utils.isNetValid()) {
            throw new TaskException(TaskException.TaskError.noneNetwork.toString());
        }
        syncHttpClient.get(XmApplication.getInstance().getApplicationContext(), url, generateHeaders(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An unknown-host failure is turned into a marker string so that the check below
                // reports it as noneNetwork.
                if (throwable!=null&&!TextUtils.isEmpty(throwable.getMessage())&&throwable.getMessage().contains("UnknownHostException exception")) {
                    result[0]="UnknownHostException exception";
                }else{
                    result[0] = responseString;
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                new PutToCacheTask(params, url, responseString).execute();
                result[0] = responseString;
            }
        });
        // A failure with no body (null) or an unknown host throws noneNetwork. Any other failure
        // body is returned as if it were the response; for example, an error status with body
        // "err" returns "err".
        if (result[0] == null || result[0].contains("UnknownHostException exception")) {
            throw new TaskException(TaskException.TaskError.noneNetwork.toString());
        }
        return result[0];
    }

    /**
     * Runs on a background thread, and its only work is removing the "deviceinfo" and isCacheData
     * keys from the given params. It stores nothing.
     */
    static class PutToCacheTask extends AsyncTask<Void, Void, Void> {
        RequestParams requestParams;
        String url;
        String responseString;

        public PutToCacheTask(RequestParams params, String url, String responseString) {
            this.requestParams = params;
            this.url = url;
            this.responseString = responseString;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // "deviceinfo" is removed only when the cache marker is also present. Params without
            // the marker are left as they are.
            if (requestParams != null && requestParams.has(CACHE_DATA)) {
                if (requestParams.has("deviceinfo"))
                    requestParams.remove("deviceinfo");
                if (requestParams.has(CACHE_DATA))
                    requestParams.remove(CACHE_DATA);
            }
            return null;
        }

    }

    /**
     * Null params are ignored. Otherwise the marker is added so that the request is treated as
     * cacheable.
     */
    public static void cacheData(RequestParams params) {
        if (params != null) {
            params.add(CACHE_DATA, CACHE_DATA);
        }
    }

    /**
     * Marks the request for caching when the first paging key found
     * (offset, offSet, maxId, fromId, sinceId) has the value 0.
     */
    public static void cacheFirstPageData(RequestParams params) {
        if (params != null) {
            boolean cacheFirstPage = false;
            // params.toString() gives the query form, such as "offset=0&size=20", which deCodeUrl
            // turns back into a map. That example marks the request. Only the first key found, in
            // the order below, is tested, so "offset=5&maxId=0" is not marked.
            Map<String, String> map = deCodeUrl(params.toString());
            if (map.containsKey("offset")) {
                if ("0".equals(map.get("offset"))) {
                    cacheFirstPage = true;
                }

            } else if (map.containsKey("offSet")) {
                if ("0".equals(map.get("offSet"))) {
                    cacheFirstPage = true;
                }

            } else if (map.containsKey("maxId")) {
                if ("0".equals(map.get("maxId"))) {
                    cacheFirstPage = true;
                }

            } else if (map.containsKey("fromId")) {
                if ("0".equals(map.get("fromId"))) {
                    cacheFirstPage = true;
                }

            } else if (map.containsKey("sinceId")) {
                if ("0".equals(map.get("sinceId"))) {
                    cacheFirstPage = true;
                }

            }
            if (cacheFirstPage) {
                params.put(CACHE_DATA, CACHE_DATA);
            }
        }

    }


    /**
     * Splits on "&" and then on the first "=", so "a=1=2" maps a to "1=2". Values are not
     * URL-decoded, and a repeated key keeps its last value. A piece without "=" throws inside the
     * loop; the exception is swallowed and the pairs parsed so far are returned. Empty or null
     * input gives an empty map.
     */
    public static Map<String, String> deCodeUrl(String content) {
        Map<String, String> param = new HashMap<String, String>();
        try {
            if (!TextUtils.isEmpty(content)) {
                String[] p = content.split("&");
                for (String s : p) {
                    String[] value = s.split("=", 2);
                    param.put(value[0], value[1]);
                }
            }
        } catch (Exception e) {
        }
        return param;
    }


    /**
     * The caller's params object is changed by adding token=app before it is serialised, so the
     * token stays in it afterwards. A new object holding only "request" is returned. Null in gives
     * null out.
     */
    public static RequestParams encryptParams(RequestParams params) {
        if (params != null) {
            params.put("token", "app");

            String request = params.toString();
            // The text passed to DES2.encrypt is the params' query-string form, including the
            // token and any cache marker.
            String needEncryUrl = DES2.encrypt(request);
            params = new RequestParams();
            try {
                // The encrypted text is URL-encoded as UTF-8 before it is stored in the new
                // params.
                params.put("request", URLEncoder.encode(needEncryUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Blocks on network I/O, so it must not run on Android's main thread, and the handler is
     * called on the caller's thread. header must be non-null because its length is read without a
     * check.
     */
    public static void doPost(final String url, final String param, Header[] header, final TextHttpResponseHandler responseHandler) {

        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestMethod("POST");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");

            conn.setRequestProperty("charset", "utf-8");
            // Caller headers are applied after the defaults, so a caller header with the same name
            // replaces the default value.
            int length = header.length;
            for (int i = 0; i < length; i++) {
                conn.setRequestProperty(header[i].getName(), header[i].getValue());
            }

            conn.setUseCaches(false);
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(SO_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            // 获取URLConnection对象对应的输出流
            if (param != null && !param.trim().equals("")) {
                out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(param);
                // flush输出流的缓冲
                out.flush();
            }
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // readLine drops line breaks, so a multi-line response is joined into one string with
            // no separators.
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // Any failure, including getInputStream throwing on an error status, reports status 0
            // with null headers, body and throwable. This happens before the finally block closes
            // the streams.
            e.printStackTrace();
            responseHandler.onFailure(0, null, (String) null, null);
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only when no exception occurred. It reports 200 with null headers, whatever
        // status the server sent.
        responseHandler.onSuccess(200, null, result);
    }

    /**
     * Requests made directly on the returned client get no headers from generateHeaders and no
     * encryption.
     */
    public static AsyncHttpClient getAsyncHttpClient() {
        return client;
    }
}
