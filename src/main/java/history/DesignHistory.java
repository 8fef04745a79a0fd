/*
 * Converts saved crosshair designs, each a PresetAdapter.PresetConfig with a name and a time, to
 * and from JSON. toJson writes the name and time plus a nested "config" object with one key per
 * style field. fromJson reads that object back field by field, starting from a fresh PresetConfig,
 * so a missing key keeps that field's default. loadAllHistory and saveAllHistory only read or
 * replace the whole stored array at once, so callers load the list, change it and save all of it
 * back.
 */
package history;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvefen.zxzs.PresetAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One saved design of the crosshair designer: a name, the design and the time it was last changed.
 * The history list is a JSON array under "imgdesign_history" in "preferences_index"; toJson and
 * fromJsonString are also the format of the shared .zxjlimgds files.
 */
public class DesignHistory {

    /**
     * Changing either constant makes loadAllHistory find no stored array and return an empty list,
     * leaving earlier entries unread.
     */
    private static final String PREFS = "preferences_index";
    private static final String KEY = "imgdesign_history";

    public String name;
    public PresetAdapter.PresetConfig config;
    public String lastModifiedTime;

    public DesignHistory(String name, PresetAdapter.PresetConfig config) {
        this.name = name;
        this.config = config;
        // Each new entry is stamped with the current time in the device locale, and fromJson then
        // replaces it with the stored time when the JSON has one.
        this.lastModifiedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Builds the object used both in the preference array and in a .zxjlimgds file. Each key here
     * must match the one read in fromJson, or that value falls back to its default on load.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("lastModifiedTime", lastModifiedTime);
            // config must not be null: each field is read through c, and the resulting
            // NullPointerException is not a JSONException, so the catch below does not stop it.
            PresetAdapter.PresetConfig c = config;
            JSONObject o = new JSONObject();
            o.put("color", c.color);
            o.put("alpha", c.alpha);
            o.put("lineStyle", c.lineStyle);
            o.put("armShape", c.armShape);
            o.put("ringShape", c.ringShape);
            o.put("centerStyle", c.centerStyle);
            o.put("dashType", c.dashType);
            o.put("gradientDirection", c.gradientDirection);
            o.put("armLength", c.armLength);
            o.put("centerGap", c.centerGap);
            o.put("mainArms", c.mainArms);
            o.put("extraArms", c.extraArms);
            o.put("globalRotate", c.globalRotate);
            o.put("lineWidth", c.lineWidth);
            o.put("arrowWidth", c.arrowWidth);
            o.put("triangleHeight", c.triangleHeight);
            o.put("outerRadius", c.outerRadius);
            o.put("innerRadius", c.innerRadius);
            o.put("dashLength", c.dashLength);
            o.put("dashGap", c.dashGap);
            o.put("dashLength2", c.dashLength2);
            o.put("gradientInterval", c.gradientInterval);
            o.put("gradientRatio", c.gradientRatio);
            o.put("extraArmAngle", c.extraArmAngle);
            o.put("ellipseRatio", c.ellipseRatio);
            o.put("cornerRadius", c.cornerRadius);
            o.put("trapezoidRatio", c.trapezoidRatio);
            o.put("ringAngle", c.ringAngle);
            o.put("polygonSides", c.polygonSides);
            o.put("gradientStartColor", c.gradientStartColor);
            o.put("gradientEndColor", c.gradientEndColor);
            o.put("tickCount", c.tickCount);
            o.put("tickLength", c.tickLength);
            o.put("tickOffset", c.tickOffset);
            o.put("tickAngle", c.tickAngle);
            o.put("tacticalTicksEnabled", c.tacticalTicksEnabled);
            o.put("tacticalFollowMode", c.tacticalFollowMode);
            o.put("tacticalTickSpacing", c.tacticalTickSpacing);
            o.put("tacticalTickLength", c.tacticalTickLength);
            o.put("tacticalTickStyle", c.tacticalTickStyle);
            o.put("tacticalTickLabels", c.tacticalTickLabels);
            o.put("tacticalTickLabelSize", c.tacticalTickLabelSize);
            o.put("tacticalMilDots", c.tacticalMilDots);
            o.put("tacticalMilDotSize", c.tacticalMilDotSize);
            o.put("dotRadius", c.dotRadius);
            // If any put above throws, as JSONObject does for a NaN or infinite number, control
            // skips this line and the object is returned without "config", which fromJson then
            // turns into null.
            obj.put("config", o);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    /**
     * Returns null when there is no "config" object. Otherwise each field absent from the JSON
     * keeps the value a new PresetConfig already holds.
     */
    private static DesignHistory fromJson(JSONObject obj) {
        JSONObject o = obj.optJSONObject("config");
        if (o == null) return null;
        PresetAdapter.PresetConfig c = new PresetAdapter.PresetConfig();
        c.color = o.optInt("color", c.color);
        // Decimal fields are read back as double and narrowed to float. optDouble also accepts an
        // integer stored under the same key.
        c.alpha = (float) o.optDouble("alpha", c.alpha);
        c.lineStyle = o.optString("lineStyle", c.lineStyle);
        c.armShape = o.optString("armShape", c.armShape);
        c.ringShape = o.optString("ringShape", c.ringShape);
        c.centerStyle = o.optString("centerStyle", c.centerStyle);
        c.dashType = o.optString("dashType", c.dashType);
        c.gradientDirection = o.optString("gradientDirection", c.gradientDirection);
        c.armLength = (float) o.optDouble("armLength", c.armLength);
        c.centerGap = (float) o.optDouble("centerGap", c.centerGap);
        c.mainArms = o.optInt("mainArms", c.mainArms);
        c.extraArms = o.optInt("extraArms", c.extraArms);
        c.globalRotate = (float) o.optDouble("globalRotate", c.globalRotate);
        c.lineWidth = (float) o.optDouble("lineWidth", c.lineWidth);
        c.arrowWidth = (float) o.optDouble("arrowWidth", c.arrowWidth);
        c.triangleHeight = (float) o.optDouble("triangleHeight", c.triangleHeight);
        c.outerRadius = (float) o.optDouble("outerRadius", c.outerRadius);
        c.innerRadius = (float) o.optDouble("innerRadius", c.innerRadius);
        c.dashLength = (float) o.optDouble("dashLength", c.dashLength);
        c.dashGap = (float) o.optDouble("dashGap", c.dashGap);
        c.dashLength2 = (float) o.optDouble("dashLength2", c.dashLength2);
        c.gradientInterval = (float) o.optDouble("gradientInterval", c.gradientInterval);
        c.gradientRatio = (float) o.optDouble("gradientRatio", c.gradientRatio);
        c.extraArmAngle = (float) o.optDouble("extraArmAngle", c.extraArmAngle);
        c.ellipseRatio = (float) o.optDouble("ellipseRatio", c.ellipseRatio);
        c.cornerRadius = (float) o.optDouble("cornerRadius", c.cornerRadius);
        c.trapezoidRatio = (float) o.optDouble("trapezoidRatio", c.trapezoidRatio);
        c.ringAngle = (float) o.optDouble("ringAngle", c.ringAngle);
        c.polygonSides = o.optInt("polygonSides", c.polygonSides);
        // A missing gradientStartColor takes the color read at the top of this method, not the
        // PresetConfig default, so an entry without this key starts its gradient at the design's
        // own color.
        c.gradientStartColor = o.optInt("gradientStartColor", c.color);
        c.gradientEndColor = o.optInt("gradientEndColor", c.gradientEndColor);
        c.tickCount = o.optInt("tickCount", c.tickCount);
        c.tickLength = (float) o.optDouble("tickLength", c.tickLength);
        c.tickOffset = (float) o.optDouble("tickOffset", c.tickOffset);
        c.tickAngle = (float) o.optDouble("tickAngle", c.tickAngle);
        c.tacticalTicksEnabled = o.optBoolean("tacticalTicksEnabled", c.tacticalTicksEnabled);
        c.tacticalFollowMode = o.optInt("tacticalFollowMode", c.tacticalFollowMode);
        c.tacticalTickSpacing = (float) o.optDouble("tacticalTickSpacing", c.tacticalTickSpacing);
        c.tacticalTickLength = (float) o.optDouble("tacticalTickLength", c.tacticalTickLength);
        c.tacticalTickStyle = o.optInt("tacticalTickStyle", c.tacticalTickStyle);
        c.tacticalTickLabels = o.optBoolean("tacticalTickLabels", c.tacticalTickLabels);
        c.tacticalTickLabelSize = (float) o.optDouble("tacticalTickLabelSize", c.tacticalTickLabelSize);
        c.tacticalMilDots = o.optBoolean("tacticalMilDots", c.tacticalMilDots);
        c.tacticalMilDotSize = (float) o.optDouble("tacticalMilDotSize", c.tacticalMilDotSize);
        c.dotRadius = (float) o.optDouble("dotRadius", c.dotRadius);
        // A missing name becomes the empty string. The constructor stamps the current time, and
        // the next line keeps that stamp only when no stored time exists.
        DesignHistory history = new DesignHistory(obj.optString("name", ""), c);
        history.lastModifiedTime = obj.optString("lastModifiedTime", history.lastModifiedTime);
        return history;
    }

    /** The entry in a .zxjlimgds text, or null when the text is not one. */
    public static DesignHistory fromJsonString(String text) {
        // trim lets file text with leading or trailing whitespace or newlines parse. Null, text
        // that is not a JSON object, or an object without "config" all give null.
        if (text == null) return null;
        try {
            return fromJson(new JSONObject(text.trim()));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps the stored order. Stored text that does not parse gives an empty list, and array items
     * that are not objects or lack "config" are skipped, so the list can be shorter than the
     * stored array.
     */
    public static ArrayList<DesignHistory> loadAllHistory(Context context) {
        ArrayList<DesignHistory> list = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                DesignHistory history = obj == null ? null : fromJson(obj);
                if (history != null) list.add(history);
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Replaces the whole stored array with list in its order. apply updates the in-memory
     * preferences at once and writes to disk in the background, so a read right after this call
     * already sees the new array.
     */
    public static void saveAllHistory(Context context, ArrayList<DesignHistory> list) {
        JSONArray array = new JSONArray();
        for (DesignHistory history : list) {
            array.put(history.toJson());
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, array.toString()).apply();
    }
}
