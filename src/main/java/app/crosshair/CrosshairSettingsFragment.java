/*
 * Edits the circle crosshair's look from a preference screen. onCreate binds each item by key to a
 * value in preferences_index through one of the bind helpers. Each helper shows the current value
 * as a summary or an icon tint and opens a color picker, slider or single-choice dialog on click.
 * Every change is written through the shared editor with apply, then applyToCircle restyles the
 * circle at once if it is visible. The switches are the exception: they persist their own values.
 */
package app.crosshair;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

/**
 * Circle crosshair settings (pref_oozx_setting). Each item stores the preferences_index key that
 * the circle view reads; the three switches store their own keys in the default preferences, where
 * the circle view reads them. While the circle is shown it is restyled after every change.
 * Position and size are edited on Activity_Oozx_locset (the location item's intent).
 */
public class CrosshairSettingsFragment extends PreferenceFragmentCompat {
    /**
     * preferences_index, read for summaries, icon tints and dialog starting values.
     */
    private SharedPreferences prefs;
    /**
     * One editor is reused for every write; each put is followed by apply.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_oozx_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the XML items exist only after this line;
        // every findPreference below depends on it.
        super.onCreate(savedInstanceState);
        prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        bindColor("prf_ooozx_circle_color", "大环颜色", "ooo_circle_color", 0xFF00FF00);
        bindAlpha("prf_ooozx_circle_alpha", "大环透明度", "ooo_circle_alpha");
        // The dash and gap lengths go through bindFloat and are stored with putFloat; the int keys
        // in this screen use putInt.
        bindFloat("prf_ooozx_dash_length", "大环虚线长度", "ooo_dash_length", 20, 0, 200);
        bindFloat("prf_ooozx_gap_length", "大环虚线间距", "ooo_gap_length", 10, 0, 200);

        bindColor("prf_ooozx_scale_color", "刻度颜色", "ooo_scale_color", 0xFF0000FF);
        bindAlpha("prf_ooozx_scale_alpha", "刻度透明度", "ooo_scale_alpha");
        bindInt("prf_ooozx_scale_thickness", "刻度粗细", "ooo_scale_thickness", 3, 1, 50);
        bindInt("prf_ooozx_scale_length", "刻度长度", "ooo_scale_length", 15, 0, 200);
        bindInt("prf_ooozx_scale_spacing", "刻度间距", "ooo_scale_spacing", 20, 1, 200);
        // The stored value is the label index, 0 to 3 here.
        bindChoice("prf_ooozx_scale_style", "刻度样式", "ooo_scale_style", new String[]{"普通", "波浪", "标尺", "渐变"});
        bindChoice("prf_ooozx_scale_start_mode", "刻度起始", "ooo_scale_start_mode", new String[]{"自动间距", "手动起始"});
        bindInt("prf_ooozx_scale_start_offset", "刻度起始偏移", "ooo_scale_start_offset", 20, 0, 360);

        bindColor("prf_ooozx_small_circle_color", "小环颜色", "ooo_small_circle_color", 0xFFFF0000);
        bindAlpha("prf_ooozx_small_circle_alpha", "小环透明度", "ooo_small_circle_alpha");
        bindInt("prf_ooozx_small_circle_thickness", "小环粗细", "ooo_small_circle_thickness", 3, 1, 50);
        bindFloat("prf_ooozx_small_dash_length", "小环虚线长度", "ooo_small_dash_length", 15, 0, 200);
        bindFloat("prf_ooozx_small_gap_length", "小环虚线间距", "ooo_small_gap_length", 5, 0, 200);
        bindInt("prf_ooozx_minor_size_hen", "小环宽度", "ooozx_minor_size_hen", 650, 0, 2000);
        bindInt("prf_ooozx_minor_size_shu", "小环高度", "ooozx_minor_size_shu", 650, 0, 2000);
        // Stores 0 or 1 for the two labels.
        bindChoice("prf_ooozx_or_minor", "位置页高度滑块调整", "ooozx_or_minor", new String[]{"大环", "小环"});

        // No write happens here; each SwitchPreference persists its own key, and only the restyle
        // is attached.
        bindSwitch("prefer_ooozx_minor_switch");
        bindSwitch("prefer_ooo_show_cross");
        bindSwitch("prefer_ooo_show_small_circle");
        // The location item is only tinted; no listener is attached here.
        tintWithSecondaryColor(findPreference("prf_ooozx_loc"));
    }

    /** Restyles the live circle from the stored values, only while it is shown. */
    private void applyToCircle() {
        // Changes made while the circle is hidden are only stored; isCrosshairVisible(2) gates the
        // restyle.
        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(2)) {
            View_Xfc_Crosshair.set_circle_main(requireActivity());
        }
    }

    private void bindSwitch(String key) {
        SwitchPreference preference = findPreference(key);
        preference.setWidgetLayoutResource(R.layout.preference_widget_material_switch);
        tintWithSecondaryColor(preference);
        // The switch stores its value after this listener returns, so the restyle is posted.
        preference.setOnPreferenceChangeListener((p, newValue) -> {
            // Returning true accepts the change; returning false would keep the old value, and the
            // posted restyle would then read that old value.
            new Handler(Looper.getMainLooper()).post(this::applyToCircle);
            return true;
        });
    }

    private void bindColor(String key, String title, String prefKey, int defaultColor) {
        Preference preference = findPreference(key);
        // Tints the row icon with the stored color, or the default, so the row previews it.
        preference.getIcon().setColorFilter(prefs.getInt(prefKey, defaultColor), PorterDuff.Mode.SRC_ATOP);
        preference.setOnPreferenceClickListener(p -> {
            // Three paths save: tapping a color saves at once, the positive button saves the final
            // color, and the negative button writes the default back; dismissing otherwise keeps
            // the last color tapped.
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle(title)
                    .initialColor(prefs.getInt(prefKey, defaultColor))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(color -> saveColor(p, prefKey, color))
                    .setPositiveButton("确定", (dialog, color, allColors) -> saveColor(p, prefKey, color))
                    .setNegativeButton("恢复默认", (dialog, which) -> saveColor(p, prefKey, defaultColor))
                    .build()
                    .show();
            return true;
        });
    }

    /**
     * Shared by all three color paths: it persists the color, retints the row icon and restyles
     * the circle.
     */
    private void saveColor(Preference preference, String prefKey, int color) {
        prefsEditor.putInt(prefKey, color);
        prefsEditor.apply();
        preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        applyToCircle();
    }

    /** Alpha is stored as 0-255 and edited in percent. */
    private void bindAlpha(String key, String title, String prefKey) {
        Preference preference = findPreference(key);
        tintWithSecondaryColor(preference);
        // Example: stored 255 gives 255 / 2.55 = 100, shown as "100%"; stored 128 gives 50.2,
        // shown as "50%".
        preference.setSummary(Math.round(prefs.getInt(prefKey, 255) / 2.55f) + "%");
        preference.setOnPreferenceClickListener(p -> {
            Slider slider = showSliderDialog(title, 0, 100, Math.round(prefs.getInt(prefKey, 255) / 2.55f));
            slider.addOnChangeListener((s, value, fromUser) -> {
                // Converts percent back to 0-255: 50 gives 127.5, which rounds to 128; 100 gives
                // 255.
                prefsEditor.putInt(prefKey, Math.round(value * 2.55f));
                prefsEditor.apply();
                p.setSummary((int) value + "%");
                applyToCircle();
            });
            return true;
        });
    }

    private void bindInt(String key, String title, String prefKey, int defaultValue, int from, int to) {
        Preference preference = findPreference(key);
        tintWithSecondaryColor(preference);
        preference.setSummary(String.valueOf(prefs.getInt(prefKey, defaultValue)));
        preference.setOnPreferenceClickListener(p -> {
            Slider slider = showSliderDialog(title, from, to, prefs.getInt(prefKey, defaultValue));
            // The listener fires on every slider move, so dragging writes and restyles live; the
            // dialog's button only closes it.
            slider.addOnChangeListener((s, value, fromUser) -> {
                prefsEditor.putInt(prefKey, (int) value);
                prefsEditor.apply();
                p.setSummary(String.valueOf((int) value));
                applyToCircle();
            });
            return true;
        });
    }

    /** The circle view reads these keys with getFloat. */
    private void bindFloat(String key, String title, String prefKey, float defaultValue, int from, int to) {
        Preference preference = findPreference(key);
        tintWithSecondaryColor(preference);
        // The summary shows the stored float truncated to a whole number.
        preference.setSummary(String.valueOf((int) prefs.getFloat(prefKey, defaultValue)));
        preference.setOnPreferenceClickListener(p -> {
            Slider slider = showSliderDialog(title, from, to, prefs.getFloat(prefKey, defaultValue));
            slider.addOnChangeListener((s, value, fromUser) -> {
                // The value is truncated before being stored as a float, so these keys only hold
                // whole numbers from the slider.
                prefsEditor.putFloat(prefKey, (int) value);
                prefsEditor.apply();
                p.setSummary(String.valueOf((int) value));
                applyToCircle();
            });
            return true;
        });
    }

    /** The chosen row index is stored as the int value. */
    private void bindChoice(String key, String title, String prefKey, String[] labels) {
        Preference preference = findPreference(key);
        tintWithSecondaryColor(preference);
        // Clamps the stored index into the label range: 5 with four labels shows index 3, and a
        // negative value shows index 0.
        preference.setSummary(labels[Math.max(0, Math.min(labels.length - 1, prefs.getInt(prefKey, 0)))]);
        preference.setOnPreferenceClickListener(p -> {
            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(title)
                    .setSingleChoiceItems(labels, prefs.getInt(prefKey, 0), (dialog, which) -> {
                        prefsEditor.putInt(prefKey, which);
                        prefsEditor.apply();
                        p.setSummary(labels[which]);
                        applyToCircle();
                        dialog.dismiss();
                    })
                    .show();
            return true;
        });
    }

    /** Opens a slider dialog; the stored value is clamped into the slider's range. */
    private Slider showSliderDialog(String title, int from, int to, float value) {
        // Inflated with no parent because the dialog hosts the view.
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
        Slider slider = view.findViewById(R.id.u_dsb);
        slider.setValueFrom(from);
        slider.setValueTo(to);
        // The Material Slider rejects a value outside from-to, so the value is truncated and
        // clamped first. Stored 250 in 0-200 starts at 200, and 12.7 starts at 12. Only the
        // slider's start moves; the stored value changes when the slider does.
        slider.setValue(Math.max(from, Math.min(to, (int) value)));
        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton("确定", null)
                .show();
        return slider;
    }

    private void tintWithSecondaryColor(Preference preference) {
        // Items missing from the XML, or without an icon, are skipped.
        if (preference == null || preference.getIcon() == null) return;
        TypedValue typedValue = new TypedValue();
        // Falls back to opaque black when the theme does not resolve colorSecondary.
        int color = requireActivity().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary, typedValue, true)
                ? typedValue.data : 0xFF000000;
        preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
