package com.norvefen.zxzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.h_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import callback.StringCallback;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Battery;
import com.norvefen.zxzs.view.View_Xfc_Clock;
import com.norvefen.zxzs.view.View_Xfc_Cpuwd;
import com.norvefen.zxzs.view.View_Xfc_Cut;
import com.norvefen.zxzs.view.View_Xfc_Fps;
import com.norvefen.zxzs.view.View_Xfc_Inter;
import com.norvefen.zxzs.view.View_Xfc_Locset;
import com.norvefen.zxzs.view.View_Xfc_Merge_Float;
import com.norvefen.zxzs.view.View_Xfc_Open;
import com.norvefen.zxzs.widget.ColorPickerDialogBuilder;

import crypto.StringCipher;

import d.b_2;

import app.crosshair.DeviceIdUtil;

import dialog.AlertDialogBuilder;

import http.HttpClient;

import model.HttpResponse;

import app.util.BitmapLoader;
import app.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherSettingsFragment extends h_2 {

    // region 字段声明
    public static SwitchPreference locsetSwitch, netSwitch, netIconSwitch, netMobileSwitch, netBgSwitch;
    public static SwitchPreference clockSwitch, clockIconSwitch, clockMobileSwitch, clockBgSwitch;
    public static SwitchPreference batterySwitch, batteryIconSwitch, batteryMobileSwitch, batteryBgSwitch, batteryWdSwitch, batteryWdIconSwitch, batteryWdOntouchSwitch, batteryWdBgSwitch;
    public static SwitchPreference xfcCutSwitch, xfcCutMobileSwitch, xfcCutOpenSwitch, xfcCutOpenMobileSwitch;
    public static SwitchPreference fpsSwitch, fpsIconSwitch, fpsOntouchSwitch, fpsBgSwitch;
    public static SwitchPreference mergeFloatSwitch, mergeBgSwitch, mergeMobileSwitch;

    public static Preference netModePref, netSizePref, netColorPref, netAlphaPref;
    public static Preference clockTypePref, clockSizePref, clockColorPref, clockAlphaPref;
    public static Preference batterySizePref, batteryStylePref, batteryColorPref, batteryAlphaPref;
    public static Preference batteryWdSizePref, batteryWdColorPref, batteryWdAlphaPref;
    public static Preference xfcCutModePref, xfcCutSizePref, xfcCutColorPref, xfcCutAlphaPref, xfcCutPathPref;
    public static Preference xfcCutOpenSizePref, xfcCutOpenColorPref, xfcCutOpenAlphaPref, xfcCutOpenPathPref;
    public static Preference fpsSizePref, fpsColorPref, fpsAlphaPref;
    public static Preference mergeDisplayItemsPref, mergeSortItemsPref, mergeLayoutStylePref;
    public static Preference mergeSizePref, mergeAlphaPref, mergeColorPref;

    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsEditor;
    private static SharedPreferences indexPrefs;
    private static SharedPreferences.Editor indexEditor;

    public static CoordinatorLayout rootLayout;
    private b_2<Intent> iconPickerLauncher;
    private b_2<Intent> overlayIconPickerLauncher;
    // endregion

    // region 公共接口
    /**
     * 加载偏好设置 XML
     */
    @Override
    public void c2(Bundle savedInstanceState, String rootKey) {
        U1(R.xml.pref_ohter_setting);
    }

    @Override
    public void y0(Bundle bundle) {
        super.y0(bundle);
        settingsPrefs = r().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        indexPrefs = r().getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        indexEditor = indexPrefs.edit();
        bindPreferences();
        bindPreferenceListeners();
        refreshAllSettings();
        checkVipStatus();
        initIndexPrefs();
        syncEnabledStates();
    }
    // endregion

    // region 信息展示模块
    private void bindPreferences() {
        // 布局根
        rootLayout = r().findViewById(R.id.activity_ohter_main);
        // 网速模块
        netSwitch = e("prf_net_switch");
        netIconSwitch = e("prf_net_icon_switch");
        netMobileSwitch = e("prf_net_mobile");
        netModePref = e("prf_net_mode");
        netSizePref = e("prf_net_size");
        netColorPref = e("prf_net_color");
        netAlphaPref = e("prf_net_alpha");
        netBgSwitch = e("prf_net_bg_switch");
        // 时钟模块
        clockSwitch = e("prf_clock_switch");
        clockIconSwitch = e("prf_clock_icon_switch");
        clockMobileSwitch = e("prf_clock_mobile");
        clockTypePref = e("prf_clock_type");
        clockSizePref = e("prf_clock_size");
        clockColorPref = e("prf_clock_color");
        clockAlphaPref = e("prf_clock_alpha");
        clockBgSwitch = e("prf_clock_bg_switch");
        // 电池温度模块
        batteryWdSwitch = e("prf_battery_wd_switch");
        batteryWdIconSwitch = e("prf_battery_wd_icon_switch");
        batteryWdOntouchSwitch = e("prf_battery_wd_ontonch");
        batteryWdSizePref = e("prf_battery_wd_size");
        batteryWdColorPref = e("prf_battery_wd_color");
        batteryWdAlphaPref = e("prf_battery_wd_alpha");
        batteryWdBgSwitch = e("prf_battery_wd_bg_switch");
        // 电量模块
        batterySwitch = e("prf_battery_switch");
        batteryIconSwitch = e("prf_battery_icon_switch");
        batteryStylePref = e("prf_battery_style");
        batterySizePref = e("prf_battery_size");
        batteryColorPref = e("prf_battery_color");
        batteryAlphaPref = e("prf_battery_alpha");
        batteryBgSwitch = e("prf_battery_bg_switch");
        batteryMobileSwitch = e("prf_battery_mobile");
        // 悬浮剪模块
        xfcCutSwitch = e("pref_xfccut_switch");
        xfcCutMobileSwitch = e("pref_xfcut_mobile");
        xfcCutModePref = e("pref_xfcut_modes");
        xfcCutColorPref = e("pref_xfcut_color");
        xfcCutSizePref = e("pref_xfcut_size");
        xfcCutAlphaPref = e("pref_xfcut_alpha");
        xfcCutPathPref = e("pref_xfcut_path");
        // 悬浮开-模块
        xfcCutOpenSwitch = e("pref_xfccut_open");
        xfcCutOpenMobileSwitch = e("pref_xfcut_open_mobile");
        xfcCutOpenColorPref = e("pref_xfcut_open_color");
        xfcCutOpenSizePref = e("pref_xfcut_open_size");
        xfcCutOpenAlphaPref = e("pref_xfcut_open_alpha");
        xfcCutOpenPathPref = e("pref_xfcut_open_path");
        // 屏幕帧率模块
        fpsSwitch = e("prf_fps_switch");
        fpsIconSwitch = e("prf_fps_icon_switch");
        fpsOntouchSwitch = e("prf_fps_ontonch");
        fpsColorPref = e("prf_fps_color");
        fpsSizePref = e("prf_fps_size");
        fpsAlphaPref = e("prf_fps_alpha");
        fpsBgSwitch = e("prf_fps_bg_switch");
        // 应用定位模块
        locsetSwitch = e("prf_locset_switch");
        // 状态栏合并模块
        mergeFloatSwitch = e("prf_merge_float_switch");
        mergeDisplayItemsPref = e("prf_merge_display_items");
        mergeSortItemsPref = e("prf_merge_sort_items");
        mergeLayoutStylePref = e("prf_merge_layout_style");
        mergeColorPref = e("prf_merge_color");
        mergeSizePref = e("prf_merge_size");
        mergeAlphaPref = e("prf_merge_alpha");
        mergeBgSwitch = e("prf_merge_bg_switch");
        mergeMobileSwitch = e("prf_merge_mobile");
        // 统一设置所有 SwitchPreference 的 widget layout
        setWidgetLayout(netSwitch);
        setWidgetLayout(netIconSwitch);
        setWidgetLayout(netMobileSwitch);
        setWidgetLayout(netBgSwitch);
        setWidgetLayout(clockSwitch);
        setWidgetLayout(clockIconSwitch);
        setWidgetLayout(clockMobileSwitch);
        setWidgetLayout(clockBgSwitch);
        setWidgetLayout(batteryWdSwitch);
        setWidgetLayout(batteryWdIconSwitch);
        setWidgetLayout(batteryWdOntouchSwitch);
        setWidgetLayout(batteryWdBgSwitch);
        setWidgetLayout(batterySwitch);
        setWidgetLayout(batteryIconSwitch);
        setWidgetLayout(batteryMobileSwitch);
        setWidgetLayout(batteryBgSwitch);
        setWidgetLayout(xfcCutSwitch);
        setWidgetLayout(xfcCutMobileSwitch);
        setWidgetLayout(xfcCutOpenSwitch);
        setWidgetLayout(xfcCutOpenMobileSwitch);
        setWidgetLayout(fpsSwitch);
        setWidgetLayout(fpsIconSwitch);
        setWidgetLayout(fpsOntouchSwitch);
        setWidgetLayout(fpsBgSwitch);
        setWidgetLayout(locsetSwitch);
        setWidgetLayout(mergeFloatSwitch);
        setWidgetLayout(mergeMobileSwitch);
        setWidgetLayout(mergeBgSwitch);
        collectPreferences();
    }

    /**
     * 将 SwitchPreference 的 widget layout 设为 MaterialSwitch 样式
     */
    private void setWidgetLayout(SwitchPreference pref) {
        if (pref == null) return;
        pref.B0(R.layout.preference_widget_material_switch);
    }

    /**
     * 用主题的 colorSecondary 为各偏好项图标着色，统一颜色项按已保存颜色着色
     */
    private void collectPreferences() {
        Preference[] prefs = {
                locsetSwitch, netSwitch, netIconSwitch, netMobileSwitch, netModePref, netSizePref, netAlphaPref, netBgSwitch,
                clockSwitch, clockIconSwitch, clockMobileSwitch, clockTypePref, clockSizePref, clockAlphaPref, clockBgSwitch,
                batteryWdSwitch, batteryWdIconSwitch, batteryWdOntouchSwitch, batteryWdSizePref, batteryWdAlphaPref, batteryWdBgSwitch,
                batterySwitch, batteryIconSwitch, batteryStylePref, batteryColorPref, batteryAlphaPref, batteryBgSwitch, batteryMobileSwitch,
                xfcCutSwitch, xfcCutMobileSwitch, xfcCutModePref, xfcCutSizePref, xfcCutAlphaPref, xfcCutPathPref,
                xfcCutOpenSwitch, xfcCutOpenMobileSwitch, xfcCutOpenSizePref, xfcCutOpenAlphaPref, xfcCutOpenPathPref,
                fpsSwitch, fpsIconSwitch, fpsSizePref, fpsAlphaPref, fpsOntouchSwitch, fpsBgSwitch,
                mergeFloatSwitch, mergeDisplayItemsPref, mergeSortItemsPref, mergeLayoutStylePref, mergeColorPref, mergeSizePref, mergeAlphaPref, mergeBgSwitch, mergeMobileSwitch
        };
        for (Preference p : prefs) {
            tintIconSecondary(p);
        }
        tintPreferenceIcon(mergeColorPref, settingsPrefs.getInt("merge_color", -1));
    }

    private void tintPreferenceIcon(Preference preference, int color) {
        preference.q().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void tintIconSecondary(Preference preference) {
        if (preference != null && preference.q() != null) {
            int color = resolveThemeColor(r(), com.google.android.material.R.attr.colorSecondary);
            preference.q().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 读取主题属性颜色，解析失败时返回黑色
     */
    private int resolveThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.data;
        }
        return 0xFF000000;
    }

    // ==================== 绑定监听器 ====================
    private void bindPreferenceListeners() {
        iconPickerLauncher = y1(
                new e.c_2(),
                (ActivityResult result) -> {
                    if (result.b() != Activity.RESULT_OK || result.a() == null) return;
                    Uri uri = result.a().getData();
                    if (uri == null) return;
                    String path = BitmapLoader.getPath(r(), uri);
                    Bitmap bitmap = loadBitmap(uri);
                    if (bitmap == null) return;
                    AlertDialogBuilder b = new AlertDialogBuilder(r());
                    b.setTitle("图标");
                    View v = LayoutInflater.from(r()).inflate(R.layout.utw_img, null);
                    b.setView(v);
                    ((ImageView) v.findViewById(R.id.u_img)).setImageBitmap(bitmap);
                    b.setPositiveButton("确定", (d, w) -> {
                        applyXfcCutImage(path, bitmap);
                        applyXfcCutImgColor(0x00FF00);
                    });
                    b.show();
                }
        );
        overlayIconPickerLauncher = y1(
                new e.c_2(),
                (ActivityResult result) -> {
                    if (result.b() != Activity.RESULT_OK || result.a() == null) return;
                    Uri uri = result.a().getData();
                    if (uri == null) return;
                    String path = BitmapLoader.getPath(r(), uri);
                    Bitmap bitmap = loadBitmap(uri);
                    if (bitmap == null) return;
                    AlertDialogBuilder b = new AlertDialogBuilder(r());
                    b.setTitle("图标");
                    View v = LayoutInflater.from(r()).inflate(R.layout.utw_img, null);
                    b.setView(v);
                    ((ImageView) v.findViewById(R.id.u_img)).setImageBitmap(bitmap);
                    b.setPositiveButton("确定", (d, w) -> {
                        applyXfcCutOpenImage(path, bitmap);
                        applyXfcCutOpenColor(0x00FF00);
                    });
                    b.show();
                }
        );
        // ==================== 应用定位（locsetSwitch）====================
        locsetSwitch.setOnPreferenceChangeListener((pref, val) -> {
            FragmentActivity ctx = r();
            if (locsetSwitch.H0()) {
                View_Xfc_Locset.remove(r());
                locsetSwitch.I0(false);
                return false;
            }
            locsetSwitch.I0(true);
            // 若基础准星已开启，立即显示定位浮窗
            if (FloatWindowService.crosshairShown == 1) {
                FloatWindowService.showLocset(ctx);
            }
            // 返回 false，开关状态由上面代码设置
            return false;
        });
        // ==================== 网速模块 ====================
        netSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            if (netSwitch.H0()) {
                View_Xfc_Inter.remove(r());
                netSwitch.I0(false);
                syncEnabledStates();
                return false;
            } else {
                if (!NetworkUtils.isInternetAvailable(r())) return false;
                String user_name = settingsPrefs.getString("user_name", "v");
                String user_pass = settingsPrefs.getString("user_pass", "v");
                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showVipDialog(r());
                    netSwitch.I0(false);
                    syncEnabledStates();
                    return false;
                }
                if (NetworkUtils.isVpnConnected(r())) {
                    return false;
                }
                HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new StarlightPrimaryAuthCallback(this));
                return false;
            }
        });
        netBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("net_bg_switch", enabled).apply();
            MaterialCardView bgCard = View_Xfc_Inter.card;
            if (FloatWindowService.netShown == 1 && bgCard != null) {
                if (enabled) {
                    bgCard.setCardBackgroundColor(0x80808080);
                    bgCard.setStrokeWidth((int) (1.0f * bgCard.getContext().getResources().getDisplayMetrics().density));
                } else {
                    bgCard.setCardBackgroundColor(0x808080);
                    bgCard.setStrokeWidth(0);
                }
            }
            return true;
        });
        netModePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder builder = new AlertDialogBuilder(r());
            builder.setTitle("监控模式");
            String[] modes = {"仅下载", "上传与下载"};
            int current = settingsPrefs.getInt("net_txt_mode", 1);
            builder.setSingleChoiceItems(modes, current, (dialog, which) -> {
                if (which == 0) {
                    if (FloatWindowService.netShown == 1) {
                        View_Xfc_Inter.uploadText.setVisibility(View.GONE);
                        ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
                        if (uploadIcon != null) uploadIcon.setVisibility(View.GONE);
                    }
                    netModePref.w0("仅下载");
                } else if (which == 1) {
                    if (FloatWindowService.netShown == 1) {
                        View_Xfc_Inter.uploadText.setVisibility(View.VISIBLE);
                        // 只有图标开关开启时才显示上传图标，否则保持隐藏
                        boolean netIconEnabled = settingsPrefs.getBoolean("prf_net_icon_switch", true);
                        ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
                        if (uploadIcon != null) uploadIcon.setVisibility(netIconEnabled ? View.VISIBLE : View.GONE);
                    }
                    netModePref.w0("上传与下载");
                }
                settingsEditor.putInt("net_txt_mode", which).apply();
                settingsEditor.commit();
                dialog.dismiss();
            });
            builder.create().show();
            return true;
        });
        netSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("网速大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(settingsPrefs.getInt("net_txt_size", 15));
            s.addOnChangeListener((sl, val, fromUser) -> applyNetSize((int) val));
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyNetSize(15);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        netColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("net_txt_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("网速颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(this::applyNetColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyNetColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyNetColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        netAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("网速透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            // seekbar 0-100 ; 存储值 0.0-1.0
            s.setValue(Math.round(settingsPrefs.getFloat("net_txt_alpha", 1.0f) * 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                netAlphaPref.w0(val + "%");
                settingsEditor.putFloat("net_txt_alpha", val / 100f).apply();
                settingsEditor.commit();
                if (FloatWindowService.netShown == 1) FloatWindowService.netView.setAlpha(val / 100f);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        netIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_net_icon_switch", enabled).apply();
            if (FloatWindowService.netShown == 1) {
                // 上传图标：模式为"仅下载"时隐藏，其他情况按开关显示
                ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
                if (uploadIcon != null) {
                    if (settingsPrefs.getInt("net_txt_mode", 1) == 0) {
                        View_Xfc_Inter.uploadIcon.setVisibility(View.GONE);
                    } else {
                        View_Xfc_Inter.uploadIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    }
                }
                ImageView downloadIcon = View_Xfc_Inter.downloadIcon;
                if (downloadIcon != null) downloadIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            return true;
        });
        // ==================== 时钟模块 ====================
        clockSwitch.setOnPreferenceChangeListener(new Preference.c_2() {
            @Override
            public boolean a(Preference pref, Object val) {
                if (clockSwitch.H0()) {
                    clockSwitch.I0(false);
                    syncEnabledStates();
                    View_Xfc_Clock.remove(r());
                } else {
                    if (!NetworkUtils.isInternetAvailable(r())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(r());
                        clockSwitch.I0(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(r())) {
                            return false;
                        }
                        HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(HttpResponse<String> response) {
                                        super.onError(response);
                                        clockSwitch.I0(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(HttpResponse<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(r()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    clockSwitch.I0(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.crosshairShown == 1) {
                                                        FloatWindowService.showClock(r());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(r());
                                                    clockSwitch.I0(false);
                                                    syncEnabledStates();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                return false;
            }
        });
        clockBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("clock_bg_switch", enabled).apply();
            MaterialCardView card = View_Xfc_Clock.card;
            if (FloatWindowService.clockShown == 1 && card != null) {
                if (enabled) {
                    card.setCardBackgroundColor(0x80808080);
                    card.setStrokeWidth((int) (1.0f * card.getContext().getResources().getDisplayMetrics().density));
                } else {
                    card.setCardBackgroundColor(0x808080);
                    card.setStrokeWidth(0);
                }
            }
            return true;
        });
        clockTypePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("时钟模式");
            b.setSingleChoiceItems(new String[]{"数字时钟", "模拟时钟"}, settingsPrefs.getInt("xfc_clock_type", 0), (dialog, which) -> {
                applyClockType(which);
                dialog.dismiss();
            });
            b.create().show();
            return true;
        });
        clockSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("时钟大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(settingsPrefs.getInt("xfc_clock_size", 15));
            s.addOnChangeListener((sl, val, fromUser) -> applyClockSize((int) val));
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyClockSize(15);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        clockColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF4285F4;
            int currentColor = settingsPrefs.getInt("xfc_clock_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("时钟颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(this::applyClockColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyClockColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyClockColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        clockAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("时钟透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(Math.round(settingsPrefs.getFloat("xfc_clock_alpha", 1.0f) * 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                clockAlphaPref.w0(val + "%");
                settingsEditor.putFloat("xfc_clock_alpha", val / 100f).apply();
                settingsEditor.commit();
                if (FloatWindowService.clockShown == 1) FloatWindowService.clockView.setAlpha(val / 100f);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        clockIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_clock_icon_switch", enabled).apply();
            ImageView icon = View_Xfc_Clock.icon;
            if (FloatWindowService.clockShown == 1 && icon != null) {
                icon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            return true;
        });
        // ==================== 电池温度模块 ====================
        batteryWdSwitch.setOnPreferenceChangeListener(new Preference.c_2() {
            @Override
            public boolean a(Preference pref, Object val) {
                if (batteryWdSwitch.H0()) {
                    batteryWdSwitch.I0(false);
                    syncEnabledStates();
                    View_Xfc_Cpuwd.remove(r());
                } else {
                    if (!NetworkUtils.isInternetAvailable(r())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(r());
                        batteryWdSwitch.I0(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(r())) {
                            return false;
                        }
                        HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(HttpResponse<String> response) {
                                        super.onError(response);
                                        batteryWdSwitch.I0(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(HttpResponse<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(r()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    batteryWdSwitch.I0(true);
                                                    if (FloatWindowService.crosshairShown == 1) {
                                                        FloatWindowService.showCpuwd(r());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                    syncEnabledStates();
                                                } else {
                                                    Zxjl_Mode.showVipDialog(r());
                                                    batteryWdSwitch.I0(false);
                                                    syncEnabledStates();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                return false;
            }
        });
        batteryWdBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("battery_wd_bg_switch", enabled).apply();
            MaterialCardView card = View_Xfc_Cpuwd.card;
            if (FloatWindowService.cpuwdShown == 1 && card != null) {
                if (enabled) {
                    card.setCardBackgroundColor(0x80808080);
                    card.setStrokeWidth((int) (1.0f * card.getContext().getResources().getDisplayMetrics().density));
                } else {
                    card.setCardBackgroundColor(0x808080);
                    card.setStrokeWidth(0);
                }
            }
            return true;
        });
        batteryWdSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("电池温度大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(150);
            s.setValue(settingsPrefs.getInt("xfc_battery_wd_size", 15));
            s.addOnChangeListener((sl, val, fromUser) -> {
                pref.w0(String.valueOf((int) val));
                View_Xfc_Cpuwd.set_battery_wd_size((int) val);
            });
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", new ResetSizeClickListener(this, pref));
            b.show();
            return true;
        });
        batteryWdColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_battery_wd_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("电池温度颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(c -> {
                        tintPreferenceIcon(pref, c);
                        View_Xfc_Cpuwd.set_battery_wd_color(c);
                    })
                    .setPositiveButton("确定", (dialog, ws, allColors) -> {
                        tintPreferenceIcon(pref, ws);
                        View_Xfc_Cpuwd.set_battery_wd_color(ws);
                    })
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        tintPreferenceIcon(pref, defaultColor);
                        View_Xfc_Cpuwd.set_battery_wd_color(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        batteryWdAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("电池温度透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(settingsPrefs.getInt("xfc_battery_wd_alpha", 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                pref.w0((int) val + "%");
                View_Xfc_Cpuwd.set_battery_wd_alpha((int) val);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        batteryWdIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_battery_wd_icon_switch", enabled).apply();
            ImageView icon = View_Xfc_Cpuwd.icon;
            if (FloatWindowService.cpuwdShown == 1 && icon != null) {
                icon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            return true;
        });
        // ==================== 电量模块 ====================
        batterySwitch.setOnPreferenceChangeListener(new Preference.c_2() {
            @Override
            public boolean a(Preference pref, Object val) {
                if (batterySwitch.H0()) {
                    View_Xfc_Battery.remove(r());
                    batterySwitch.I0(false);
                    syncEnabledStates();
                } else {
                    if (!NetworkUtils.isInternetAvailable(r())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(r());
                        batterySwitch.I0(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(r())) {
                            return false;
                        }
                        HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(HttpResponse<String> response) {
                                        super.onError(response);
                                        batterySwitch.I0(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(HttpResponse<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(r()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    batterySwitch.I0(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.crosshairShown == 1) {
                                                        FloatWindowService.showBattery(r());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(r());
                                                    batterySwitch.I0(false);
                                                    syncEnabledStates();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                return false;
            }
        });
        batteryStylePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder builder = new AlertDialogBuilder(r());
            builder.setTitle("电量样式");
            String[] styles = {"电量条", "数字电量"};
            builder.setSingleChoiceItems(styles, settingsPrefs.getInt("xfc_battery_style", 0), (dialog, which) -> {
                settingsEditor.putInt("xfc_battery_style", which).apply();
                batteryStylePref.w0(styles[which]);
                // 清除保存的位置
                settingsEditor.remove("xfc_battery_loc").apply();
                // 数字模式下启用 mobile 开关和大小项，电量条模式下禁用并关闭 mobile 开关
                if (which == 1) {
                    batteryMobileSwitch.p0(true);
                    batterySizePref.p0(true);
                } else {
                    batteryMobileSwitch.p0(false);
                    batteryMobileSwitch.I0(false);
                    batterySizePref.p0(false);
                }
                if (FloatWindowService.batteryShown == 1) {
                    // 重建电池模块以应用新布局
                    View_Xfc_Battery.remove(r());
                    FloatWindowService.showBattery(r());
                }
                dialog.dismiss();
            });
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return true;
        });
        batterySizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("电量大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(settingsPrefs.getInt("xfc_battery_size", 15));
            s.addOnChangeListener((sl, val, fromUser) -> applyBatterySize((int) val));
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyBatterySize(15);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        batteryBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("battery_bg_switch", enabled).apply();
            MaterialCardView card = View_Xfc_Battery.card;
            if (FloatWindowService.batteryShown == 1 && card != null) {
                if (enabled) {
                    card.setCardBackgroundColor(0x80808080);
                    card.setStrokeWidth((int) (1.0f * card.getContext().getResources().getDisplayMetrics().density));
                } else {
                    card.setCardBackgroundColor(0x808080);
                    card.setStrokeWidth(0);
                }
            }
            return true;
        });
        batteryMobileSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_battery_mobile", enabled).apply();
            if (FloatWindowService.batteryShown == 1) {
                // 重建电池模块
                View_Xfc_Battery.remove(r());
                FloatWindowService.showBattery(r());
            }
            return true;
        });
        batteryColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_battery_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("电量条颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(this::applyBatteryColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyBatteryColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyBatteryColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        batteryAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("电量条透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(Math.round(settingsPrefs.getFloat("xfc_battery_alpha", 1.0f) * 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                batteryAlphaPref.w0(val + "%");
                settingsEditor.putFloat("xfc_battery_alpha", val / 100f).apply();
                settingsEditor.commit();
                if (FloatWindowService.batteryShown == 1) View_Xfc_Battery.batteryBar.setAlpha(val / 100f);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        batteryIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_battery_icon_switch", enabled).apply();
            ImageView icon = View_Xfc_Battery.icon;
            if (FloatWindowService.batteryShown == 1 && icon != null) {
                icon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            return true;
        });
        // ==================== 屏幕帧率模块 ====================
        fpsSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            if (fpsSwitch.H0()) {
                View_Xfc_Fps.remove(r());
                fpsSwitch.I0(false);
                syncEnabledStates();
            } else {
                if (NetworkUtils.isInternetAvailable(r())) {
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(r());
                    } else {
                        if (NetworkUtils.isVpnConnected(r())) {
                            return false;
                        }
                        HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StarlightSecondaryAuthCallback(this));
                    }
                }
            }
            return false;
        });
        fpsBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("fps_bg_switch", enabled).apply();
            MaterialCardView bgCard = View_Xfc_Fps.card;
            if (FloatWindowService.fpsShown == 1 && bgCard != null) {
                if (enabled) {
                    bgCard.setCardBackgroundColor(0x80808080);
                    bgCard.setStrokeWidth((int) (1.0f * bgCard.getContext().getResources().getDisplayMetrics().density));
                } else {
                    bgCard.setCardBackgroundColor(0x808080);
                    bgCard.setStrokeWidth(0);
                }
            }
            return true;
        });
        fpsSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            s.setValue(settingsPrefs.getInt("xfc_fps_size", 15));
            s.addOnChangeListener((sl, val, fromUser) -> applyFpsSize((int) val));
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyFpsSize(15);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        fpsColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_fps_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("设置颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(this::applyFpsColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyFpsColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyFpsColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        fpsAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("帧率透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValue(settingsPrefs.getInt("xfc_fps_alpha", 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                settingsEditor.putInt("xfc_fps_alpha", (int) val);
                settingsEditor.apply();
                settingsEditor.commit();
                fpsAlphaPref.w0(val + "％");
                if (FloatWindowService.fpsShown == 1) View_Xfc_Fps.fpsText.setAlpha(val / 100);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        fpsIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_fps_icon_switch", enabled).apply();
            ImageView icon = View_Xfc_Fps.icon;
            if (FloatWindowService.fpsShown == 1 && icon != null) {
                icon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            return true;
        });
        // ==================== 悬浮剪模块 ====================
        xfcCutSwitch.setOnPreferenceChangeListener(new Preference.c_2() {
            @Override
            public boolean a(Preference pref, Object val) {
                if (xfcCutSwitch.H0()) {
                    if (FloatWindowService.cutShown == 1) {
                        FloatWindowService.windowManager.removeView(FloatWindowService.cutView);
                        FloatWindowService.cutShown = 0;
                    }
                    xfcCutSwitch.I0(false);
                    syncEnabledStates();
                } else {
                    if (!NetworkUtils.isInternetAvailable(r())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(r());
                        xfcCutSwitch.I0(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(r())) {
                            return false;
                        }
                        HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(HttpResponse<String> response) {
                                        super.onError(response);
                                        xfcCutSwitch.I0(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(HttpResponse<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(r()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    xfcCutSwitch.I0(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.crosshairShown == 1) {
                                                        FloatWindowService.showCut(r());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(r());
                                                    xfcCutSwitch.I0(false);
                                                    syncEnabledStates();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                return false;
            }
        });
        xfcCutModePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("快速切换模式");
            String[] modes = {"简洁切换模式", "详尽切换模式"};
            b.setSingleChoiceItems(modes, settingsPrefs.getInt("xfc_cut_mode", 0), (dialog, which) -> {
                if (which == 0) {
                    xfcCutModePref.w0("简洁切换模式");
                }
                if (which == 1) {
                    xfcCutModePref.w0("详尽切换模式");
                }
                if (which == 2) {
                    xfcCutModePref.w0("快速开关模式");
                }
                settingsEditor.putInt("xfc_cut_mode", which).apply();
                settingsEditor.commit();
                dialog.dismiss();
            });
            b.create().show();
            return true;
        });
        xfcCutColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_cut_mod_img_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("设置颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(true)
                    .density(12)
                    .setOnColorSelectedListener(c -> applyXfcCutImgColor(c))
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyXfcCutImgColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyXfcCutImgColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        xfcCutSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("图标大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(1000);
            s.setValue(settingsPrefs.getInt("xfc_cut_mod_img_size", 100));
            s.addOnChangeListener((sl, val, fromUser) -> applyXfcCutImgSize((int) val));
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyXfcCutImgSize(100);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        xfcCutAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("图标透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // 存储值 0-255，滑块 0-100
            s.setValue((int) (settingsPrefs.getInt("xfc_cut_mod_img_alpha", 255) / 2.55));
            s.addOnChangeListener((sl, val, fromUser) -> {
                settingsEditor.putInt("xfc_cut_mod_img_alpha", (int) (val * 2.55));
                settingsEditor.apply();
                settingsEditor.commit();
                xfcCutAlphaPref.w0(val + "％");
                if (FloatWindowService.cutShown == 1) {
                    View_Xfc_Cut.image.setImageAlpha((int) (val * 2.55));
                }
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        xfcCutPathPref.setOnPreferenceClickListener(pref -> {
            String[] items = {"选择图标", "恢复默认"};
            new AlertDialogBuilder(r()).setTitle("设置图标").setItems(items, (dialog, which) -> {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    iconPickerLauncher.a(intent);
                } else if (which == 1) {
                    applyXfcCutImage("main", BitmapLoader.drawableToBitmap(y.h_2.e(U(), R.drawable.ic_polymer_black_24dp, r().getTheme())));
                    applyXfcCutImgColor(0xFF00FF00);
                    Toast.makeText(r(), "已恢复默认", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }).show();
            return true;
        });
        // ==================== 悬浮开模块 ====================
        xfcCutOpenSwitch.setOnPreferenceChangeListener(new Preference.c_2() {
            @Override
            public boolean a(Preference pref, Object val) {
                if (xfcCutOpenSwitch.H0()) {
                    View_Xfc_Open.remove(r());
                    xfcCutOpenSwitch.I0(false);
                    syncEnabledStates();
                } else {
                    if (!NetworkUtils.isInternetAvailable(r())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(r());
                        xfcCutOpenSwitch.I0(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(r())) {
                            return false;
                        }
                        HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(HttpResponse<String> response) {
                                        super.onError(response);
                                        xfcCutOpenSwitch.I0(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(HttpResponse<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(r()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    xfcCutOpenSwitch.I0(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.crosshairShown == 1) {
                                                        FloatWindowService.showOpen(r());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(r());
                                                    xfcCutOpenSwitch.I0(false);
                                                    syncEnabledStates();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                return false;
            }
        });
        xfcCutOpenColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_cut_open_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("设置颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(true)
                    .density(12)
                    .setOnColorSelectedListener(this::applyXfcCutOpenColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyXfcCutOpenColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyXfcCutOpenColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        xfcCutOpenAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValue(settingsPrefs.getInt("xfc_cut_open_alpha", 100));
            s.addOnChangeListener((sl, val, fromUser) -> applyXfcCutOpenAlpha((int) val));
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        xfcCutOpenSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("图标大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(1000);
            s.setValue(settingsPrefs.getInt("xfc_cut_open_size", 100));
            s.addOnChangeListener((sl, val, fromUser) -> applyXfcCutOpenSize((int) val));
            b.setPositiveButton("确定", null);
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyXfcCutOpenSize(100);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        xfcCutOpenPathPref.setOnPreferenceClickListener(pref -> {
            String[] opts = {"选择图标", "恢复默认"};
            new AlertDialogBuilder(r()).setTitle("设置图标").setItems(opts, (dialog, which) -> {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    overlayIconPickerLauncher.a(intent);
                } else if (which == 1) {
                    applyXfcCutOpenImage("main", BitmapLoader.drawableToBitmap(y.h_2.e(U(), R.drawable.ic_baseline_av_timer_24, r().getTheme())));
                    applyXfcCutOpenColor(0xFF00FF00);
                }
                dialog.dismiss();
            }).show();
            return true;
        });

        // ==================== 状态栏合并模块 ====================
        mergeFloatSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enable = (Boolean) newVal;
            if (enable) {
                if (!NetworkUtils.isInternetAvailable(r())) return false;
                String user_name = settingsPrefs.getString("user_name", "v");
                String user_pass = settingsPrefs.getString("user_pass", "v");
                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showVipDialog(r());
                    mergeFloatSwitch.I0(false);
                    updateEnabledStates(false);
                    return false;
                }
                if (NetworkUtils.isVpnConnected(r())) {
                    return false;
                }
                HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new FloatFeaturesVipCallback(this));
                return false;
            } else {
                settingsEditor.putBoolean("prf_merge_float_switch", false).apply();
                updateEnabledStates(false);
                FloatWindowService.removeMerge(r());
                // 关闭合并浮窗后，若对应功能仍开启，立即恢复独立浮窗
                if (netSwitch.H0()) FloatWindowService.showNet(r());
                if (clockSwitch.H0()) FloatWindowService.showClock(r());
                if (fpsSwitch.H0()) FloatWindowService.showFps(r());
                if (batteryWdSwitch.H0()) FloatWindowService.showCpuwd(r());
                if (batterySwitch.H0()) FloatWindowService.showBattery(r());
                return true;
            }
        });
        mergeDisplayItemsPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("选择显示项目");
            String[] items = {"网速(仅下载)", "时钟", "帧率", "电池温度", "电量(数字)"};
            boolean[] checked = {
                    settingsPrefs.getBoolean("merge_show_net", true),
                    settingsPrefs.getBoolean("merge_show_clock", true),
                    settingsPrefs.getBoolean("merge_show_fps", true),
                    settingsPrefs.getBoolean("merge_show_cpuwd", true),
                    settingsPrefs.getBoolean("merge_show_battery", true)
            };
            b.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> {
                switch (which) {
                    case 0: settingsEditor.putBoolean("merge_show_net", isChecked); break;
                    case 1: settingsEditor.putBoolean("merge_show_clock", isChecked); break;
                    case 2: settingsEditor.putBoolean("merge_show_fps", isChecked); break;
                    case 3: settingsEditor.putBoolean("merge_show_cpuwd", isChecked); break;
                    case 4: settingsEditor.putBoolean("merge_show_battery", isChecked); break;
                }
            });
            b.setPositiveButton("确定", (dialog, which) -> {
                settingsEditor.apply();
                if (FloatWindowService.mergeShown == 1) {
                    FloatWindowService.removeMerge(r());
                    FloatWindowService.showMerge(r());
                }
            });
            b.setNegativeButton("取消", null);
            b.show();
            return true;
        });
        mergeSortItemsPref.setOnPreferenceClickListener(pref -> {
            showMergeSortDialog();
            return true;
        });
        // 排列样式
        mergeLayoutStylePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder builder = new AlertDialogBuilder(r());
            builder.setTitle("排列样式");
            String[] styles = {"竖向排列", "横向排列"};
            int current = settingsPrefs.getInt("merge_layout_style", 1);
            builder.setSingleChoiceItems(styles, current, (dialog, which) -> {
                settingsEditor.putInt("merge_layout_style", which).apply();
                mergeLayoutStylePref.w0(styles[which]);
                if (FloatWindowService.mergeShown == 1) {
                    FloatWindowService.removeMerge(r());
                    FloatWindowService.showMerge(r());
                }
                dialog.dismiss();
            });
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return true;
        });
        // 统一颜色
        mergeColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFFFFFFFF;
            int current = settingsPrefs.getInt("merge_color", defaultColor);
            ColorPickerDialogBuilder.with(r())
                    .setTitle("统一颜色")
                    .initialColor(current)
                    .wheelType(ColorPickerView.c_2.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(this::applyMergeColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyMergeColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        applyMergeColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        // 统一大小
        mergeSizePref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("统一大小");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueFrom(8.0f);
            s.setValueTo(15.0f);
            s.setValue(settingsPrefs.getFloat("merge_size", 14.0f));
            s.addOnChangeListener((sl, val, fromUser) -> {
                if (FloatWindowService.mergeShown == 1) View_Xfc_Merge_Float.setTextSize(val);
            });
            b.setView(v);
            b.setPositiveButton("确定", (d, w) -> {
                settingsEditor.putFloat("merge_size", s.getValue());
                settingsEditor.apply();
            });
            b.setNeutralButton("恢复默认", (d, w) -> {
                settingsEditor.putFloat("merge_size", 14.0f).apply();
                if (FloatWindowService.mergeShown == 1) View_Xfc_Merge_Float.setTextSize(14.0f);
                mergeSizePref.w0("14");
            });
            b.setNegativeButton("取消", null);
            b.show();
            return true;
        });
        // 统一透明度
        mergeAlphaPref.setOnPreferenceClickListener(pref -> {
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("统一透明度");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_dsb, null);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueFrom(0.1f);
            s.setValueTo(1.0f);
            s.setStepSize(0.1f);
            s.setValue(settingsPrefs.getFloat("merge_alpha", 1.0f));
            s.addOnChangeListener((sl, val, fromUser) -> {
                if (FloatWindowService.mergeShown == 1) {
                    FloatWindowService.mergeView.setAlpha(val);
                }
                mergeAlphaPref.w0(String.valueOf((int) (val * 100)) + "%");
            });
            b.setView(v);
            b.setPositiveButton("确定", (d, w) -> {
                settingsEditor.putFloat("merge_alpha", s.getValue());
                settingsEditor.apply();
                mergeAlphaPref.w0(String.valueOf((int) (s.getValue() * 100)) + "%");
            });
            b.setNeutralButton("恢复默认", (d, w) -> {
                settingsEditor.putFloat("merge_alpha", 1.0f).apply();
                if (FloatWindowService.mergeShown == 1) FloatWindowService.mergeView.setAlpha(1.0f);
                mergeAlphaPref.w0("100%");
            });
            b.setNegativeButton("取消", null);
            b.show();
            return true;
        });
        // 浮窗背景
        mergeBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("merge_bg_switch", enabled).apply();
            if (FloatWindowService.mergeShown == 1) {
                View_Xfc_Merge_Float.setBackground(enabled);
            }
            return true;
        });
        mergeMobileSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_merge_mobile", enabled).apply();
            return true;
        });
    }

    // ==================== 刷新方法 ====================
    private void refreshAllSettings() {
        refreshNetSettings();
        refreshClockSettings();
        refreshBatterySettings();
        refreshBatteryWdSettings();
        refreshXfcCutSettings();
        refreshXfcOpenSettings();
        refreshFpsSettings();
        refreshMergeSettings();
    }

    private void refreshNetSettings() {
        if (settingsPrefs.getInt("net_txt_mode", 1) == 0) {
            if (FloatWindowService.netShown == 1) {
                View_Xfc_Inter.uploadText.setVisibility(View.GONE);
            }
            netModePref.w0("仅下载");
        }
        if (settingsPrefs.getInt("net_txt_mode", 1) == 1) {
            if (FloatWindowService.netShown == 1) {
                View_Xfc_Inter.uploadText.setVisibility(View.VISIBLE);
            }
            netModePref.w0("上传与下载");
        }
        netSizePref.w0(String.valueOf(settingsPrefs.getInt("net_txt_size", 15)));
        tintPreferenceIcon(netColorPref, settingsPrefs.getInt("net_txt_color", 0xFF00FF00));
        float alpha = settingsPrefs.getFloat("net_txt_alpha", 1.0f) * 100;
        netAlphaPref.w0((int) alpha + "%");
    }

    private void refreshClockSettings() {
        clockSizePref.w0(String.valueOf(settingsPrefs.getInt("xfc_clock_size", 15)));
        tintPreferenceIcon(clockColorPref, settingsPrefs.getInt("xfc_clock_color", 0xFF4285F4));
        float alpha = settingsPrefs.getFloat("xfc_clock_alpha", 1.0f) * 100;
        clockAlphaPref.w0(alpha + "%");
        int type = settingsPrefs.getInt("xfc_clock_type", 0);
        if (type == 0) {
            clockTypePref.w0("数字时钟");
        } else if (type == 1) {
            clockTypePref.w0("模拟时钟");
        }
    }

    private void refreshBatterySettings() {
        tintPreferenceIcon(batteryColorPref, settingsPrefs.getInt("xfc_battery_color", 0xFF00FF00));
        float alpha = settingsPrefs.getFloat("xfc_battery_alpha", 1.0f) * 100;
        batteryAlphaPref.w0(alpha + "%");
        if (settingsPrefs.getInt("xfc_battery_style", 0) == 0) {
            batteryStylePref.w0("电量条");
            batterySizePref.p0(false);
        } else {
            batteryStylePref.w0("数字电量");
            batterySizePref.p0(true);
        }
        int savedSize = settingsPrefs.getInt("xfc_battery_size", 15);
        batterySizePref.w0(String.valueOf(savedSize));
    }

    private void refreshBatteryWdSettings() {
        batteryWdAlphaPref.w0(settingsPrefs.getInt("xfc_battery_wd_alpha", 100) + "%");
        batteryWdSizePref.w0(String.valueOf(settingsPrefs.getInt("xfc_battery_wd_size", 15)));
        tintPreferenceIcon(batteryWdColorPref, settingsPrefs.getInt("xfc_battery_wd_color", 0xFF00FF00));
    }

    private void refreshXfcCutSettings() {
        xfcCutSizePref.w0(String.valueOf(settingsPrefs.getInt("xfc_cut_mod_img_size", 100)));
        xfcCutAlphaPref.w0((int) (settingsPrefs.getInt("xfc_cut_mod_img_alpha", 255) / 2.55) + "%");
        String path = settingsPrefs.getString("xfc_cut_mod_img_path", "main");
        if (path.equals("main")) path = "默认";
        xfcCutPathPref.w0(path);
        int cutMode = settingsPrefs.getInt("xfc_cut_mode", 0);
        if (cutMode == 0) xfcCutModePref.w0("简洁切换模式");
        if (cutMode == 1) xfcCutModePref.w0("详尽切换模式");
        if (cutMode == 2) xfcCutModePref.w0("快速开关模式");
        tintPreferenceIcon(xfcCutColorPref, settingsPrefs.getInt("xfc_cut_mod_img_color", 0xFF00FF00));
    }

    private void refreshXfcOpenSettings() {
        xfcCutOpenSizePref.w0(String.valueOf(settingsPrefs.getInt("xfc_cut_open_size", 100)));
        xfcCutOpenAlphaPref.w0(settingsPrefs.getInt("xfc_cut_open_alpha", 100) + "%");
        String path = settingsPrefs.getString("xfc_cut_open_imgpath", "main");
        if (path.equals("main")) path = "默认";
        xfcCutOpenPathPref.w0(path);
        tintPreferenceIcon(xfcCutOpenColorPref, settingsPrefs.getInt("xfc_cut_open_color", 0xFF00FF00));
    }

    private void refreshFpsSettings() {
        fpsAlphaPref.w0(settingsPrefs.getInt("xfc_fps_alpha", 100) + "%");
        fpsSizePref.w0(String.valueOf(settingsPrefs.getInt("xfc_fps_size", 15)));
        tintPreferenceIcon(fpsColorPref, settingsPrefs.getInt("xfc_fps_color", 0xFF00FF00));
    }

    private void refreshMergeSettings() {
        mergeSizePref.w0(String.valueOf((int) settingsPrefs.getFloat("merge_size", 14.0f)));
        mergeAlphaPref.w0(String.valueOf((int) (settingsPrefs.getFloat("merge_alpha", 1.0f) * 100.0f)) + "%");
        tintPreferenceIcon(mergeColorPref, settingsPrefs.getInt("merge_color", -1));
        if (settingsPrefs.getInt("merge_layout_style", 1) == 0) {
            mergeLayoutStylePref.w0("竖向排列");
            return;
        }
        mergeLayoutStylePref.w0("横向排列");
    }
    // endregion

    // region 会员状态
    /**
     * 登录校验会员等级，据此开关各 VIP 功能；未登录时按分享次数决定是否开启免费 VIP
     */
    private void checkVipStatus() {
        if (NetworkUtils.isInternetAvailable(r())) {
            String user_name = settingsPrefs.getString("user_name", "v");
            String user_pass = settingsPrefs.getString("user_pass", "v");
            if (!user_name.equals("v") && !user_pass.equals("v")) {
                if (!NetworkUtils.isVpnConnected(r())) {
                    HttpClient.post("https://api.example/new/user/new_api.php?type=d_login")
                            .isMultipart(true)
                            .params("user", user_name)
                            .params("pass", user_pass)
                            .cacheTime(200)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest")
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(HttpResponse<String> response) {
                                    String body = response.body();
                                    try {
                                        JSONObject j = new JSONObject(body);
                                        String title = j.getString("title");
                                        if (title.equals("拉黑")) {
                                            disableVipSwitches();
                                        }
                                        if (title.equals("账号或密码错误")) {
                                            settingsEditor.putString("user_pass", "v");
                                            settingsEditor.apply();
                                            settingsEditor.commit();
                                            disableVipSwitches();
                                        }
                                        if (title.equals("成功")) {
                                            if (!DeviceIdUtil.getDeviceId(r()).equals(j.getString("sum"))) {
                                                settingsEditor.putString("user_pass", "v");
                                                settingsEditor.apply();
                                                settingsEditor.commit();
                                                disableVipSwitches();
                                                return;
                                            }
                                            if (j.getString("grade").equals("普通用户")) {
                                                if (Integer.parseInt(StringCipher.decrypt(indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="),
                                                        "KEY_PLACEHOLDER", "IV_PLACEHOLDER")) >= indexPrefs.getInt("share_inter_number", 10)) {
                                                    enableFreeVip();
                                                    return;
                                                }
                                                disableVipSwitches();
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    return;
                }
            } else {
                if (Integer.parseInt(StringCipher.decrypt(indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="),
                        "KEY_PLACEHOLDER", "IV_PLACEHOLDER")) >= indexPrefs.getInt("share_inter_number", 10)) {
                    enableFreeVip();
                    return;
                }
                disableVipSwitches();
            }
        }
    }

    private void disableVipSwitches() {
        netSwitch.I0(false);
        clockSwitch.I0(false);
        batterySwitch.I0(false);
        xfcCutSwitch.I0(false);
        xfcCutOpenSwitch.I0(false);
        fpsSwitch.I0(false);
        batteryWdSwitch.I0(false);
    }

    private void enableFreeVip() {
        netSwitch.I0(true);
        clockSwitch.I0(true);
        batterySwitch.I0(true);
        xfcCutSwitch.I0(false);
        xfcCutOpenSwitch.I0(false);
        fpsSwitch.I0(true);
        batteryWdSwitch.I0(true);
        Zxjl_Mode.showMessage(r(), "免费VIP功能已开启！免费VIP无法保存自定义设置。");
    }
    // endregion

    // region 数据持久化模块
    /**
     * 共享首选项 初始化（index_sharedpreferences）
     */
    private void initIndexPrefs() {
        indexPrefs = r().getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        indexEditor = indexPrefs.edit();
        // 解密分享次数，结果未使用
        String encrypted = indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw==");
        int share_number = Integer.parseInt(StringCipher.decrypt(encrypted, "KEY_PLACEHOLDER", "IV_PLACEHOLDER"));
        int share_inter_number = indexPrefs.getInt("share_inter_number", 10);
    }

    private void syncEnabledStates() {
        updateEnabledStates(mergeFloatSwitch.H0());
    }

    /**
     * 合并浮窗开启时启用合并项并禁用各独立模块及其子项；
     * 关闭时按各模块自身开关启用其子项
     */
    private void updateEnabledStates(boolean mergeOn) {
        if (mergeOn) {
            mergeDisplayItemsPref.p0(true);
            mergeSortItemsPref.p0(true);
            mergeColorPref.p0(true);
            mergeSizePref.p0(true);
            mergeAlphaPref.p0(true);
            mergeBgSwitch.p0(true);
            mergeMobileSwitch.p0(true);
            netSwitch.p0(false);
            clockSwitch.p0(false);
            fpsSwitch.p0(false);
            batteryWdSwitch.p0(false);
            batterySwitch.p0(false);
            netColorPref.p0(false);
            netAlphaPref.p0(false);
            netMobileSwitch.p0(false);
            netModePref.p0(false);
            netSizePref.p0(false);
            netBgSwitch.p0(false);
            clockAlphaPref.p0(false);
            clockTypePref.p0(false);
            clockColorPref.p0(false);
            clockMobileSwitch.p0(false);
            clockSizePref.p0(false);
            clockBgSwitch.p0(false);
            batteryWdOntouchSwitch.p0(false);
            batteryWdSizePref.p0(false);
            batteryWdColorPref.p0(false);
            batteryWdAlphaPref.p0(false);
            batteryWdBgSwitch.p0(false);
            batteryAlphaPref.p0(false);
            batteryColorPref.p0(false);
            batteryStylePref.p0(false);
            batteryBgSwitch.p0(false);
            batteryMobileSwitch.p0(false);
            fpsColorPref.p0(false);
            fpsSizePref.p0(false);
            fpsAlphaPref.p0(false);
            fpsOntouchSwitch.p0(false);
            fpsBgSwitch.p0(false);
        } else {
            mergeDisplayItemsPref.p0(false);
            mergeSortItemsPref.p0(false);
            mergeColorPref.p0(false);
            mergeSizePref.p0(false);
            mergeAlphaPref.p0(false);
            mergeBgSwitch.p0(false);
            mergeMobileSwitch.p0(false);

            boolean netEnabled = netSwitch.H0();
            netColorPref.p0(netEnabled);
            netAlphaPref.p0(netEnabled);
            netMobileSwitch.p0(netEnabled);
            netModePref.p0(netEnabled);
            netSizePref.p0(netEnabled);
            netBgSwitch.p0(netEnabled);

            boolean clockEnabled = clockSwitch.H0();
            clockAlphaPref.p0(clockEnabled);
            clockColorPref.p0(clockEnabled);
            clockTypePref.p0(clockEnabled);
            clockMobileSwitch.p0(clockEnabled);
            clockSizePref.p0(clockEnabled);
            clockBgSwitch.p0(clockEnabled);

            boolean batteryWdEnabled = batteryWdSwitch.H0();
            batteryWdOntouchSwitch.p0(batteryWdEnabled);
            batteryWdSizePref.p0(batteryWdEnabled);
            batteryWdColorPref.p0(batteryWdEnabled);
            batteryWdAlphaPref.p0(batteryWdEnabled);
            batteryWdBgSwitch.p0(batteryWdEnabled);

            boolean batteryEnabled = batterySwitch.H0();
            batteryAlphaPref.p0(batteryEnabled);
            batteryColorPref.p0(batteryEnabled);
            batteryStylePref.p0(batteryEnabled);
            batteryBgSwitch.p0(batteryEnabled);
            // mobile 开关仅在数字电量模式下可用
            if (batteryEnabled && settingsPrefs.getInt("xfc_battery_style", 0) == 1) {
                batteryMobileSwitch.p0(true);
            } else {
                batteryMobileSwitch.p0(false);
                batteryMobileSwitch.I0(false);
            }

            boolean fpsEnabled = fpsSwitch.H0();
            fpsColorPref.p0(fpsEnabled);
            fpsSizePref.p0(fpsEnabled);
            fpsAlphaPref.p0(fpsEnabled);
            fpsOntouchSwitch.p0(fpsEnabled);
            fpsBgSwitch.p0(fpsEnabled);
        }

        boolean xfcCutEnabled = xfcCutSwitch.H0();
        xfcCutColorPref.p0(xfcCutEnabled);
        xfcCutAlphaPref.p0(xfcCutEnabled);
        xfcCutMobileSwitch.p0(xfcCutEnabled);
        xfcCutModePref.p0(xfcCutEnabled);
        xfcCutPathPref.p0(xfcCutEnabled);
        xfcCutSizePref.p0(xfcCutEnabled);

        boolean xfcCutOpenEnabled = xfcCutOpenSwitch.H0();
        xfcCutOpenColorPref.p0(xfcCutOpenEnabled);
        xfcCutOpenPathPref.p0(xfcCutOpenEnabled);
        xfcCutOpenAlphaPref.p0(xfcCutOpenEnabled);
        xfcCutOpenSizePref.p0(xfcCutOpenEnabled);
        xfcCutOpenMobileSwitch.p0(xfcCutOpenEnabled);

        if (!mergeOn) {
            boolean fpsEnabled = fpsSwitch.H0();
            fpsColorPref.p0(fpsEnabled);
            fpsSizePref.p0(fpsEnabled);
            fpsAlphaPref.p0(fpsEnabled);
            fpsOntouchSwitch.p0(fpsEnabled);
            fpsBgSwitch.p0(fpsEnabled);
        }
    }
    // endregion

    // region 核心功能方法
    /**
     * 网速模块 - 应用字号变更
     */
    private void applyNetSize(int size) {
        netSizePref.w0(String.valueOf(size));
        settingsEditor.putInt("net_txt_size", size);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.netShown == 1) {
            View_Xfc_Inter.downloadText.setTextSize(size);
            View_Xfc_Inter.uploadText.setTextSize(size);
            ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
            if (uploadIcon != null) {
                float iconSizeSp = size * 1.2f;
                android.view.ViewGroup.LayoutParams lp = uploadIcon.getLayoutParams();
                if (lp != null) {
                    float displayScale = View_Xfc_Inter.uploadIcon.getContext().getResources().getDisplayMetrics().scaledDensity;
                    lp.width = (int) (iconSizeSp * displayScale);
                    lp.height = (int) (iconSizeSp * displayScale);
                    View_Xfc_Inter.uploadIcon.setLayoutParams(lp);
                }
            }
            ImageView downloadIcon = View_Xfc_Inter.downloadIcon;
            if (downloadIcon != null) {
                float iconSizeSp = size * 1.2f;
                android.view.ViewGroup.LayoutParams lp = downloadIcon.getLayoutParams();
                if (lp != null) {
                    float displayScale = View_Xfc_Inter.downloadIcon.getContext().getResources().getDisplayMetrics().scaledDensity;
                    lp.width = (int) (iconSizeSp * displayScale);
                    lp.height = (int) (iconSizeSp * displayScale);
                    View_Xfc_Inter.downloadIcon.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * 网速模块 - 应用颜色变更
     */
    private void applyNetColor(int color) {
        tintPreferenceIcon(netColorPref, color);
        settingsEditor.putInt("net_txt_color", color).apply();
        settingsEditor.commit();
        if (FloatWindowService.netShown == 1) {
            View_Xfc_Inter.uploadText.setTextColor(color);
            View_Xfc_Inter.downloadText.setTextColor(color);
            ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
            if (uploadIcon != null) uploadIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ImageView downloadIcon = View_Xfc_Inter.downloadIcon;
            if (downloadIcon != null) downloadIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 电量模块 - 应用字号变更（仅数字电量模式）
     */
    private void applyBatterySize(int size) {
        batterySizePref.w0(String.valueOf(size));
        settingsEditor.putInt("xfc_battery_size", size);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.batteryShown == 1 && settingsPrefs.getInt("xfc_battery_style", 0) == 1) {
            TextView batteryText = View_Xfc_Battery.batteryText;
            if (batteryText != null) {
                batteryText.setTextSize(size);
                ImageView icon = View_Xfc_Battery.icon;
                if (icon != null) {
                    float iconSizeSp = size * 1.2f;
                    android.view.ViewGroup.LayoutParams lp = icon.getLayoutParams();
                    if (lp != null) {
                        float displayScale = View_Xfc_Battery.icon.getContext().getResources().getDisplayMetrics().scaledDensity;
                        lp.width = (int) (iconSizeSp * displayScale);
                        lp.height = (int) (iconSizeSp * displayScale);
                        View_Xfc_Battery.icon.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * 电量模块 - 应用颜色变更
     */
    private void applyBatteryColor(int color) {
        tintPreferenceIcon(batteryColorPref, color);
        settingsEditor.putInt("xfc_battery_color", color).apply();
        settingsEditor.commit();
        if (FloatWindowService.batteryShown == 1) {
            View_Xfc_Battery.batteryBar.setColor(color);
            TextView batteryText = View_Xfc_Battery.batteryText;
            if (batteryText != null) batteryText.setTextColor(color);
            ImageView icon = View_Xfc_Battery.icon;
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // region 时钟模块辅助方法
    /**
     * 时钟模块 - 应用大小变更
     */
    private void applyClockSize(int size) {
        clockSizePref.w0(String.valueOf(size));
        settingsEditor.putInt("xfc_clock_size", size);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.clockShown == 1) {
            View_Xfc_Clock.clockText.setTextSize(size);
            View_Xfc_Clock.setAnalogClockSize(View_Xfc_Clock.analogClock, size);
            ImageView icon = View_Xfc_Clock.icon;
            if (icon != null) {
                float iconSizeSp = size * 1.2f;
                android.view.ViewGroup.LayoutParams lp = icon.getLayoutParams();
                if (lp != null) {
                    float displayScale = View_Xfc_Clock.icon.getContext().getResources().getDisplayMetrics().scaledDensity;
                    lp.width = (int) (iconSizeSp * displayScale);
                    lp.height = (int) (iconSizeSp * displayScale);
                    View_Xfc_Clock.icon.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * 时钟模块 - 应用颜色变更
     */
    private void applyClockColor(int color) {
        tintPreferenceIcon(clockColorPref, color);
        settingsEditor.putInt("xfc_clock_color", color).apply();
        settingsEditor.commit();
        if (FloatWindowService.clockShown == 1) {
            View_Xfc_Clock.clockText.setTextColor(color);
            View_Xfc_Clock.setAnalogClockColor(View_Xfc_Clock.analogClock, color);
            ImageView icon = View_Xfc_Clock.icon;
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void applyClockType(int type) {
        if (type == 0) {
            clockTypePref.w0("数字时钟");
        } else if (type == 1) {
            clockTypePref.w0("模拟时钟");
        }
        if (FloatWindowService.clockShown == 1) {
            View_Xfc_Clock.setClockType(View_Xfc_Clock.analogClock, View_Xfc_Clock.clockText, type);
        }
        settingsEditor.putInt("xfc_clock_type", type);
        settingsEditor.apply();
        settingsEditor.commit();
    }
    // endregion

    // region 悬浮开-模块辅助方法
    /**
     * 悬浮开模块 - 应用图标尺寸变更
     */
    private void applyXfcCutOpenSize(int value) {
        // 更新设置
        settingsEditor.putInt("xfc_cut_open_size", value);
        settingsEditor.apply();
        settingsEditor.commit();
        xfcCutOpenSizePref.w0(String.valueOf(value));
        if (FloatWindowService.openShown == 1) {
            android.view.ViewGroup.LayoutParams params = View_Xfc_Open.image.getLayoutParams();
            params.height = value;
            params.width = value;
            View_Xfc_Open.image.setLayoutParams(params);
        }
    }

    /**
     * 悬浮开模块 - 应用透明度变更
     */
    private void applyXfcCutOpenAlpha(int value) {
        // 更新设置
        settingsEditor.putInt("xfc_cut_open_alpha", value);
        settingsEditor.apply();
        settingsEditor.commit();
        xfcCutOpenAlphaPref.w0(value + "％");
        if (FloatWindowService.openShown == 1) {
            View_Xfc_Open.image.setAlpha(value / 100f);
        }
    }

    /**
     * 悬浮开模块 - 应用颜色变更
     */
    private void applyXfcCutOpenColor(int color) {
        // 更新设置
        tintPreferenceIcon(xfcCutOpenColorPref, color);
        settingsEditor.putInt("xfc_cut_open_color", color);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.openShown == 1) {
            View_Xfc_Open.image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 悬浮开模块 - 应用图标变更
     */
    private void applyXfcCutOpenImage(String path, Bitmap bitmap) {
        // 更新设置
        settingsEditor.putString("xfc_cut_open_imgpath", path);
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        if (path.equals("main")) {
            xfcCutOpenPathPref.w0("默认");
        } else {
            xfcCutOpenPathPref.w0(path);
        }
        if (FloatWindowService.openShown == 1) {
            View_Xfc_Open.image.setImageBitmap(bitmap);
            applyXfcCutOpenSize(settingsPrefs.getInt("xfc_cut_open_size", 100));
        }
    }
    // endregion

    // region 悬浮剪模块辅助方法
    /**
     * 悬浮剪模块 - 应用颜色变更
     */
    private void applyXfcCutImgColor(int color) {
        if (FloatWindowService.cutShown == 1) {
            View_Xfc_Cut.image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // 更新设置
        tintPreferenceIcon(xfcCutColorPref, color);
        settingsEditor.putInt("xfc_cut_mod_img_color", color);
        settingsEditor.apply();
        settingsEditor.commit();
    }

    /**
     * 悬浮剪模块 - 应用图标尺寸变更
     */
    private void applyXfcCutImgSize(int value) {
        // 更新设置
        settingsEditor.putInt("xfc_cut_mod_img_size", value);
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        xfcCutSizePref.w0(String.valueOf(value));
        if (FloatWindowService.cutShown == 1) {
            android.view.ViewGroup.LayoutParams layoutParams = View_Xfc_Cut.image.getLayoutParams();
            layoutParams.height = value;
            layoutParams.width = value;
            View_Xfc_Cut.image.setLayoutParams(layoutParams);
        }
    }

    /**
     * 悬浮剪模块 - 应用图标变更
     */
    private void applyXfcCutImage(String path, Bitmap bitmap) {
        // 更新设置
        settingsEditor.putString("xfc_cut_mod_img_path", path);
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        if (path.equals("main")) {
            xfcCutPathPref.w0("默认");
        } else {
            xfcCutPathPref.w0(path);
        }
        if (FloatWindowService.cutShown == 1) {
            View_Xfc_Cut.image.setImageBitmap(bitmap);
            android.view.ViewGroup.LayoutParams layoutParams = View_Xfc_Cut.image.getLayoutParams();
            layoutParams.height = settingsPrefs.getInt("xfc_cut_mod_img_size", 100);
            layoutParams.width = settingsPrefs.getInt("xfc_cut_mod_img_size", 100);
            View_Xfc_Cut.image.setLayoutParams(layoutParams);
        }
    }
    // endregion

    // region 帧率模块辅助方法
    /**
     * 帧率模块 - 应用颜色变更
     */
    private void applyFpsColor(int color) {
        if (FloatWindowService.fpsShown == 1) {
            View_Xfc_Fps.fpsText.setTextColor(color);
            ImageView icon = View_Xfc_Fps.icon;
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // 更新设置
        tintPreferenceIcon(fpsColorPref, color);
        settingsEditor.putInt("xfc_fps_color", color);
        settingsEditor.apply();
        settingsEditor.commit();
    }

    /**
     * 帧率模块 - 应用大小变更
     */
    private void applyFpsSize(int value) {
        // 更新设置
        settingsEditor.putInt("xfc_fps_size", value);
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        fpsSizePref.w0(String.valueOf(value));
        if (FloatWindowService.fpsShown == 1) {
            View_Xfc_Fps.fpsText.setTextSize(value);
            ImageView icon = View_Xfc_Fps.icon;
            if (icon != null) {
                float iconSizeSp = value * 1.2f;
                android.view.ViewGroup.LayoutParams lp = icon.getLayoutParams();
                if (lp != null) {
                    float displayScale = View_Xfc_Fps.icon.getContext().getResources().getDisplayMetrics().scaledDensity;
                    lp.width = (int) (iconSizeSp * displayScale);
                    lp.height = (int) (iconSizeSp * displayScale);
                    View_Xfc_Fps.icon.setLayoutParams(lp);
                }
            }
        }
    }
    // endregion

    /**
     * 从URI加载图片
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            InputStream is = r().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    // endregion

    /**
     * 图标选择结果处理（requestCode 7：悬浮剪图标，5：悬浮开图标）
     */
    @Override
    public void t0(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            if (data == null) return;
            Uri uri = data.getData();
            String filePath = BitmapLoader.getPath(r(), uri);
            Bitmap bitmap = loadBitmap(uri);
            if (bitmap == null) return;
            AlertDialogBuilder b = new AlertDialogBuilder(r());
            b.setTitle("图标");
            View v = LayoutInflater.from(r()).inflate(R.layout.utw_img, null);
            b.setView(v);
            ImageView imageCon = v.findViewById(R.id.u_img);
            imageCon.setImageBitmap(bitmap);
            b.setPositiveButton("确定", (d, w) -> {
                applyXfcCutImage(filePath, bitmap);
                applyXfcCutImgColor(0x00FF00);
            });
            b.show();
        }
        if (requestCode == 5) {
            if (data != null) {
                Uri uri = data.getData();
                String filePath = BitmapLoader.getPath(r(), uri);
                Bitmap bitmap = loadBitmap(uri);
                if (bitmap != null) {
                    AlertDialogBuilder b = new AlertDialogBuilder(r());
                    b.setTitle("图标");
                    View v = LayoutInflater.from(r()).inflate(R.layout.utw_img, null);
                    b.setView(v);
                    ImageView imageCon = v.findViewById(R.id.u_img);
                    imageCon.setImageBitmap(bitmap);
                    b.setPositiveButton("确定", (d, w) -> {
                        applyXfcCutOpenImage(filePath, bitmap);
                        applyXfcCutOpenColor(0x00FF00);
                    });
                    b.show();
                }
            }
        }
    }

    // region 合并项排序对话框
    private static class SortItem {
        private int sortId;
        private String title;
        private int iconRes;
        public SortItem(int sortId, String title, int iconRes) {
            this.sortId = sortId;
            this.title = title;
            this.iconRes = iconRes;
        }
        public int getIconRes() { return iconRes; }
        public String getTitle() { return title; }
        public int getSortId() { return sortId; }
    }

    private static class SortAdapter extends RecyclerView.h_2<SortAdapter.SortViewHolder> {
        private List<SortItem> items;

        public SortAdapter(List<SortItem> items) {
            this.items = items;
        }

        @Override
        public SortViewHolder x(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plate_sort, parent, false);
            return new SortViewHolder(view);
        }

        @Override
        public void v(SortViewHolder holder, int position) {
            SortItem item = items.get(position);
            holder.nameText.setText(item.getTitle());
            holder.iconView.setImageResource(item.getIconRes());
            int iconColor = Zxjl_Mode.isNightMode(holder.a.getContext())
                ? 0xFFFFFFFF : 0xFF404040;
            holder.iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public int j() {
            return items.size();
        }

        static class SortViewHolder extends RecyclerView.d0_2 {
            TextView nameText;
            ImageView iconView;
            ImageView dragHandle;

            SortViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_plate_name);
                iconView = itemView.findViewById(R.id.iv_plate_icon);
                dragHandle = itemView.findViewById(R.id.iv_drag);
            }
        }
    }

    private void showMergeSortDialog() {
        String[] names = {"网速(仅下载)", "时钟", "帧率", "电池温度", "电量(数字)"};
        int[] icons = {
                R.drawable.twotone_download_24,
                R.drawable.twotone_access_time_24,
                R.drawable.twotone_videogame_asset_24,
                R.drawable.twotone_battery_alert_24,
                R.drawable.twotone_battery_charging_full_24
        };
        boolean[] showFlags = {
                settingsPrefs.getBoolean("merge_show_net", true),
                settingsPrefs.getBoolean("merge_show_clock", true),
                settingsPrefs.getBoolean("merge_show_fps", true),
                settingsPrefs.getBoolean("merge_show_cpuwd", true),
                settingsPrefs.getBoolean("merge_show_battery", true)
        };

        // 读取当前排序，默认顺序: 1,0,2,3,4
        String sortStr = settingsPrefs.getString("merge_sort_order", "");
        List<Integer> visibleItems = new ArrayList<>();
        if (!sortStr.isEmpty()) {
            String[] parts = sortStr.split(",");
            for (String p : parts) {
                try {
                    int id = Integer.parseInt(p);
                    if (id >= 0 && id < 5 && showFlags[id])
                        visibleItems.add(id);
                } catch (NumberFormatException e) { e.printStackTrace(); }
            }
        }
        if (visibleItems.isEmpty()) {
            int[] defaultOrder = {1, 0, 2, 3, 4};
            for (int id : defaultOrder) {
                if (showFlags[id]) visibleItems.add(id);
            }
        }

        List<SortItem> items = new ArrayList<>();
        for (Integer id : visibleItems) {
            int idx = Arrays.asList(0, 1, 2, 3, 4).indexOf(id);
            if (idx >= 0 && idx < 5) {
                items.add(new SortItem(id, names[idx], icons[idx]));
            }
        }

        if (items.isEmpty()) {
            Toast.makeText(r(),
                    "请先在\"显示项目\"中勾选至少一个项目",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(r());
        builder.setTitle("排序显示项目");

        View dialogView = LayoutInflater.from(r()).inflate(R.layout.dialog_merge_sort, null);
        builder.setView(dialogView);

        RecyclerView recyclerView = dialogView.findViewById(R.id.merge_sort_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(r()));
        SortAdapter adapter = new SortAdapter(items);
        recyclerView.setAdapter(adapter);

        // 拖拽排序：3 表示允许上下拖动，不允许滑动
        f_2.h_2 callback = new f_2.h_2(3, 0) {
            @Override
            public boolean y(RecyclerView rv,
                    RecyclerView.d0_2 s,
                    RecyclerView.d0_2 t) {
                int from = s.k(), to = t.k();
                Collections.swap(items, from, to);
                adapter.r(from, to);
                return true;
            }
            @Override public void B(RecyclerView.d0_2 v, int dir) {}
        };
        new f_2(callback).m(recyclerView);

        builder.setPositiveButton("确定", (d, w) -> {
            // 保存排序: 把 sortId 按当前顺序写入
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                sb.append(items.get(i).getSortId());
                if (i < items.size() - 1) sb.append(",");
            }
            settingsEditor.putString("merge_sort_order", sb.toString()).apply();
            if (FloatWindowService.mergeShown == 1) {
                FloatWindowService.removeMerge(r());
                FloatWindowService.showMerge(r());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("恢复默认", (d, w) -> {
            // 清除排序，回到默认顺序
            settingsEditor.remove("merge_sort_order").apply();
            if (FloatWindowService.mergeShown == 1) {
                FloatWindowService.removeMerge(r());
                FloatWindowService.showMerge(r());
            }
        });
        builder.show();
    }
    // endregion

    // region 合并浮窗辅助方法
    /**
     * 合并浮窗 - 应用统一颜色
     */
    private void applyMergeColor(int color) {
        tintPreferenceIcon(mergeColorPref, color);
        settingsEditor.putInt("merge_color", color).apply();
        settingsEditor.commit();
        if (FloatWindowService.mergeShown == 1) {
            View_Xfc_Merge_Float.setTextColor(color);
        }
    }
    // endregion

}
