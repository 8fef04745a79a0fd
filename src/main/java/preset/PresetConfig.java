/*
 * Moves one circle crosshair setup between three places: the live settings in two
 * shared-preference files, a JSON object, and the saved list of presets. loadFromPreferences takes
 * the live settings into a new instance with fresh timestamps and this device's screen data, and
 * applyToPreferences writes an instance back as the live settings. toJson and fromJson use the
 * field names as keys, which differ from several preference keys. loadAllPresets and
 * saveAllPresets read or replace the whole list in one step.
 */
package preset;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One preset of the circle crosshair: the ooo* style values of "preferences_index" (and the three
 * show switches of the default preferences), a name and game/hero/skill tags, and the screen it was
 * made on. createTime identifies a preset. The saved presets are a JSON array under
 * "crosshair_presets" in "preferences_index".
 */
public class PresetConfig {

    /**
     * The list is stored whole under one key and saveAllPresets overwrites it, so changing one
     * preset means loading the full list, editing it and saving all of it back.
     */
    private static final String PREFS = "preferences_index";
    private static final String KEY = "crosshair_presets";

    /**
     * These text fields may be null: toJson then leaves the key out, and fromJson reads it back as
     * null.
     */
    public String name;
    public String game;
    public String hero;
    public String skill;
    /**
     * Written with milliseconds in loadFromPreferences, so two presets captured within the same
     * second still get different values.
     */
    public String createTime;
    public String lastModifiedTime;
    public boolean isPinned;

    public int ooozx_color = 0xFF00FF00;
    public int ooozx_alpha = 255;
    public int ooozx_size_hen = 1000;
    public int ooozx_size_shu = 1000;
    public boolean ooozx_size_sync;
    public int ooozx_x;
    public int ooozx_y;
    public float ooo_circle_thickness = 4;
    public float ooo_dash_length = 20;
    public float ooo_gap_length = 10;
    public boolean ooo_show_small_circle;
    /**
     * The fields are named minor while their preference keys say small_circle. loadFromPreferences
     * and applyToPreferences hold that mapping.
     */
    public int ooozx_minor_color = 0xFFFF0000;
    public int ooozx_minor_alpha = 255;
    public int ooozx_minor_size_hen = 650;
    public int ooozx_minor_size_shu = 650;
    public boolean ooozx_minor_size_sync;
    /**
     * Unlike the float ooo_circle_thickness this is an int, and the preference is read and written
     * with getInt and putInt to match.
     */
    public int ooo_small_circle_thickness = 3;
    public float ooo_small_dash_length = 15;
    public float ooo_small_gap_length = 5;
    public boolean ooo_show_cross = true;
    /**
     * Stored under the ooo_scale_color and ooo_scale_alpha preference keys, not under keys named
     * for the cross.
     */
    public int ooo_cross_color = 0xFF0000FF;
    public int ooo_cross_alpha = 255;
    public boolean ooozx_minor_switch = true;
    public int ooo_scale_thickness = 3;
    public int ooo_scale_length = 15;
    public int ooo_scale_spacing = 20;
    public int ooo_scale_style;
    public int ooo_scale_start_mode;
    public int ooo_scale_start_offset = 20;

    /**
     * Set only by captureDeviceInfo or fromJson. A preset read from JSON without these keys holds
     * zeros and nulls here.
     */
    public int screenWidth;
    public int screenHeight;
    public int densityDpi;
    public float density;
    public float aspectRatio;
    public String deviceBrand;
    public String deviceModel;
    public String androidVersion;

