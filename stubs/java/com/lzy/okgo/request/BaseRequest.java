// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.ResponseCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Shared builder of GET and POST requests. {@link #execute} sends the request asynchronously
 * through OkGo's client and delivers the result on the main thread.
 *
 * @param <T> body type the caller expects
 * @param <R> the concrete request type, returned by every setter
 */
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {
    protected final String url;
    /** Request parameters in call order, as {name, value} pairs. */
    protected final List<String[]> params = new ArrayList<>();
    private final HttpHeaders headers = new HttpHeaders();
    private Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected final R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Accepted for call compatibility; no response cache is kept. */
    public R cacheKey(String key) {
        return self();
    }

    /** Accepted for call compatibility; no response cache is kept. */
    public R cacheMode(CacheMode mode) {
        return self();
    }

    /** Accepted for call compatibility; no response cache is kept. */
    public R cacheTime(long millis) {
        return self();
    }

    /** Adds a parameter; an earlier one of the same name is replaced unless replace[0] is false. */
    public R params(String key, String value, boolean... replace) {
        if (replace.length == 0 || replace[0]) {
            params.removeIf(p -> p[0].equals(key));
        }
        params.add(new String[] {key, value});
        return self();
    }

    public R headers(String name, String value) {
        headers.put(name, value);
        return self();
    }

    /** Sets URL, method and body on the builder; headers and tag are already set. */
    protected abstract void prepare(okhttp3.Request.Builder builder);

    public void execute(Callback<?> callback) {
        send(callback);
    }

    private <C> void send(Callback<C> callback) {
        OkGo okGo = OkGo.getInstance();
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
            okGo.getCommonHeaders().applyTo(builder);
            headers.applyTo(builder);
            prepare(builder);
            request = builder.build();
        } catch (RuntimeException e) {
            deliver(callback, Response.error(e));
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retries = okGo.getRetryCount();

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries-- > 0 && !call.isCanceled()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, Response.error(e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<C> result;
                try (okhttp3.Response r = response) {
                    if (r.isSuccessful()) {
                        result = Response.success(callback.convertResponse(r));
                    } else {
                        result = Response.error(new IOException("HTTP " + r.code() + " " + r.message()));
                    }
                } catch (Exception e) {
                    result = Response.error(e);
                }
                deliver(callback, result);
            }
        });
    }

    private static <C> void deliver(Callback<C> callback, Response<C> result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ResponseCallback hook = OkGo.getInstance().getCallback();
            if (hook != null) {
                hook.onResponse(result);
            }
            if (result.getException() == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
        });
    }
}
