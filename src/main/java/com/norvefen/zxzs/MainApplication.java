package com.norvefen.zxzs;

import android.app.Application;

import java.net.Proxy;

import cookiejar.CookieJarImpl;

import cookiestore.PersistentCookieStore;

import okhttp3.OkHttpClient;

import model.ResponseCallback;

import model.HeaderMap;

import http.HttpClient;

import cache.CacheMode;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // NO_PROXY makes every connection go direct, ignoring any proxy configured on the device.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY);
        builder.cookieJar(new CookieJarImpl(new PersistentCookieStore(this)));

        HeaderMap headerMap = new HeaderMap();
        headerMap.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36");

        ResponseCallback responseCallback = new ResponseCallback();

        // Application.onCreate runs once per process before any activity, so the shared client is
        // set up before the first screen can send a request.
        HttpClient.getInstance()
                .init(this)
                .client(builder.build())
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(-1L)
                .retryCount(3)
                .headers(headerMap)
                .callback(responseCallback);
    }
}