    /**
     * Gives a time to the second for lastModifiedTime. createTime uses its own format, with
     * milliseconds.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** The circle crosshair as it is set now, as a new preset (new createTime). */
    public static PresetConfig loadFromPreferences(Context context) {
        // p holds the style values. d is the default preferences file, from which only the three
        // prefer_ show switches are read.
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences d = PreferenceManager.getDefaultSharedPreferences(context);
        PresetConfig c = new PresetConfig();
        // Each getter passes the field's initial value, so a setting never written keeps the
        // default declared above. SharedPreferences getters throw ClassCastException when a key
        // holds another type, so every int, float and boolean read here must match the put in
        // applyToPreferences.
        c.ooozx_color = p.getInt("ooo_circle_color", c.ooozx_color);
        c.ooozx_alpha = p.getInt("ooo_circle_alpha", c.ooozx_alpha);
        c.ooozx_size_hen = p.getInt("ooozx_size_hen", c.ooozx_size_hen);
        c.ooozx_size_shu = p.getInt("ooozx_size_shu", c.ooozx_size_shu);
        c.ooozx_size_sync = p.getBoolean("ooozx_size_sync", c.ooozx_size_sync);
        c.ooozx_x = p.getInt("ooozx_x", c.ooozx_x);
        c.ooozx_y = p.getInt("ooozx_y", c.ooozx_y);
        c.ooo_circle_thickness = p.getFloat("ooo_circle_thickness", c.ooo_circle_thickness);
        c.ooo_dash_length = p.getFloat("ooo_dash_length", c.ooo_dash_length);
        c.ooo_gap_length = p.getFloat("ooo_gap_length", c.ooo_gap_length);
        c.ooo_show_small_circle = d.getBoolean("prefer_ooo_show_small_circle", c.ooo_show_small_circle);
        c.ooozx_minor_color = p.getInt("ooo_small_circle_color", c.ooozx_minor_color);
        c.ooozx_minor_alpha = p.getInt("ooo_small_circle_alpha", c.ooozx_minor_alpha);
        c.ooozx_minor_size_hen = p.getInt("ooozx_minor_size_hen", c.ooozx_minor_size_hen);
        c.ooozx_minor_size_shu = p.getInt("ooozx_minor_size_shu", c.ooozx_minor_size_shu);
        c.ooozx_minor_size_sync = p.getBoolean("ooozx_minor_size_sync", c.ooozx_minor_size_sync);
        c.ooo_small_circle_thickness = p.getInt("ooo_small_circle_thickness", c.ooo_small_circle_thickness);
        c.ooo_small_dash_length = p.getFloat("ooo_small_dash_length", c.ooo_small_dash_length);
        c.ooo_small_gap_length = p.getFloat("ooo_small_gap_length", c.ooo_small_gap_length);
        c.ooo_show_cross = d.getBoolean("prefer_ooo_show_cross", c.ooo_show_cross);
        c.ooo_cross_color = p.getInt("ooo_scale_color", c.ooo_cross_color);
        c.ooo_cross_alpha = p.getInt("ooo_scale_alpha", c.ooo_cross_alpha);
        c.ooozx_minor_switch = d.getBoolean("prefer_ooozx_minor_switch", c.ooozx_minor_switch);
        c.ooo_scale_thickness = p.getInt("ooo_scale_thickness", c.ooo_scale_thickness);
        c.ooo_scale_length = p.getInt("ooo_scale_length", c.ooo_scale_length);
        c.ooo_scale_spacing = p.getInt("ooo_scale_spacing", c.ooo_scale_spacing);
        c.ooo_scale_style = p.getInt("ooo_scale_style", c.ooo_scale_style);
        c.ooo_scale_start_mode = p.getInt("ooo_scale_start_mode", c.ooo_scale_start_mode);
        c.ooo_scale_start_offset = p.getInt("ooo_scale_start_offset", c.ooo_scale_start_offset);
        c.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        c.lastModifiedTime = now();
        // Fills c's own device fields. Here the receiver and the target are the same instance.
        c.captureDeviceInfo(context, c);
        return c;
    }

