/*
 * Builds the app settings screen from XML and wires the items that need code. Two list items keep
 * their values as ints while ListPreference works with strings. Each is loaded by converting the
 * int to a string and saved by parsing the chosen string back. The card-order item opens a dialog
 * that moves a tapped card to the front and stores the order as comma-separated ids, which
 * getCardOrder parses for other callers.
 */
package app.crosshair;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.norvefen.zxzs.Activity_Theme;
import com.norvefen.zxzs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App settings (Activity_Settings, xml/pref_settings). The home-page switches live in the default
 * preferences, where IndexFragment and LoveStarFragment read them. Two values are ints and are
 * written by hand: `set_mian1_theme_style` (default preferences) and `set_black_mod`
 * (preferences_index, where Zxjl_Mode.applyTheme reads it and Activity_Settings listens).
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Key in the default preferences; its value looks like "1,2,0,3,4".
     */
    private static final String CARD_ORDER = "set_mian2_card_order";
    /**
     * Indexed by card id, so stored ids must stay within 0-4.
     */
    private static final String[] CARD_NAMES = {"日期", "文本准星", "图标准星", "准星设置", "准星模式"};

    /**
     * The order of the five cards of the second page (ids 0-4), or null when none was saved.
     */
    public static List<Integer> getCardOrder(Context context) {
        // The empty default stands for "never saved". "2,0,1" parses to [2, 0, 1], and a
        // non-number entry throws NumberFormatException.
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(CARD_ORDER, "");
        if (saved.isEmpty()) {
            return null;
        }
        List<Integer> order = new ArrayList<>();
        for (String id : saved.split(",")) {
            order.add(Integer.parseInt(id));
        }
        return order;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_settings, rootKey);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences index = requireContext().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);

        ListPreference style = findPreference("set_mian1_theme_style");
        // The stored int, default 1, becomes the string value the list selects.
        style.setValue(String.valueOf(defaults.getInt("set_mian1_theme_style", 1)));
        style.setOnPreferenceChangeListener((preference, value) -> {
            // Writes the parsed int itself; returning true lets the list show the new choice.
            defaults.edit().putInt("set_mian1_theme_style", Integer.parseInt((String) value)).apply();
            return true;
        });

        ListPreference blackMod = findPreference("set_black_mod");
        // Read from preferences_index with default 2, not from the default preferences.
        blackMod.setValue(String.valueOf(index.getInt("set_black_mod", 2)));
        blackMod.setOnPreferenceChangeListener((preference, value) -> {
            index.edit().putInt("set_black_mod", Integer.parseInt((String) value)).apply();
            return true;
        });

        findPreference("set_app_theme").setIntent(new Intent(requireContext(), Activity_Theme.class));

        Preference order = findPreference(CARD_ORDER);
        order.setOnPreferenceClickListener(preference -> {
            showCardOrderDialog();
            return true;
        });
    }

    /** Lists the cards in their current order; a tap moves that card to the front. */
    private void showCardOrderDialog() {
        List<Integer> saved = getCardOrder(requireContext());
        // Both branches yield a mutable ArrayList, which the tap handler needs for remove and add.
        List<Integer> current = saved != null ? saved : new ArrayList<>(Arrays.asList(1, 2, 0, 3, 4));
        String[] names = new String[current.size()];
        for (int i = 0; i < current.size(); i++) {
            names[i] = CARD_NAMES[current.get(i)];
        }
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("点击卡片移到最前")
                .setItems(names, (dialog, which) -> {
                    // remove(int) takes the tapped row's index. Example: [1,2,0,3,4] with row 2
                    // tapped removes card 0, giving [0,1,2,3,4].
                    current.add(0, current.remove(which));
                    StringBuilder text = new StringBuilder();
                    for (Integer id : current) {
                        // Puts a comma only between ids: [0,1,2] becomes "0,1,2".
                        text.append(text.length() == 0 ? "" : ",").append(id);
                    }
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                            .putString(CARD_ORDER, text.toString()).apply();
                    // The items dialog closes on a tap, so it reopens to show the new order.
                    showCardOrderDialog();
                })
                .setNeutralButton("恢复默认", (dialog, which) ->
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().remove(CARD_ORDER).apply())
                .setPositiveButton("完成", null)
                .show();
    }
}
