package com.norvefen.zxzs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import apiserver.ApiServer;
import app.crosshair.CrosshairOverlay;
import app.crosshair.DeviceIdUtil;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the replacement web API (stubs/server) once per test run, on the port of the app's own
 * server setting (R.string.server_address), and holds what the tests share around it.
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

    /** Registers user (password "pw") on the replacement server, bound to this device. */
    static void register(Context context, String user) throws IOException {
        get(context);
        Request request = new Request.Builder()
                .url(context.getString(R.string.server_address) + "/iso/zxzs/new/user/new_api.php?type=register")
                .post(new FormBody.Builder().add("user", user).add("pass", "pw")
                        .add("base", DeviceIdUtil.getDeviceId(context)).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("注册成功"));
        }
    }

    /**
     * The overlay is a process-wide singleton: drops the one an earlier test built on its own
     * application, so this test's window manager is used.
     */
    static void dropOverlay() throws ReflectiveOperationException {
        Field instance = CrosshairOverlay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Marks the active network as having internet, and as a VPN when asked. */
    static void setNetwork(Context context, boolean vpn) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (vpn) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper (where the HTTP client answers) until the condition holds or time is up. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
