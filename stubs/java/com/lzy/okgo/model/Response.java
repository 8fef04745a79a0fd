// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.model;

/** Outcome of a request: the converted body on success, or the exception on failure. */
public final class Response<T> {
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body, null);
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>(null, exception);
    }

    public T body() {
        return body;
    }

    /** The failure (I/O error, or an IOException naming the HTTP status); null on success. */
    public Throwable getException() {
        return exception;
    }
}
