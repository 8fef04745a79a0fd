// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Global hook registered with {@code OkGo.getInstance().callback(...)}. It is told about every
 * finished request on the main thread, just before the request's own callback. The default does
 * nothing; override {@link #onResponse} to observe all traffic.
 */
public class ResponseCallback {
    public void onResponse(Response<?> response) {
    }
}
