package rom;

import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;

/** ROM detection and window tweaks used to keep overlays out of screen recordings. */
public final class RomUtils {

    private RomUtils() {}

    /** The title given to overlay windows. */
    public static String getTitle() {
        return "com.norvefen.zxzs";
    }

    /** name is "FLYME" or "MIUI". */
    public static boolean isRom(String name) {
        switch (name) {
            case "FLYME":
                return Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME");
            case "MIUI":
                return getSystemProperty("ro.miui.ui.version.name") != null;
            default:
                return false;
        }
    }

    /** Sets a Flyme private window flag (meizuFlags) by reflection; ignored where the field is absent. */
    public static void setWindowFlag(WindowManager.LayoutParams params, int flag) {
        try {
            Field field = params.getClass().getField("meizuFlags");
            field.setInt(params, field.getInt(params) | flag);
        } catch (Exception ignored) {
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            String value = (String) c.getMethod("get", String.class).invoke(null, key);
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
