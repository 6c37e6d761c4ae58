// Stand-in for OkGo's GET request: params go in the query string.
package com.lzy.okgo.request;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lzy.okgo.request.base.Request;

import org.apache.http.Header;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void send(AsyncHttpClient client, Header[] headers, RequestParams params,
                        ResponseHandlerInterface handler) {
        // Goes through android-async-http, not OkHttp like OkGo.
        client.get(null, url, headers, params, handler);
    }
}