    /** Writes this preset as the circle crosshair's settings, with the types their readers use. */
    public void applyToPreferences(Context context) {
        // commit writes to disk on the calling thread before returning, and its result is ignored.
        // The style file is committed before the default file. Besides the int size keys, the
        // minor sizes are written again as floats under ooo_small_circle_width and
        // ooo_small_circle_height, which loadFromPreferences does not read.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("ooo_circle_color", ooozx_color)
                .putInt("ooo_circle_alpha", ooozx_alpha)
                .putInt("ooozx_size_hen", ooozx_size_hen)
                .putInt("ooozx_size_shu", ooozx_size_shu)
                .putBoolean("ooozx_size_sync", ooozx_size_sync)
                .putInt("ooozx_x", ooozx_x)
                .putInt("ooozx_y", ooozx_y)
                .putFloat("ooo_circle_thickness", ooo_circle_thickness)
                .putFloat("ooo_dash_length", ooo_dash_length)
                .putFloat("ooo_gap_length", ooo_gap_length)
                .putInt("ooo_small_circle_color", ooozx_minor_color)
                .putInt("ooo_small_circle_alpha", ooozx_minor_alpha)
                .putInt("ooozx_minor_size_hen", ooozx_minor_size_hen)
                .putInt("ooozx_minor_size_shu", ooozx_minor_size_shu)
                .putFloat("ooo_small_circle_width", ooozx_minor_size_hen)
                .putFloat("ooo_small_circle_height", ooozx_minor_size_shu)
                .putBoolean("ooozx_minor_size_sync", ooozx_minor_size_sync)
                .putInt("ooo_small_circle_thickness", ooo_small_circle_thickness)
                .putFloat("ooo_small_dash_length", ooo_small_dash_length)
                .putFloat("ooo_small_gap_length", ooo_small_gap_length)
                .putInt("ooo_scale_color", ooo_cross_color)
                .putInt("ooo_scale_alpha", ooo_cross_alpha)
                .putInt("ooo_scale_thickness", ooo_scale_thickness)
                .putInt("ooo_scale_length", ooo_scale_length)
                .putInt("ooo_scale_spacing", ooo_scale_spacing)
                .putInt("ooo_scale_style", ooo_scale_style)
                .putInt("ooo_scale_start_mode", ooo_scale_start_mode)
                .putInt("ooo_scale_start_offset", ooo_scale_start_offset)
                .commit();
        // The three show switches go to the default preferences under the same prefer_ keys that
        // loadFromPreferences reads them from.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("prefer_ooo_show_small_circle", ooo_show_small_circle)
                .putBoolean("prefer_ooo_show_cross", ooo_show_cross)
                .putBoolean("prefer_ooozx_minor_switch", ooozx_minor_switch)
                .commit();
    }

