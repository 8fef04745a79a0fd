/*
 * Binds the five rainbow colour preferences. Each one shows its stored colour as a hex summary. A
 * tap opens a colour-wheel dialog, and the chosen colour is saved under rgb_colorN in
 * preferences_index. It is then painted into the summary and into the matching Activity_Rgbset
 * card. Slots with no saved colour fall back to DEFAULTS by index.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.cardview.widget.CardView;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

/**
 * Rainbow crosshair settings (Activity_Rgbset, xml/pref_rgb_setting). The `rgb_open` switch is
 * stored in the default preferences, where FloatWindowService reads it; the five colours are ints
 * in preferences_index, where FloatWindowService and Activity_Rgbset read them.
 */
public class RgbSettingFragment extends PreferenceFragmentCompat {
    /**
     * Fallback colour per slot, where index n-1 belongs to key rgb_colorN. The array length sets
     * how many preferences are bound, so the XML needs rgb_color1 to rgb_color5 for findPreference
     * to return non-null.
     */
    private static final int[] DEFAULTS = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW};
    private SharedPreferences prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_rgb_setting, rootKey);
        prefs = requireContext().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        for (int i = 0; i < DEFAULTS.length; i++) {
            // Slot numbers are 1-based: i = 0 gives key rgb_color1 and dialog title 幻彩颜色1. n is a
            // final copy so the lambdas can capture it.
            final int n = i + 1;
            Preference colorPref = findPreference("rgb_color" + n);
            showColor(n, prefs.getInt("rgb_color" + n, DEFAULTS[i]));
            colorPref.setOnPreferenceClickListener(preference -> {
                // Both the live selection listener and the positive button save, so a colour is
                // stored as soon as it is picked on the wheel. The initial colour is reread from
                // preferences on every tap.
                ColorPickerDialogBuilder.with(requireContext())
                        .setTitle("幻彩颜色" + n)
                        .initialColor(prefs.getInt("rgb_color" + n, DEFAULTS[n - 1]))
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> saveColor(n, color))
                        .setPositiveButton("确定", (dialog, color, allColors) -> saveColor(n, color))
                        .build()
                        .show();
                return true;
            });
        }
    }

    private void saveColor(int n, int color) {
        prefs.edit().putInt("rgb_color" + n, color).apply();
        showColor(n, color);
    }

    /** Shows colour n in its summary and in the matching card of Activity_Rgbset. */
    private void showColor(int n, int color) {
        // The mask drops alpha: 0xFF2196F3 & 0xFFFFFF formats as #2196F3.
        findPreference("rgb_color" + n).setSummary(String.format("#%06X", color & 0xFFFFFF));
        CardView[] cards = {Activity_Rgbset.colorCard1, Activity_Rgbset.colorCard2, Activity_Rgbset.colorCard3,
                Activity_Rgbset.colorCard4, Activity_Rgbset.colorCard5};
        // The card fields can be null, and then only the summary changes.
        if (cards[n - 1] != null) {
            cards[n - 1].setCardBackgroundColor(color);
        }
    }
}
