// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/** An ordered set of HTTP headers, one value per name. */
public class HttpHeaders {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String name, String value) {
        values.put(name, value);
    }

    /** Sets every header on the builder, replacing any earlier value of the same name. */
    public void applyTo(Request.Builder builder) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
    }
}
