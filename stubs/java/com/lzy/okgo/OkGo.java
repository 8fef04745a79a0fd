// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.ResponseCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Process-wide HTTP setup (client, common headers, retry count, global hook) and the entry
 * point for requests: {@code OkGo.<String>get(url)} / {@code OkGo.<String>post(url)}.
 */
public final class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient client;
    private int retryCount;
    private HttpHeaders commonHeaders = new HttpHeaders();
    private ResponseCallback callback;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Starts the setup chain; the application itself is not needed by this replacement. */
    public OkGo init(Application app) {
        return this;
    }

    /** The client every request goes through. */
    public OkGo client(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /** Accepted for the setup chain; no response cache is kept (NO_CACHE is the only mode). */
    public OkGo cacheMode(CacheMode mode) {
        return this;
    }

    /** Accepted for the setup chain; no response cache is kept. */
    public OkGo cacheTime(long millis) {
        return this;
    }

    /** How many times a call that failed with an I/O error is sent again. */
    public OkGo retryCount(int count) {
        this.retryCount = Math.max(0, count);
        return this;
    }

    /** Headers added to every request (a request's own headers win). */
    public OkGo headers(HttpHeaders headers) {
        this.commonHeaders = headers;
        return this;
    }

    /** Global hook told about every finished request. */
    public OkGo callback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Cancels every queued or running request that was given this tag. */
    public void cancelTag(Object tag) {
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public ResponseCallback getCallback() {
        return callback;
    }
}
