// Stand-in for OkGo's POST request: params go in a url-encoded form body.
package com.lzy.okgo.request;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lzy.okgo.request.base.Request;

import org.apache.http.Header;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected void send(AsyncHttpClient client, Header[] headers, RequestParams params,
                        ResponseHandlerInterface handler) {
        // Sent by android-async-http, not OkHttp as in OkGo.
        client.post(null, url, headers, params, null, handler);
    }
}
