// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie store kept in the SharedPreferences file "okgo_cookies", so cookies survive restarts.
 * Each cookie is stored in Set-Cookie form under "name;domain;path"; expired ones are dropped.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String domain = e.getKey().split(";", 3)[1];
            HttpUrl origin = HttpUrl.parse("http://" + domain + "/");
            Cookie cookie = origin == null ? null : Cookie.parse(origin, String.valueOf(e.getValue()));
            if (cookie != null) {
                cookies.put(e.getKey(), cookie);
            }
        }
    }

    /** Adds or replaces the cookies; an already expired cookie removes its stored twin. */
    public synchronized void save(List<Cookie> newCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    /** The unexpired cookies that match the URL. */
    public synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
