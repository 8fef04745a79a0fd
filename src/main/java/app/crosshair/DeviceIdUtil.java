package app.crosshair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.UUID;

/**
 * Device id sent to the server as "base" at registration and compared with the "sum" it returns,
 * plus the fire-and-forget count request the screens send to count.php.
 */
public final class DeviceIdUtil {

    private DeviceIdUtil() {}

    /** Stable for this install: ANDROID_ID, or a random id kept in private preferences when there is none. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** Counts one event: a GET of the given count URL; the answer is ignored. */
    public static void reportEvent(Context context, String url) {
        OkGo.<String>get(url).tag(context).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    public static void visitUrl(Context context, String url) {
        reportEvent(context, url);
    }

    public static void requestUrl(Context context, String url) {
        reportEvent(context, url);
    }

    public static void reportCount(Context context, String url) {
        reportEvent(context, url);
    }
}
