// Small replacement of OkGo's API (com.lzy.okgo), written for this project on top of okhttp3.
package com.lzy.okgo.cache;

/** Cache policy of a request. This replacement keeps no cache, so the only mode is NO_CACHE. */
public enum CacheMode {
    NO_CACHE
}
