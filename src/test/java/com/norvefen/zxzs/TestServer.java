package com.norvefen.zxzs;

import android.content.Context;

import apiserver.ApiServer;
import okhttp3.HttpUrl;

/**
 * Starts the replacement web API (stubs/server) once per test run, on the port of the app's own
 * server setting (R.string.server_address).
 */
final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    static synchronized ApiServer get(Context context) {
        if (server == null) {
            server = ApiServer.start(HttpUrl.get(context.getString(R.string.server_address)).port());
        }
        return server;
    }
}
