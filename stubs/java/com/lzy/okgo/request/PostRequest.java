// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.request;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST request; its parameters form an urlencoded body, or a multipart/form-data body after
 * {@code isMultipart(true)}. The body's own content type always wins over a Content-Type header.
 */
public class PostRequest<T> extends BaseRequest<T, PostRequest<T>> {
    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    @Override
    protected void prepare(okhttp3.Request.Builder builder) {
        RequestBody body;
        if (multipart && !params.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params) {
                form.addFormDataPart(p[0], p[1]);
            }
            body = form.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) {
                form.add(p[0], p[1]);
            }
            body = form.build();
        }
        builder.removeHeader("Content-Type").url(url).post(body);
    }
}
