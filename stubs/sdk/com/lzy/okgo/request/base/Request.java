// Stand-in for OkGo's base request: collects headers/params and runs the call
// through android-async-http, delivering callbacks on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.Map;

public abstract class Request<T, R extends Request> {

    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    protected final String url;
    private final HttpHeaders headers = new HttpHeaders();
    private HttpParams params;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders more) {
        if (more != null) {
            more.toMap().forEach(headers::put);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        // Replaces any earlier params; OkGo's params() merges them into the existing set.
        this.params = params;
        return (R) this;
    }

    public void execute(StringCallback callback) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            start(callback);
        } else {
            new Handler(main).post(() -> start(callback));
        }
    }

    /** Hands the prepared call to android-async-http. */
    protected abstract void send(AsyncHttpClient client, Header[] headers, RequestParams params,
                                 ResponseHandlerInterface handler);

    @SuppressWarnings("unchecked")
    private void start(StringCallback callback) {
        callback.onStart((Request<String, ? extends Request>) this);
        // Only onStart and then onSuccess or onError are called; OkGo also calls onFinish after
        // either.
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] h, String body) {
                callback.onSuccess(Response.success(code, body));
            }

            @Override
            public void onFailure(int code, Header[] h, String body, Throwable error) {
                // The Throwable is dropped here; OkGo's Response would carry it as its exception.
                callback.onError(Response.error(code, body));
            }
        };
        send(CLIENT, toHeaderArray(), toRequestParams(), handler);
    }

    private Header[] toHeaderArray() {
        Map<String, String> map = headers.toMap();
        Header[] out = new Header[map.size()];
        int i = 0;
        for (Map.Entry<String, String> e : map.entrySet()) {
            out[i++] = new BasicHeader(e.getKey(), e.getValue());
        }
        return out;
    }

    private RequestParams toRequestParams() {
        if (params == null) {
            return null;
        }
        RequestParams rp = new RequestParams();
        params.toMap().forEach(rp::put);
        return rp;
    }
}
