/*
 * Builds the crosshair settings screen from the pref_allten_setting XML and keeps three things in
 * step: the "preferences_index" SharedPreferences file, each preference's summary and tinted icon,
 * and the live static views of View_Xfc_Crosshair. onCreate looks up the preferences, tints their
 * icons, fills summaries from stored values and then attaches the listeners. Every listener writes
 * through the one shared editor. It pushes the same value to the live views only while
 * CrosshairOverlay reports isCrosshairVisible(1). Colors are picked in a color-picker dialog and
 * numbers in a Material slider dialog that saves on every change, while the three display switches
 * refuse some turn-off combinations and show a message instead.
 */
package app.crosshair;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.util.DeviceUtils;

public class CrosshairSettingsFragment2 extends PreferenceFragmentCompat  {

    /**
     * Opened in onCreate; the single editor in prefsEditor is shared by every listener below, and
     * each one calls put, then apply and commit, on that same editor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    // Preferences
    public static Preference
            colorPref, sizePref, alphaPref, anglePref, modePref, xyPref,
            rulerColorPref, rulerSizePref, rulerTextColorPref;
    /**
     * These static references are filled by initPreferences and set back to null in onDestroy; the
     * switch listeners read the other switches' checked state through them.
     */
    public static SwitchPreference
            rulerSwitch, horizontalSwitch, verticalSwitch;

    // ====================== Lifecycle ======================

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The keys looked up in initPreferences must exist in this XML, because most results are
        // used without a null check.
        addPreferencesFromResource(R.xml.pref_allten_setting);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so super must run first;
        // otherwise findPreference would have no hierarchy to search and the fields would stay
        // null.
        super.onCreate(bundle);
        // MODE_PRIVATE keeps the file to this app; every storage key read or written in this class
        // lives in this one file.
        prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        // The calls below depend on order: initPreferences fills the fields that updateSummaries
        // and bindClickListeners then dereference.
        prefsEditor = prefs.edit();

        // 初始化 Preference 引用
        initPreferences();

        // 初始化数据显示
        updateSummaries();

