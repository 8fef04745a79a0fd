// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.request;

import okhttp3.HttpUrl;

/** GET request; its parameters are appended to the URL's query string. */
public class GetRequest<T> extends BaseRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void prepare(okhttp3.Request.Builder builder) {
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        for (String[] p : params) {
            target.addQueryParameter(p[0], p[1]);
        }
        builder.url(target.build()).get();
    }
}
