// Stand-in for OkGo's Response: HTTP code, body and the failure cause, if any.
package com.lzy.okgo.model;

public final class Response<T> {

    private final int code;
    private final Throwable exception;
    private T body;

    private Response(int code, T body, Throwable exception) {
        this.code = code;
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(int code, T body) {
        return new Response<>(code, body, null);
    }

    public static <T> Response<T> error(int code, T body, Throwable exception) {
        return new Response<>(code, body, exception);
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

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null && code >= 200 && code < 300;
    }
}