        // 绑定监听器
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every static reference when the fragment is destroyed, so they no longer point at
        // this fragment's preferences and any later reader sees null.
        colorPref = sizePref = alphaPref = anglePref = modePref = xyPref = null;
        rulerColorPref = rulerSizePref = rulerTextColorPref = null;
        rulerSwitch = horizontalSwitch = verticalSwitch = null;
    }

    // ====================== 初始化 ======================

    private void initPreferences() {
        // These prf_allten_ keys name preferences in the XML; the xfc_all_ keys used with prefs
        // are separate storage keys written by the listeners.
        colorPref        = findPreference("prf_allten_color");
        sizePref         = findPreference("prf_allten_size");
        alphaPref        = findPreference("prf_allten_alpha");
        anglePref        = findPreference("prf_allten_angle");
        modePref         = findPreference("prf_allten_mode");
        xyPref           = findPreference("prf_allten_xy");
        // The casts require these three keys to be switch entries in the XML; any other preference
        // type throws ClassCastException here.
        rulerSwitch      = (SwitchPreference) findPreference("prf_allten_ruler");
        horizontalSwitch = (SwitchPreference) findPreference("prf_allten_hen");
        verticalSwitch   = (SwitchPreference) findPreference("prf_allten_shu");
        rulerColorPref   = findPreference("prf_allten_ruler_color");
        rulerTextColorPref = findPreference("prf_allten_ruler_txt_color");
        rulerSizePref    = findPreference("prf_allten_ruler_size");

        // 设置颜色图标
        tintPreference(colorPref, prefs.getInt("xfc_all_zx_color", Color.GREEN));
        // The three color icons are tinted with the stored colors, using the same defaults as the
        // dialogs (green, red, blue), so each icon matches the color its picker opens with.
        tintPreference(rulerColorPref, prefs.getInt("xfc_all_zx_ruler_color", Color.RED));
        tintPreference(rulerTextColorPref, prefs.getInt("xfc_all_ruler_txt_zx_color", Color.BLUE));
        // All other icons get the theme's colorSecondary instead of a stored value.
        tintPreferences(sizePref, alphaPref, anglePref, modePref, xyPref, rulerSwitch, horizontalSwitch, verticalSwitch, rulerSizePref);
        // Only the widget layout changes; the switch keys and their stored checked state stay as
        // they are.
        applySwitchStyle(rulerSwitch);
        applySwitchStyle(horizontalSwitch);
        applySwitchStyle(verticalSwitch);
    }

    private void applySwitchStyle(SwitchPreference preference) {
        // A missing switch is skipped here, unlike in the tint helpers.
        if (preference == null) return;
        preference.setWidgetLayoutResource(R.layout.preference_widget_material_switch);
    }

    /**
     * Resolves attr against the activity theme with resolveRefs true, so a reference is followed
     * to its final value; if the theme lacks the attribute the result is black. data holds a color
     * only when the attribute resolves to a color.
     */
    private int resolveThemeColor(android.content.Context context, int attr) {
        android.util.TypedValue typedValue = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.data;
        }
        return android.graphics.Color.BLACK;
    }

    // ====================== UI 更新 ======================

    private void tintPreference(Preference preference, int color) {
        // getIcon() is used directly, so each preference passed here needs an icon in the XML.
        // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape.
        preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void tintPreferences(Preference... preferences) {
        for (Preference p : preferences) {
            // The theme color is resolved again for every preference; each call gives the same
            // value.
            int primaryColor = resolveThemeColor(requireActivity(), com.google.android.material.R.attr.colorSecondary);
            p.getIcon().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void updateSummaries() {
        // Alpha is stored as a float fraction and shown as a truncated percent: 1.0 gives 100%,
        // 0.456 gives 45%.
        int alphaPercent = (int) (prefs.getFloat("xfc_all_zx_alpha", 1.0f) * 100);
        int size = prefs.getInt("xfc_all_zx_size", 1);
        int angle = prefs.getInt("xfc_all_zx_angle", 0);
        // Any stored mode other than 1, including the default 0, shows 模式1.
        modePref.setSummary(prefs.getInt("xfc_all_zx_mode", 0) == 1 ? "模式2" : "模式1");
        int rulerSize = prefs.getInt("xfc_all_zx_ruler_size", 1);

        // These summaries come from int values, so size 3 shows "3"; the slider listeners later
        // write String.valueOf(float), which shows "3.0".
        rulerSizePref.setSummary(String.valueOf(rulerSize));
        sizePref.setSummary(String.valueOf(size));
        alphaPref.setSummary(alphaPercent + "%");
        anglePref.setSummary(angle + "°");
    }

    // ====================== 事件绑定 ======================

    private void bindClickListeners() {
        // 刻度颜色
        rulerColorPref.setOnPreferenceClickListener(preference -> {
            // The picker opens on the stored ruler color, or red when none is stored.
            int initialColor = prefs.getInt("xfc_all_zx_ruler_color", Color.RED);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("刻度颜色")
                    .initialColor(initialColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> {
                        // The selection listener runs while the user picks, before confirming, so
                        // the live rulers, the stored value and the icon follow each pick. Both
                        // rulers always get the same color.
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.firstRuler.setScaleColor(selectedColor);
                            View_Xfc_Crosshair.secondRuler.setScaleColor(selectedColor);
                        }
                        prefsEditor.putInt("xfc_all_zx_ruler_color", selectedColor);
                        // apply queues the write in the background, and commit then writes
                        // synchronously on the calling thread; both act on the shared editor.
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(preference, selectedColor);

                    })
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> {
                        // The positive button repeats the selection steps with the final color, so
                        // confirming after a pick writes the same value again.
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.firstRuler.setScaleColor(selectedColor);
                            View_Xfc_Crosshair.secondRuler.setScaleColor(selectedColor);
                        }
                        prefsEditor.putInt("xfc_all_zx_ruler_color", selectedColor);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(preference, selectedColor);

                    })
                    .setNegativeButton("恢复默认", (dialog, selectedColor) -> {
                        // Reset uses Color.RED, the same default read above and in
                        // initPreferences, then shows a toast.
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.firstRuler.setScaleColor(Color.RED);
                            View_Xfc_Crosshair.secondRuler.setScaleColor(Color.RED);
                        }
                        prefsEditor.putInt("xfc_all_zx_ruler_color", Color.RED);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(preference, Color.RED);

                        Toast.makeText(requireActivity(), "已恢复默认颜色", Toast.LENGTH_SHORT).show();
                    })
                    .build()
                    .show();
            // Returning true marks the click as handled.
            return true;
        });

        // 刻度文字颜色
        rulerTextColorPref.setOnPreferenceClickListener(preference -> {
            // Mirrors the ruler-color listener, but sets the rulers' text color and defaults to
            // blue.
            int initialColor = prefs.getInt("xfc_all_ruler_txt_zx_color", Color.BLUE);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("刻度文字颜色")
                    .initialColor(initialColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> {
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.firstRuler.setTextColor(selectedColor);
                            View_Xfc_Crosshair.secondRuler.setTextColor(selectedColor);
                        }
                        prefsEditor.putInt("xfc_all_ruler_txt_zx_color", selectedColor);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(preference, selectedColor);

                    })
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> {
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.firstRuler.setTextColor(selectedColor);
                            View_Xfc_Crosshair.secondRuler.setTextColor(selectedColor);
                        }
                        prefsEditor.putInt("xfc_all_ruler_txt_zx_color", selectedColor);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(preference, selectedColor);
                    })
                    .setNegativeButton("恢复默认", (dialog, selectedColor) -> {
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.firstRuler.setTextColor(Color.BLUE);
                            View_Xfc_Crosshair.secondRuler.setTextColor(Color.BLUE);
                        }
                        prefsEditor.putInt("xfc_all_ruler_txt_zx_color", Color.BLUE);
                        prefsEditor.apply();
                        prefsEditor.commit();

                        tintPreference(preference, Color.BLUE);
                        Toast.makeText(requireActivity(), "已恢复默认颜色", Toast.LENGTH_SHORT).show();
                    })
                    .build()
                    .show();
            return true;
        });

        // 刻度粗细
        rulerSizePref.setOnPreferenceClickListener(preference -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("刻度粗细");
            // Inflated with no parent, so the layout's root parameters are ignored; the dialog
            // provides the container.
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            builder.setView(view);
            Slider slider = view.findViewById(R.id.u_dsb);
            int savedSize = prefs.getInt("xfc_all_zx_ruler_size", 1);

            //设置最大范围
            slider.setValueTo(10f);
            // Both bounds are set before setValue, which must fall between them; values stored by
            // this slider are whole numbers from 1 to 10, so they fit.
            slider.setValueFrom(1f);
            slider.setValue(savedSize);

            //监听
            slider.addOnChangeListener((Slider.OnChangeListener) (sli, value, fromUser) -> {
                // Runs on every change, whether from the user or not. The value updates the live
                // rulers, the summary and storage, and (int) drops any fraction, so 4.6 would be
                // stored as 4 while the summary shows "4.6".
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    View_Xfc_Crosshair.firstRuler.setScaleWidth(value);
                    View_Xfc_Crosshair.secondRuler.setScaleWidth(value);
                }
                //更新Pref的Summary
                preference.setSummary(String.valueOf(value));
                //储存到Prefs
                prefsEditor.putInt("xfc_all_zx_ruler_size", (int) value);
                prefsEditor.apply();
                prefsEditor.commit();
            });

            // Values are already saved on every slider change, so the button only closes the
            // dialog.
            builder.setPositiveButton("确定", (dialog, which) -> {

            });

            builder.show();
            return true;
        });

        // 竖线、横线、刻度显示开关
        verticalSwitch.setOnPreferenceChangeListener((preference, boo) -> {
            // boo is the switch's requested Boolean; matching its text against "false" selects the
            // turn-off case. Returning false keeps the switch unchanged and writes nothing.
            if (boo.toString().equals("false")) {
                // Turning the vertical line off is refused while the horizontal switch is already
                // off.
                if (horizontalSwitch.isChecked() == false) {
                    Zxjl_Mode.showMessageDialog(requireActivity(), "检测到已关闭横线，再关闭竖线会导致十字无任何显示");
                    return false;
                } else {
                    prefsEditor.putBoolean("xfc_all_zx_shuview_if", false);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                        // INVISIBLE hides the line but keeps its layout space, unlike GONE, which
                        // the ruler layouts use.
                        View_Xfc_Crosshair.verticalLine.setVisibility(View.INVISIBLE);
                        return true;
                    }
                }
            } else {
                // Turning on is never refused; the value is stored, and the line is shown only
                // while the crosshair is visible.
                prefsEditor.putBoolean("xfc_all_zx_shuview_if", true);
                prefsEditor.apply();
                prefsEditor.commit();
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    View_Xfc_Crosshair.verticalLine.setVisibility(View.VISIBLE);
                }
            }
            return true;
        });

        horizontalSwitch.setOnPreferenceChangeListener((preference, boo) -> {
            // Mirrors the vertical switch: turning the horizontal line off is refused while the
            // vertical switch is off.
            if (boo.toString().equals("false")) {
                if (verticalSwitch.isChecked() == false) {
                    Zxjl_Mode.showMessageDialog(requireActivity(), "检测到已关闭竖线，再关闭横线会导致十字无任何显示");
                    return false;
                } else {
                    prefsEditor.putBoolean("xfc_all_zx_henview_if", false);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                        View_Xfc_Crosshair.horizontalLine.setVisibility(View.INVISIBLE);
                        // When the horizontal line is hidden and the ruler switch is off, both
                        // ruler layouts are also set to GONE; with the ruler switch on they stay
                        // as they are.
                        if (rulerSwitch.isChecked() == false) {
                            View_Xfc_Crosshair.firstRulerLayout.setVisibility(View.GONE);
                            View_Xfc_Crosshair.secondRulerLayout.setVisibility(View.GONE);
                            return true;
                        }
                    }
                }
            } else {
                prefsEditor.putBoolean("xfc_all_zx_henview_if", true);
                prefsEditor.apply();
                prefsEditor.commit();
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    View_Xfc_Crosshair.horizontalLine.setVisibility(View.VISIBLE);

                    // The ruler layouts are shown again only when the ruler switch is on.
                    if (rulerSwitch.isChecked() == true) {
                        View_Xfc_Crosshair.firstRulerLayout.setVisibility(View.VISIBLE);
                        View_Xfc_Crosshair.secondRulerLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
            return true;
        });

        rulerSwitch.setOnPreferenceChangeListener((preference, boo) -> {
            if (boo.toString().equals("false")) {
                boolean hen = horizontalSwitch.isChecked();
                boolean shu = verticalSwitch.isChecked();
                // Turning the rulers off needs at least one line on: horizontal off with vertical
                // on passes, but both off shows the message and returns false.
                if ((hen == true) || (shu == true)) {
                    prefsEditor.putBoolean("xfc_all_zx_rulerView_if", false);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                        View_Xfc_Crosshair.firstRulerLayout.setVisibility(View.GONE);
                        View_Xfc_Crosshair.secondRulerLayout.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    Zxjl_Mode.showMessageDialog(requireActivity(), "检测到已关闭十字基础线，再关闭刻度会导致无任何显示");
                    return false;
                }

            } else {
                prefsEditor.putBoolean("xfc_all_zx_rulerView_if", true);
                prefsEditor.apply();
                prefsEditor.commit();
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    View_Xfc_Crosshair.firstRulerLayout.setVisibility(View.VISIBLE);
                    View_Xfc_Crosshair.secondRulerLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
            // Reached when the rulers are turned off while the crosshair is not visible; the
            // stored value was still written.
            return true;
        });



        // 模式
        modePref.setOnPreferenceClickListener(preference -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            int checkedMode;
            // The stored index preselects the matching item, with 0 for modes[0] and 1 for
            // modes[1].
            checkedMode = prefs.getInt("xfc_all_zx_mode", 0);

            builder.setTitle("模式");
            String[] modes = {"模式1", "模式2"};

            builder.setSingleChoiceItems(modes, checkedMode, (dialog, mo_n) -> {
                // The toast shows only while the full-screen cross is visible; the summary and the
                // chosen index are updated in every case. The toast says the new mode takes effect
                // only after the full-screen crosshair is reopened.
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    if (mo_n == 0) {
                        modePref.setSummary("模式1");
                        Toast.makeText(requireActivity(), "重新开启全屏十字准星生效", Toast.LENGTH_LONG).show();
                    } else if (mo_n == 1) {
                        modePref.setSummary("模式2");
                        Toast.makeText(requireActivity(), "重新开启全屏十字准星生效", Toast.LENGTH_LONG).show();
                    }

                }
                // The chosen index is stored whether or not the crosshair is visible; no live view
                // changes here.
                prefsEditor.putInt("xfc_all_zx_mode", mo_n);
                prefsEditor.apply();
                prefsEditor.commit();
                // Sets the summary in every case, including when the visibility check above
                // skipped it.
                modePref.setSummary(modes[mo_n]);
                // Picking an item closes the dialog at once, so one tap makes the choice.
                dialog.dismiss();
            });
            builder.create().show();
            return true;
        });



        // 1颜色
        colorPref.setOnPreferenceClickListener(preference -> {
            // The picker opens on the stored crosshair color, or green when none is stored.
            int selectedColor = prefs.getInt("xfc_all_zx_color", Color.GREEN);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("设置准星颜色")
                    .initialColor(selectedColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor1 -> {
                        // Both lines get the same background color; the rulers are not recolored
                        // by this preference.
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.verticalLine.setBackgroundColor(selectedColor1);
                            View_Xfc_Crosshair.horizontalLine.setBackgroundColor(selectedColor1);
                        }
                        //刷新Prefer Icon
                        prefsEditor.putInt("xfc_all_zx_color", selectedColor1);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        // Tints through the static colorPref field, which is the preference this
                        // listener is attached to.
                        tintPreference(colorPref, selectedColor1);

                    })
                    .setPositiveButton("确定", (dialog, output, allColors) -> {
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.verticalLine.setBackgroundColor(output);
                            View_Xfc_Crosshair.horizontalLine.setBackgroundColor(output);
                        }
                        //Pref的Summary信息无需更新
                        //刷新Prefer Icon
                        prefsEditor.putInt("xfc_all_zx_color", output);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(colorPref, output);

                    })
                    .setNegativeButton("恢复默认", (dialog, allcolor) -> {
                        if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                            View_Xfc_Crosshair.verticalLine.setBackgroundColor(Color.GREEN);
                            View_Xfc_Crosshair.horizontalLine.setBackgroundColor(Color.GREEN);
                        }
                        //Pref的Summary信息无需更新
                        //刷新Prefer Icon
                        prefsEditor.putInt("xfc_all_zx_color", Color.GREEN);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        tintPreference(colorPref, Color.GREEN);

                        Toast.makeText(requireActivity(), "已恢复默认颜色", Toast.LENGTH_SHORT).show();
                    })
                    .build()
                    .show();
            return true;
        });

        // 2粗细
        sizePref.setOnPreferenceClickListener(preference -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("准星粗细");
            // Uses the same slider layout as the ruler-size dialog, but with the range set to 1
            // through 100.
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            builder.setView(view);
            Slider slider = view.findViewById(R.id.u_dsb);
            int savedSize = prefs.getInt("xfc_all_zx_size", 1);

            //设置准星最大范围
            slider.setValueTo(100f);
            // The upper bound is set before the lower one, and both before setValue; stored sizes
            // come from this slider, so they fall within 1 to 100.
            slider.setValueFrom(1f);
            slider.setValue(savedSize);

            //监听
            slider.addOnChangeListener((Slider.OnChangeListener) (sli, value, fromUser) -> {
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    // The value is passed to setSize as the second argument for the vertical line
                    // and as the third for the horizontal line, with -1 in the other slot.
                    DeviceUtils.setSize(View_Xfc_Crosshair.verticalLine,(int)value,-1);
                    DeviceUtils.setSize(View_Xfc_Crosshair.horizontalLine,-1,(int)value);
                }
                //更新Pref的Summary
                sizePref.setSummary(String.valueOf(value));
                //储存到Prefs
                prefsEditor.putInt("xfc_all_zx_size", (int) value);
                // Stored as an int, so a fraction is dropped, while the summary above shows the
                // float, such as "7.0".
                prefsEditor.apply();
                prefsEditor.commit();
            });

            builder.setPositiveButton("确定", (dialog, which) -> {

            });

            builder.show();
            return true;
        });

        // 3透明度
        alphaPref.setOnPreferenceClickListener(preference -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("准星透明度");
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            builder.setView(view);
            Slider slider = view.findViewById(R.id.u_dsb);
            float savedAlpha = prefs.getFloat("xfc_all_zx_alpha", 1.0f);
            // Only the upper bound is set, so the lower bound comes from the inflated layout. The
            // stored fraction is shown as a percent: 0.4 becomes 40.
            slider.setValueTo(100f);
            slider.setValue((int) (savedAlpha * 100f));

            slider.addOnChangeListener((Slider.OnChangeListener) (s, value, fromUser) -> {
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    // The alpha goes on rootLayout rather than on single lines; a slider value of
                    // 40 gives alpha 0.4.
                    View_Xfc_Crosshair.rootLayout.setAlpha(value / 100f);
                }
                //更新Pref的Summary信息
                preference.setSummary(value + "%");
                //储存设置
                prefsEditor.putFloat("xfc_all_zx_alpha", value / 100f);
                // Stored as a fraction, to match the reads above and in updateSummaries, while the
                // summary shows the float with a percent sign, such as "40.0%".
                prefsEditor.apply();
                prefsEditor.commit();
            });

            builder.setPositiveButton("确定", (dialog, which) -> {

            });
            builder.show();
            return true;
        });

        // 4角度
        anglePref.setOnPreferenceClickListener(preference -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("准星角度");
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            builder.setView(view);
            Slider slider = view.findViewById(R.id.u_dsb);

            // The slider opens on the stored angle, 0 by default, with an upper bound of 360.
            int savedAngle = prefs.getInt("xfc_all_zx_angle", 0);
            slider.setValueTo(360f);
            slider.setValue(savedAngle);

            slider.addOnChangeListener((Slider.OnChangeListener) (s, value, fromUser) -> {
                if (CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)) {
                    // setRotation takes degrees, so the slider value is used as it is; 90 turns
                    // rotateLayout a quarter turn.
                    View_Xfc_Crosshair.rotateLayout.setRotation(value);
                }
                //更新Pref的Summary信息
                anglePref.setSummary(value + "°");
                //储存设置
                prefsEditor.putInt("xfc_all_zx_angle", (int) value);
                // Stored as an int, so any fraction is dropped; the summary shows the float with a
                // degree sign.
                prefsEditor.apply();
                prefsEditor.commit();
            });
            // Like the other slider dialogs, the button only closes the dialog, because each
            // change is already saved.
            builder.setPositiveButton("确定", (dialog, which) -> {

            });

            builder.show();
            return true;
        });


    }
}
