// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

import java.io.IOException;

import app.http.BodyStringMapper;

/** Callback whose body is the response text (app.http.BodyStringMapper). */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws IOException {
        return new BodyStringMapper().mapResponse(response);
    }

    @Override
    public abstract void onSuccess(Response<String> response);

    /** Called for an I/O error or a non-2xx status; logs the failure. */
    @Override
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed", response.getException());
    }
}
