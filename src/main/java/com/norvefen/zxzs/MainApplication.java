/*
 * Configures, once at application start, the shared OkGo HTTP singleton: an OkHttp client that
 * bypasses system proxies, keeps cookies across restarts and reroutes each request URL, plus a
 * browser User-Agent, no caching, retries and a global response callback.
 */
package com.norvefen.zxzs;

import android.app.Application;

import java.net.Proxy;

import com.lzy.okgo.cookie.CookieJarImpl;

import com.lzy.okgo.cookie.store.PersistentCookieStore;

import app.util.NetworkUtils;
import okhttp3.OkHttpClient;

import com.lzy.okgo.callback.ResponseCallback;

import com.lzy.okgo.model.HttpHeaders;

import com.lzy.okgo.OkGo;

import com.lzy.okgo.cache.CacheMode;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Proxy.NO_PROXY makes connections go direct even when the device has a system proxy set.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY);
        // PersistentCookieStore keeps cookies beyond the process, so sessions survive app
        // restarts.
        builder.cookieJar(new CookieJarImpl(new PersistentCookieStore(this)));
        // All backend hosts named in the code are served by one server (res/values/config.xml):
        // every request is sent there, keeping its path and query.
        builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(NetworkUtils.serverUrl(this, chain.request().url().toString())).build()));

        HttpHeaders headerMap = new HttpHeaders();
        headerMap.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36");

        ResponseCallback responseCallback = new ResponseCallback();

        // OkGo is a singleton, so these settings apply to every later request and must be set
        // before any is made.
        OkGo.getInstance()
                .init(this)
                .client(builder.build())
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(-1L)
                .retryCount(3)
                .headers(headerMap)
                .callback(responseCallback);
    }
}
