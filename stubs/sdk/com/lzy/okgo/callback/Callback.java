// Stand-in for OkGo's callback contract: lifecycle hooks plus body conversion.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    /** Turns the raw response text into the body type. */
    T convertResponse(String body);
}