    /** Fills target's screen and device fields from this device. */
    public void captureDeviceInfo(Context context, PresetConfig target) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        target.screenWidth = dm.widthPixels;
        target.screenHeight = dm.heightPixels;
        target.densityDpi = dm.densityDpi;
        target.density = dm.density;
        // Dividing the long side by the short one gives the same ratio in portrait and landscape:
        // 1080 by 2400 gives 2400 / 1080 ≈ 2.22. A zero short side gives 0 instead of an infinite
        // or NaN float.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        target.aspectRatio = shortSide > 0 ? (float) Math.max(dm.widthPixels, dm.heightPixels) / shortSide : 0f;
        // Build.BRAND, MODEL and VERSION.RELEASE describe the device running the code, not the
        // device the preset may later be applied on.
        target.deviceBrand = Build.BRAND;
        target.deviceModel = Build.MODEL;
        target.androidVersion = Build.VERSION.RELEASE;
    }

    /**
     * The object is flat, with every key equal to its field name. A null String field removes its
     * key, because org.json's put with a null value removes the mapping. A NaN or infinite float
     * makes put throw, and saveAllPresets then leaves this preset out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("game", game);
        o.put("hero", hero);
        o.put("skill", skill);
        o.put("createTime", createTime);
        o.put("lastModifiedTime", lastModifiedTime);
        o.put("isPinned", isPinned);
        o.put("ooozx_color", ooozx_color);
        o.put("ooozx_alpha", ooozx_alpha);
        o.put("ooozx_size_hen", ooozx_size_hen);
        o.put("ooozx_size_shu", ooozx_size_shu);
        o.put("ooozx_size_sync", ooozx_size_sync);
        o.put("ooozx_x", ooozx_x);
        o.put("ooozx_y", ooozx_y);
        o.put("ooo_circle_thickness", ooo_circle_thickness);
        o.put("ooo_dash_length", ooo_dash_length);
        o.put("ooo_gap_length", ooo_gap_length);
        o.put("ooo_show_small_circle", ooo_show_small_circle);
        o.put("ooozx_minor_color", ooozx_minor_color);
        o.put("ooozx_minor_alpha", ooozx_minor_alpha);
        o.put("ooozx_minor_size_hen", ooozx_minor_size_hen);
        o.put("ooozx_minor_size_shu", ooozx_minor_size_shu);
        o.put("ooozx_minor_size_sync", ooozx_minor_size_sync);
        o.put("ooo_small_circle_thickness", ooo_small_circle_thickness);
        o.put("ooo_small_dash_length", ooo_small_dash_length);
        o.put("ooo_small_gap_length", ooo_small_gap_length);
        o.put("ooo_show_cross", ooo_show_cross);
        o.put("ooo_cross_color", ooo_cross_color);
        o.put("ooo_cross_alpha", ooo_cross_alpha);
        o.put("ooozx_minor_switch", ooozx_minor_switch);
        o.put("ooo_scale_thickness", ooo_scale_thickness);
        o.put("ooo_scale_length", ooo_scale_length);
        o.put("ooo_scale_spacing", ooo_scale_spacing);
        o.put("ooo_scale_style", ooo_scale_style);
        o.put("ooo_scale_start_mode", ooo_scale_start_mode);
        o.put("ooo_scale_start_offset", ooo_scale_start_offset);
        o.put("screenWidth", screenWidth);
        o.put("screenHeight", screenHeight);
        o.put("densityDpi", densityDpi);
        o.put("density", density);
        o.put("aspectRatio", aspectRatio);
        o.put("deviceBrand", deviceBrand);
        o.put("deviceModel", deviceModel);
        o.put("androidVersion", androidVersion);
        return o;
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case gives a Java null
     * instead of the text "null". Any other value is turned into a string by optString.
     */
    private static String optStr(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    /**
     * Never returns null. Each key missing from o keeps the field's declared default, so an empty
     * object yields default styles with a null name and createTime.
     */
    public static PresetConfig fromJson(JSONObject o) {
        PresetConfig c = new PresetConfig();
        c.name = optStr(o, "name");
        c.game = optStr(o, "game");
        c.hero = optStr(o, "hero");
        c.skill = optStr(o, "skill");
        c.createTime = optStr(o, "createTime");
        c.lastModifiedTime = optStr(o, "lastModifiedTime");
        c.isPinned = o.optBoolean("isPinned", false);
        c.ooozx_color = o.optInt("ooozx_color", c.ooozx_color);
        c.ooozx_alpha = o.optInt("ooozx_alpha", c.ooozx_alpha);
        c.ooozx_size_hen = o.optInt("ooozx_size_hen", c.ooozx_size_hen);
        c.ooozx_size_shu = o.optInt("ooozx_size_shu", c.ooozx_size_shu);
        c.ooozx_size_sync = o.optBoolean("ooozx_size_sync", c.ooozx_size_sync);
        c.ooozx_x = o.optInt("ooozx_x", c.ooozx_x);
        c.ooozx_y = o.optInt("ooozx_y", c.ooozx_y);
        c.ooo_circle_thickness = (float) o.optDouble("ooo_circle_thickness", c.ooo_circle_thickness);
        c.ooo_dash_length = (float) o.optDouble("ooo_dash_length", c.ooo_dash_length);
        c.ooo_gap_length = (float) o.optDouble("ooo_gap_length", c.ooo_gap_length);
        c.ooo_show_small_circle = o.optBoolean("ooo_show_small_circle", c.ooo_show_small_circle);
        c.ooozx_minor_color = o.optInt("ooozx_minor_color", c.ooozx_minor_color);
        c.ooozx_minor_alpha = o.optInt("ooozx_minor_alpha", c.ooozx_minor_alpha);
        c.ooozx_minor_size_hen = o.optInt("ooozx_minor_size_hen", c.ooozx_minor_size_hen);
        c.ooozx_minor_size_shu = o.optInt("ooozx_minor_size_shu", c.ooozx_minor_size_shu);
        c.ooozx_minor_size_sync = o.optBoolean("ooozx_minor_size_sync", c.ooozx_minor_size_sync);
        c.ooo_small_circle_thickness = o.optInt("ooo_small_circle_thickness", c.ooo_small_circle_thickness);
        c.ooo_small_dash_length = (float) o.optDouble("ooo_small_dash_length", c.ooo_small_dash_length);
        c.ooo_small_gap_length = (float) o.optDouble("ooo_small_gap_length", c.ooo_small_gap_length);
        c.ooo_show_cross = o.optBoolean("ooo_show_cross", c.ooo_show_cross);
        c.ooo_cross_color = o.optInt("ooo_cross_color", c.ooo_cross_color);
        c.ooo_cross_alpha = o.optInt("ooo_cross_alpha", c.ooo_cross_alpha);
        c.ooozx_minor_switch = o.optBoolean("ooozx_minor_switch", c.ooozx_minor_switch);
        c.ooo_scale_thickness = o.optInt("ooo_scale_thickness", c.ooo_scale_thickness);
        c.ooo_scale_length = o.optInt("ooo_scale_length", c.ooo_scale_length);
        c.ooo_scale_spacing = o.optInt("ooo_scale_spacing", c.ooo_scale_spacing);
        c.ooo_scale_style = o.optInt("ooo_scale_style", c.ooo_scale_style);
        c.ooo_scale_start_mode = o.optInt("ooo_scale_start_mode", c.ooo_scale_start_mode);
        c.ooo_scale_start_offset = o.optInt("ooo_scale_start_offset", c.ooo_scale_start_offset);
        // Device data defaults to zero, which marks a preset whose screen was not recorded.
        c.screenWidth = o.optInt("screenWidth", 0);
        c.screenHeight = o.optInt("screenHeight", 0);
        c.densityDpi = o.optInt("densityDpi", 0);
        c.density = (float) o.optDouble("density", 0);
        c.aspectRatio = (float) o.optDouble("aspectRatio", 0);
        c.deviceBrand = optStr(o, "deviceBrand");
        c.deviceModel = optStr(o, "deviceModel");
        c.androidVersion = optStr(o, "androidVersion");
        return c;
    }

    /**
     * Items that are not JSON objects are skipped, and stored text that does not parse gives an
     * empty list. Every object, even one with no keys, becomes a preset through fromJson's
     * defaults.
     */
    public static ArrayList<PresetConfig> loadAllPresets(Context context) {
        ArrayList<PresetConfig> list = new ArrayList<>();
        String text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]");
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) list.add(fromJson(o));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Writes the list in order, replacing what was stored. A preset whose toJson throws is left
     * out of the saved array, so the next loadAllPresets returns the list without it. commit
     * writes on the calling thread before returning.
     */
    public static void saveAllPresets(Context context, ArrayList<PresetConfig> list) {
        JSONArray array = new JSONArray();
        for (PresetConfig c : list) {
            try {
                array.put(c.toJson());
            } catch (JSONException ignored) {
            }
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, array.toString()).commit();
    }
}
