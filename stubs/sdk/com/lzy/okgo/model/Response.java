// Stand-in for OkGo's Response: HTTP code and body.
package com.lzy.okgo.model;

public final class Response<T> {

    private final int code;
    private T body;

    private Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public static <T> Response<T> success(int code, T body) {
        return new Response<>(code, body);
    }

    public static <T> Response<T> error(int code, T body) {
        return new Response<>(code, body);
    }

    public T body() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    /** HTTP status code; 0 when no answer arrived (e.g. connection refused). */
    public int code() {
        return code;
    }
}
