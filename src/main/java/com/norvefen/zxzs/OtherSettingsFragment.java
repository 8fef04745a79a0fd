/*
 * Runs the settings screen for a group of overlay windows: network speed, clock, temperature,
 * battery level, frame rate, two image overlays, a location overlay and a merged overlay. onCreate
 * opens two SharedPreferences files, binds every preference row to a static field, attaches
 * listeners, fills summaries and icon tints, starts an asynchronous account check and finally sets
 * which rows are enabled. Most listeners persist the value through the shared settingsEditor,
 * update the row summary, and, when FloatWindowService marks the matching overlay as shown with a
 * flag equal to 1, push the change straight into that overlay's static views. Turning on any
 * master switch except the location one first goes through a remote login check.
 */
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.lzy.okgo.callback.StringCallback;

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
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import crypto.StringCipher;

import androidx.activity.result.ActivityResultLauncher;

import app.crosshair.DeviceIdUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.lzy.okgo.OkGo;

import com.lzy.okgo.model.Response;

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

/**
 * Master-switch listeners return false so the preference framework never flips the switch itself;
 * the handler decides the final state with setChecked, either at once or later from a network
 * reply.
 */
public class OtherSettingsFragment extends PreferenceFragmentCompat {

    // region 字段声明
    public static SwitchPreference locsetSwitch, netSwitch, netIconSwitch, netMobileSwitch, netBgSwitch;
    /**
     * These SwitchPreference fields are static, so every instance of the fragment shares them and
     * each onCreate overwrites them with the newest instance's rows; listeners and helpers always
     * read through these fields rather than through their lambda parameters.
     */
    public static SwitchPreference clockSwitch, clockIconSwitch, clockMobileSwitch, clockBgSwitch;
    public static SwitchPreference batterySwitch, batteryIconSwitch, batteryMobileSwitch, batteryBgSwitch, batteryWdSwitch, batteryWdIconSwitch, batteryWdOntouchSwitch, batteryWdBgSwitch;
    public static SwitchPreference xfcCutSwitch, xfcCutMobileSwitch, xfcCutOpenSwitch, xfcCutOpenMobileSwitch;
    public static SwitchPreference fpsSwitch, fpsIconSwitch, fpsOntouchSwitch, fpsBgSwitch;
    public static SwitchPreference mergeFloatSwitch, mergeBgSwitch, mergeMobileSwitch;

    /**
     * Plain Preference rows open dialogs on click; their stored values live in settingsPrefs under
     * separate keys, and the rows only show summaries or tinted icons.
     */
    public static Preference netModePref, netSizePref, netColorPref, netAlphaPref;
    public static Preference clockTypePref, clockSizePref, clockColorPref, clockAlphaPref;
    public static Preference batterySizePref, batteryStylePref, batteryColorPref, batteryAlphaPref;
    public static Preference batteryWdSizePref, batteryWdColorPref, batteryWdAlphaPref;
    public static Preference xfcCutModePref, xfcCutSizePref, xfcCutColorPref, xfcCutAlphaPref, xfcCutPathPref;
    public static Preference xfcCutOpenSizePref, xfcCutOpenColorPref, xfcCutOpenAlphaPref, xfcCutOpenPathPref;
    public static Preference fpsSizePref, fpsColorPref, fpsAlphaPref;
    public static Preference mergeDisplayItemsPref, mergeSortItemsPref, mergeLayoutStylePref;
    public static Preference mergeSizePref, mergeAlphaPref, mergeColorPref;

    /**
     * Backed by the "preferences_index" file; nearly every overlay setting and the saved login
     * name and password are read from here.
     */
    private SharedPreferences settingsPrefs;
    /**
     * One editor object is reused for all writes, so put calls accumulate on it and are written by
     * the next apply or commit, whichever handler issues it.
     */
    SharedPreferences.Editor settingsEditor;
    /**
     * Backed by "index_sharedpreferences"; only the encrypted share count and its threshold are
     * read from it here, by checkVipStatus and initIndexPrefs.
     */
    private static SharedPreferences indexPrefs;
    private static SharedPreferences.Editor indexEditor;

    /**
     * Looked up from the host activity by id and used mainly as the Context for Toast messages, so
     * Toasts that go through it need that view to exist.
     */
    public static CoordinatorLayout rootLayout;
    /**
     * Registered in the onCreate chain because registerForActivityResult must be called before the
     * fragment reaches the STARTED state; launched from the first image row's "choose icon" item.
     */
    private ActivityResultLauncher<Intent> iconPickerLauncher;
    /**
     * Same contract as iconPickerLauncher, but its result is applied to the second image overlay
     * instead of the first.
     */
    private ActivityResultLauncher<Intent> overlayIconPickerLauncher;
    // endregion

    // region 公共接口
    /**
     * 加载偏好设置 XML
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // PreferenceFragmentCompat.onCreate calls this, so the XML rows exist once super.onCreate
        // returns and findPreference can succeed afterwards.
        addPreferencesFromResource(R.xml.pref_ohter_setting);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Must run first: it inflates the preference hierarchy through onCreatePreferences, and
        // without it every findPreference in bindPreferences would return null.
        super.onCreate(bundle);
        // Both files are opened before binding because collectPreferences, reached from
        // bindPreferences, already reads merge_color from settingsPrefs.
        settingsPrefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        indexPrefs = requireActivity().getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        indexEditor = indexPrefs.edit();
        // Listeners dereference the fields filled here, so binding must come before
        // bindPreferenceListeners.
        bindPreferences();
        bindPreferenceListeners();
        // Summaries and tints are set from stored values before the enable pass so rows are
        // labelled correctly even when disabled.
        refreshAllSettings();
        // Only starts a network request; its reply may change switch states later, after
        // syncEnabledStates below has already run.
        checkVipStatus();
        initIndexPrefs();
        // Runs last because it reads the checked state of every master switch, including
        // mergeFloatSwitch, to decide which rows are enabled.
        syncEnabledStates();
    }
    // endregion

    // region 信息展示模块
    private void bindPreferences() {
        // 布局根
        rootLayout = requireActivity().findViewById(R.id.activity_ohter_main);
        // 网速模块
        netSwitch = findPreference("prf_net_switch");
        // findPreference returns null for a key missing from the XML; setWidgetLayout tolerates
        // that, but the listener and refresh code dereference these fields directly, so every key
        // listed here must exist in the resource.
        netIconSwitch = findPreference("prf_net_icon_switch");
        netMobileSwitch = findPreference("prf_net_mobile");
        netModePref = findPreference("prf_net_mode");
        netSizePref = findPreference("prf_net_size");
        netColorPref = findPreference("prf_net_color");
        netAlphaPref = findPreference("prf_net_alpha");
        netBgSwitch = findPreference("prf_net_bg_switch");
        // 时钟模块
        clockSwitch = findPreference("prf_clock_switch");
        clockIconSwitch = findPreference("prf_clock_icon_switch");
        clockMobileSwitch = findPreference("prf_clock_mobile");
        clockTypePref = findPreference("prf_clock_type");
        clockSizePref = findPreference("prf_clock_size");
        clockColorPref = findPreference("prf_clock_color");
        clockAlphaPref = findPreference("prf_clock_alpha");
        clockBgSwitch = findPreference("prf_clock_bg_switch");
        // 电池温度模块
        batteryWdSwitch = findPreference("prf_battery_wd_switch");
        batteryWdIconSwitch = findPreference("prf_battery_wd_icon_switch");
        batteryWdOntouchSwitch = findPreference("prf_battery_wd_ontonch");
        batteryWdSizePref = findPreference("prf_battery_wd_size");
        batteryWdColorPref = findPreference("prf_battery_wd_color");
        batteryWdAlphaPref = findPreference("prf_battery_wd_alpha");
        batteryWdBgSwitch = findPreference("prf_battery_wd_bg_switch");
        // 电量模块
        batterySwitch = findPreference("prf_battery_switch");
        batteryIconSwitch = findPreference("prf_battery_icon_switch");
        batteryStylePref = findPreference("prf_battery_style");
        batterySizePref = findPreference("prf_battery_size");
        batteryColorPref = findPreference("prf_battery_color");
        batteryAlphaPref = findPreference("prf_battery_alpha");
        batteryBgSwitch = findPreference("prf_battery_bg_switch");
        batteryMobileSwitch = findPreference("prf_battery_mobile");
        // 悬浮剪模块
        xfcCutSwitch = findPreference("pref_xfccut_switch");
        xfcCutMobileSwitch = findPreference("pref_xfcut_mobile");
        xfcCutModePref = findPreference("pref_xfcut_modes");
        xfcCutColorPref = findPreference("pref_xfcut_color");
        xfcCutSizePref = findPreference("pref_xfcut_size");
        xfcCutAlphaPref = findPreference("pref_xfcut_alpha");
        xfcCutPathPref = findPreference("pref_xfcut_path");
        // 悬浮开-模块
        xfcCutOpenSwitch = findPreference("pref_xfccut_open");
        xfcCutOpenMobileSwitch = findPreference("pref_xfcut_open_mobile");
        xfcCutOpenColorPref = findPreference("pref_xfcut_open_color");
        xfcCutOpenSizePref = findPreference("pref_xfcut_open_size");
        xfcCutOpenAlphaPref = findPreference("pref_xfcut_open_alpha");
        xfcCutOpenPathPref = findPreference("pref_xfcut_open_path");
        // 屏幕帧率模块
        fpsSwitch = findPreference("prf_fps_switch");
        fpsIconSwitch = findPreference("prf_fps_icon_switch");
        fpsOntouchSwitch = findPreference("prf_fps_ontonch");
        fpsColorPref = findPreference("prf_fps_color");
        fpsSizePref = findPreference("prf_fps_size");
        fpsAlphaPref = findPreference("prf_fps_alpha");
        fpsBgSwitch = findPreference("prf_fps_bg_switch");
        // 应用定位模块
        locsetSwitch = findPreference("prf_locset_switch");
        // 状态栏合并模块
        mergeFloatSwitch = findPreference("prf_merge_float_switch");
        mergeDisplayItemsPref = findPreference("prf_merge_display_items");
        mergeSortItemsPref = findPreference("prf_merge_sort_items");
        mergeLayoutStylePref = findPreference("prf_merge_layout_style");
        mergeColorPref = findPreference("prf_merge_color");
        mergeSizePref = findPreference("prf_merge_size");
        mergeAlphaPref = findPreference("prf_merge_alpha");
        mergeBgSwitch = findPreference("prf_merge_bg_switch");
        mergeMobileSwitch = findPreference("prf_merge_mobile");
        // 统一设置所有 SwitchPreference 的 widget layout
        setWidgetLayout(netSwitch);
        // Swaps the widget of every switch row to the material switch layout; the plain Preference
        // rows are not passed here.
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
        // Called only after all fields are assigned, since it builds its array from them.
        collectPreferences();
    }

    /**
     * 将 SwitchPreference 的 widget layout 设为 MaterialSwitch 样式
     */
    private void setWidgetLayout(SwitchPreference pref) {
        // Null guard lets a missing key be skipped instead of failing during binding.
        if (pref == null) return;
        pref.setWidgetLayoutResource(R.layout.preference_widget_material_switch);
    }

    /**
     * 用主题的 colorSecondary 为各偏好项图标着色，统一颜色项按已保存颜色着色
     */
    private void collectPreferences() {
        // Colour rows for net, clock, battery temperature, frame rate and both image overlays are
        // left out of this list because the refresh methods tint those icons with the saved
        // colours instead; batteryColorPref and mergeColorPref are included but re-tinted
        // afterwards.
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
        // Overrides the theme tint just applied to this row; the default -1 is 0xFFFFFFFF, opaque
        // white, matching the default used by the merge colour dialog.
        tintPreferenceIcon(mergeColorPref, settingsPrefs.getInt("merge_color", -1));
    }

    /**
     * Expects a non-null preference with an icon; unlike tintIconSecondary it has no guard, so
     * callers pass only rows whose XML defines an icon.
     */
    private void tintPreferenceIcon(Preference preference, int color) {
        // SRC_ATOP paints the colour only where the icon already has pixels, so the icon keeps its
        // shape and takes the selected colour.
        preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void tintIconSecondary(Preference preference) {
        // Skips rows without an icon, which makes it the tolerant counterpart of
        // tintPreferenceIcon.
        if (preference != null && preference.getIcon() != null) {
            // Resolved per row from the activity theme; for a colour attribute the resolved
            // TypedValue carries the ARGB value in data.
            int color = resolveThemeColor(requireActivity(), com.google.android.material.R.attr.colorSecondary);
            preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 读取主题属性颜色，解析失败时返回黑色
     */
    private int resolveThemeColor(Context context, int attr) {
        // resolveAttribute with resolveRefs true follows references to reach the final value; when
        // the attribute is absent from the theme it returns false and the method falls back to
        // opaque black.
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.data;
        }
        return 0xFF000000;
    }

    // ==================== 绑定监听器 ====================
    private void bindPreferenceListeners() {
        // Flow for the first image overlay: pick an image, decode it, show a preview dialog, and
        // only on confirmation store the path and bitmap.
        iconPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    // A cancelled pick or a result with no Intent ends here without any change to
                    // settings.
                    if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
                    Uri uri = result.getData().getData();
                    if (uri == null) return;
                    // The path is only stored and shown as the summary; the overlay itself is
                    // updated from the decoded bitmap, not by reloading this path.
                    String path = BitmapLoader.getPath(requireActivity(), uri);
                    // loadBitmap returns null when the stream cannot be opened or the data is not
                    // a decodable image, and the flow stops without showing a dialog.
                    Bitmap bitmap = loadBitmap(uri);
                    if (bitmap == null) return;
                    MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
                    b.setTitle("图标");
                    View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_img, null);
                    b.setView(v);
                    ((ImageView) v.findViewById(R.id.u_img)).setImageBitmap(bitmap);
                    // Nothing is saved until the positive button; dismissing the preview leaves
                    // the previous image and path in place.
                    b.setPositiveButton("确定", (d, w) -> {
                        applyXfcCutImage(path, bitmap);
                        // 0x00FF00 has an alpha byte of zero, and an SRC_ATOP filter with a fully
                        // transparent colour leaves every pixel unchanged, so a picked image shows
                        // in its own colours; the reset path uses opaque 0xFF00FF00 instead, which
                        // paints the default icon green.
                        applyXfcCutImgColor(0x00FF00);
                    });
                    b.show();
                }
        );
        // Mirrors iconPickerLauncher but writes to the second image overlay through
        // applyXfcCutOpenImage and applyXfcCutOpenColor.
        overlayIconPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
                    Uri uri = result.getData().getData();
                    if (uri == null) return;
                    String path = BitmapLoader.getPath(requireActivity(), uri);
                    Bitmap bitmap = loadBitmap(uri);
                    if (bitmap == null) return;
                    MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
                    b.setTitle("图标");
                    View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_img, null);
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
            // The location switch is the only master switch here with no login check; it toggles
            // purely on its current checked state.
            FragmentActivity ctx = requireActivity();
            // isChecked still reports the state before the tap because the listener runs before
            // any change is applied.
            if (locsetSwitch.isChecked()) {
                View_Xfc_Locset.remove(requireActivity());
                locsetSwitch.setChecked(false);
                // Returning false stops the framework from toggling again after the manual
                // setChecked, which would otherwise undo it.
                return false;
            }
            // The switch is checked even when the base overlay is off; the location overlay then
            // waits until indexShown becomes 1.
            locsetSwitch.setChecked(true);
            // 若基础准星已开启，立即显示定位浮窗
            if (FloatWindowService.indexShown == 1) {
                FloatWindowService.showLocset(ctx);
            }
            // 返回 false，开关状态由上面代码设置
            return false;
        });
        // ==================== 网速模块 ====================
        netSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            // Turning off removes the overlay at once and refreshes enable states so the net
            // sub-rows grey out.
            if (netSwitch.isChecked()) {
                View_Xfc_Inter.remove(requireActivity());
                netSwitch.setChecked(false);
                syncEnabledStates();
                return false;
            } else {
                // With no connection the tap is ignored silently and the switch stays off.
                if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                // "v" is the sentinel for a missing login: both keys default to it, and a failed
                // check elsewhere writes it back into user_pass.
                String user_name = settingsPrefs.getString("user_name", "v");
                String user_pass = settingsPrefs.getString("user_pass", "v");
                // A missing name or password shows the membership dialog instead of sending a
                // request.
                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showVipDialog(requireActivity());
                    netSwitch.setChecked(false);
                    syncEnabledStates();
                    return false;
                }
                // While a VPN connection is reported the request is not sent and the switch stays
                // off.
                if (NetworkUtils.isVpnConnected(requireActivity())) {
                    return false;
                }
                // Posts the stored name and password; the reply is handled by the callback object,
                // which receives this fragment so it can update the switch later.
                OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new StarlightPrimaryAuthCallback(this));
                // Always false, so the switch changes only when the reply handler sets it.
                return false;
            }
        });
        // Background switches for each overlay share one rule: enabled gives a half-transparent
        // grey card with a stroke of 1dp, disabled gives a transparent card with no stroke.
        netBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("net_bg_switch", enabled).apply();
            MaterialCardView bgCard = View_Xfc_Inter.card;
            if (FloatWindowService.interShown == 1 && bgCard != null) {
                if (enabled) {
                    // 0x80808080 is grey at alpha 0x80, about 50 percent opacity; the stroke is
                    // 1dp converted to pixels and truncated, for example density 2.75 gives 2
                    // pixels.
                    bgCard.setCardBackgroundColor(0x80808080);
                    bgCard.setStrokeWidth((int) (1.0f * bgCard.getContext().getResources().getDisplayMetrics().density));
                } else {
                    // 0x808080 has a zero alpha byte, so this colour is fully transparent even
                    // though the RGB part is the same grey.
                    bgCard.setCardBackgroundColor(0x808080);
                    bgCard.setStrokeWidth(0);
                }
            }
            return true;
        });
        // Mode 0 means download only and hides the upload text and icon; mode 1 shows both
        // directions, and 1 is the default when nothing is stored.
        netModePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("监控模式");
            String[] modes = {"仅下载", "上传与下载"};
            // The stored mode doubles as the checked index of the single-choice list, so it must
            // stay 0 or 1.
            int current = settingsPrefs.getInt("net_txt_mode", 1);
            // The choice takes effect as soon as it is tapped; there is no confirm button.
            builder.setSingleChoiceItems(modes, current, (dialog, which) -> {
                if (which == 0) {
                    if (FloatWindowService.interShown == 1) {
                        View_Xfc_Inter.uploadText.setVisibility(View.GONE);
                        ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
                        if (uploadIcon != null) uploadIcon.setVisibility(View.GONE);
                    }
                    netModePref.setSummary("仅下载");
                } else if (which == 1) {
                    if (FloatWindowService.interShown == 1) {
                        View_Xfc_Inter.uploadText.setVisibility(View.VISIBLE);
                        // 只有图标开关开启时才显示上传图标，否则保持隐藏
                        boolean netIconEnabled = settingsPrefs.getBoolean("prf_net_icon_switch", true);
                        ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
                        if (uploadIcon != null) uploadIcon.setVisibility(netIconEnabled ? View.VISIBLE : View.GONE);
                    }
                    netModePref.setSummary("上传与下载");
                }
                // Stored after the live overlay is updated, so the next refresh or icon toggle
                // sees the same mode.
                settingsEditor.putInt("net_txt_mode", which).apply();
                settingsEditor.commit();
                dialog.dismiss();
            });
            builder.create().show();
            return true;
        });
        // Size is a text size in sp from 0 to 100 with default 15; the slider requires the stored
        // value to fall in that range.
        netSizePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("网速大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // Only the upper bound is set here; the lower bound comes from the Slider default or
            // the layout.
            s.setValueTo(100);
            s.setValue(settingsPrefs.getInt("net_txt_size", 15));
            // Every slider movement saves and applies immediately, so the positive button only
            // closes the dialog.
            s.addOnChangeListener((sl, val, fromUser) -> applyNetSize((int) val));
            b.setPositiveButton("确定", null);
            // Reset writes 15 back through the same path as a slider change, updating summary,
            // storage and the live overlay.
            b.setNegativeButton("恢复默认", (d, w) -> {
                applyNetSize(15);
                Toast.makeText(rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
            });
            b.show();
            return true;
        });
        netColorPref.setOnPreferenceClickListener(pref -> {
            // Default opaque green; it is both the initial colour when nothing is stored and the
            // value written by the reset button.
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("net_txt_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("网速颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(this::applyNetColor)
                    .setPositiveButton("确定", (dialog, selectedColor, allColors) -> applyNetColor(selectedColor))
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        // Reset goes through applyNetColor, so the row icon tint, the stored value
                        // and the live overlay all change together.
                        applyNetColor(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        // Alpha for this overlay is stored as a float from 0.0 to 1.0 while the slider shows 0 to
        // 100.
        netAlphaPref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("网速透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            // seekbar 0-100 ; 存储值 0.0-1.0
            s.setValue(Math.round(settingsPrefs.getFloat("net_txt_alpha", 1.0f) * 100));
            // A stored 0.75 opens the slider at 75; moving it to 40 stores 0.4 and sets the
            // overlay view alpha to 0.4.
            s.addOnChangeListener((sl, val, fromUser) -> {
                netAlphaPref.setSummary(val + "%");
                // val is a float, so the summary set just above reads like "40.0%", while
                // refreshNetSettings later shows it as "40%".
                settingsEditor.putFloat("net_txt_alpha", val / 100f).apply();
                settingsEditor.commit();
                // The alpha is applied to the whole net overlay view, including its icons.
                if (FloatWindowService.interShown == 1) FloatWindowService.interView.setAlpha(val / 100f);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        // The upload icon depends on two settings at once: it is visible only when this switch is
        // on and the net mode is not download only.
        netIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_net_icon_switch", enabled).apply();
            if (FloatWindowService.interShown == 1) {
                // 上传图标：模式为"仅下载"时隐藏，其他情况按开关显示
                ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
                if (uploadIcon != null) {
                    // Mode 0 hides the upload icon whatever the switch says, matching what the
                    // mode dialog does.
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
        clockSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object val) {
                // Turning off needs no network; the switch is unchecked first, rows re-synced,
                // then the clock overlay removed.
                if (clockSwitch.isChecked()) {
                    clockSwitch.setChecked(false);
                    syncEnabledStates();
                    View_Xfc_Clock.remove(requireActivity());
                } else {
                    // The same gate as the net switch: no connection, missing login or an active
                    // VPN all leave the clock switch off.
                    if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(requireActivity());
                        clockSwitch.setChecked(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(requireActivity())) {
                            return false;
                        }
                        // The login request is identical for every module; only the reply handler
                        // differs in which switch and overlay it drives.
                        OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        // On a transport or server error the switch is forced off
                                        // and the dependent rows greyed out.
                                        clockSwitch.setChecked(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        try {
                                            // The reply must be JSON with string fields title, sum
                                            // and grade; getString throws JSONException for a
                                            // missing field, which is caught below and leaves the
                                            // switch as it is.
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            // Two conditions must hold: the title must equal the
                                            // success text and the sum field must equal this
                                            // device's id; if either fails nothing changes and the
                                            // switch stays off.
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(requireActivity()).equals(j.getString("sum"))) {
                                                // Only the two VIP grade strings enable the clock;
                                                // any other grade shows the membership dialog.
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    clockSwitch.setChecked(true);
                                                    syncEnabledStates();
                                                    // The switch stays checked even when the base
                                                    // overlay is hidden; the Toast tells the user
                                                    // nothing will appear until indexShown is 1.
                                                    if (FloatWindowService.indexShown == 1) {
                                                        FloatWindowService.showClock(requireActivity());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(requireActivity());
                                                    clockSwitch.setChecked(false);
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
                // False on every path; the switch state is set only by the code above or by the
                // asynchronous reply.
                return false;
            }
        });
        // Same background rule as netBgSwitch, applied to the clock card and gated on clockShown.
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("时钟模式");
            // The stored type is the checked index, 0 for digital and 1 for analog, with 0 as
            // default.
            b.setSingleChoiceItems(new String[]{"数字时钟", "模拟时钟"}, settingsPrefs.getInt("xfc_clock_type", 0), (dialog, which) -> {
                applyClockType(which);
                dialog.dismiss();
            });
            b.create().show();
            return true;
        });
        clockSizePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("时钟大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            // Same 0 to 100 sp range and default 15 as the net size; each change goes through
            // applyClockSize.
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
            // The clock's default colour differs from the other modules' green; it is reused by
            // refreshClockSettings for the row tint.
            int defaultColor = 0xFF4285F4;
            int currentColor = settingsPrefs.getInt("xfc_clock_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("时钟颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("时钟透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            // Stored as a float from 0.0 to 1.0; a stored 0.5 opens the slider at 50.
            s.setValue(Math.round(settingsPrefs.getFloat("xfc_clock_alpha", 1.0f) * 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                clockAlphaPref.setSummary(val + "%");
                settingsEditor.putFloat("xfc_clock_alpha", val / 100f).apply();
                settingsEditor.commit();
                // Applies to the whole clock overlay view, not only to the text.
                if (FloatWindowService.clockShown == 1) FloatWindowService.clockView.setAlpha(val / 100f);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        // Only the icon's visibility changes; the clock text is not touched.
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
        batteryWdSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object val) {
                // Same toggle and login flow as the clock switch, driving the temperature overlay
                // whose shown flag is cpuShown.
                if (batteryWdSwitch.isChecked()) {
                    batteryWdSwitch.setChecked(false);
                    syncEnabledStates();
                    View_Xfc_Cpuwd.remove(requireActivity());
                } else {
                    if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(requireActivity());
                        batteryWdSwitch.setChecked(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(requireActivity())) {
                            return false;
                        }
                        OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        batteryWdSwitch.setChecked(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            // Same success test as the clock handler: the success
                                            // title plus a sum field equal to this device's id.
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(requireActivity()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    batteryWdSwitch.setChecked(true);
                                                    if (FloatWindowService.indexShown == 1) {
                                                        FloatWindowService.showCpuTemp(requireActivity());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                    // Here the enable states are synced after the
                                                    // overlay is shown, while the clock handler syncs
                                                    // before; both end in the same row states.
                                                    syncEnabledStates();
                                                } else {
                                                    Zxjl_Mode.showVipDialog(requireActivity());
                                                    batteryWdSwitch.setChecked(false);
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
        // Same background rule as netBgSwitch, applied to the temperature card and gated on
        // cpuShown.
        batteryWdBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("battery_wd_bg_switch", enabled).apply();
            MaterialCardView card = View_Xfc_Cpuwd.card;
            if (FloatWindowService.cpuShown == 1 && card != null) {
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
        // This size range runs up to 150 rather than 100, default 15, and is stored as an int.
        batteryWdSizePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("电池温度大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // The slider needs the stored value inside its range; a value above 150 written
            // elsewhere would not fit.
            s.setValueTo(150);
            s.setValue(settingsPrefs.getInt("xfc_battery_wd_size", 15));
            s.addOnChangeListener((sl, val, fromUser) -> {
                pref.setSummary(String.valueOf((int) val));
                settingsEditor.putInt("xfc_battery_wd_size", (int) val).apply();
                if (FloatWindowService.cpuShown == 1) View_Xfc_Cpuwd.set_battery_wd_size((int) val);
            });
            b.setPositiveButton("确定", null);
            // Reset is delegated to a listener object built from this fragment and the row, so the
            // default it restores is defined there.
            b.setNegativeButton("恢复默认", new ResetSizeClickListener(this, pref));
            b.show();
            return true;
        });
        // Unlike the other colour rows, this one has no helper method; each of the three callbacks
        // repeats tint, store and live update.
        batteryWdColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_battery_wd_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("电池温度颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorSelectedListener(c -> {
                        // Every colour moved over in the picker is stored at once, so closing the
                        // dialog without confirming keeps the last colour touched.
                        tintPreferenceIcon(pref, c);
                        settingsEditor.putInt("xfc_battery_wd_color", c).apply();
                        if (FloatWindowService.cpuShown == 1) View_Xfc_Cpuwd.set_battery_wd_color(c);
                    })
                    .setPositiveButton("确定", (dialog, ws, allColors) -> {
                        tintPreferenceIcon(pref, ws);
                        settingsEditor.putInt("xfc_battery_wd_color", ws).apply();
                        if (FloatWindowService.cpuShown == 1) View_Xfc_Cpuwd.set_battery_wd_color(ws);
                    })
                    .setNegativeButton("恢复默认", (dialog, which) -> {
                        // Reset writes opaque green, the same default the dialog opened with when
                        // nothing was stored.
                        tintPreferenceIcon(pref, defaultColor);
                        settingsEditor.putInt("xfc_battery_wd_color", defaultColor).apply();
                        if (FloatWindowService.cpuShown == 1) View_Xfc_Cpuwd.set_battery_wd_color(defaultColor);
                        Toast.makeText(rootLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
                    })
                    .build().show();
            return true;
        });
        batteryWdAlphaPref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("电池温度透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            // Temperature alpha is stored as an int percentage from 0 to 100, not as a float like
            // the net, clock and battery alpha.
            s.setValue(settingsPrefs.getInt("xfc_battery_wd_alpha", 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                pref.setSummary((int) val + "%");
                settingsEditor.putInt("xfc_battery_wd_alpha", (int) val).apply();
                if (FloatWindowService.cpuShown == 1) View_Xfc_Cpuwd.set_battery_wd_alpha((int) val);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        // Same icon-visibility rule as the clock icon switch, gated on cpuShown.
        batteryWdIconSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_battery_wd_icon_switch", enabled).apply();
            ImageView icon = View_Xfc_Cpuwd.icon;
            if (FloatWindowService.cpuShown == 1 && icon != null) {
                icon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            return true;
        });
        // ==================== 电量模块 ====================
        batterySwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object val) {
                // Turning off removes the battery overlay first, then unchecks the switch and
                // re-syncs the rows.
                if (batterySwitch.isChecked()) {
                    View_Xfc_Battery.remove(requireActivity());
                    batterySwitch.setChecked(false);
                    syncEnabledStates();
                } else {
                    if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(requireActivity());
                        batterySwitch.setChecked(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(requireActivity())) {
                            return false;
                        }
                        OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        batterySwitch.setChecked(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(requireActivity()).equals(j.getString("sum"))) {
                                                // Same grade test as the other modules; on success
                                                // the battery overlay is shown only if the base
                                                // overlay is up.
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    batterySwitch.setChecked(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.indexShown == 1) {
                                                        FloatWindowService.showBattery(requireActivity());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(requireActivity());
                                                    batterySwitch.setChecked(false);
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
        // Style 0 is the bar and style 1 the numeric text; only the numeric style allows the size
        // row and the mobile switch.
        batteryStylePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("电量样式");
            String[] styles = {"电量条", "数字电量"};
            builder.setSingleChoiceItems(styles, settingsPrefs.getInt("xfc_battery_style", 0), (dialog, which) -> {
                // The stored style is read by updateEnabledStates and applyBatterySize, which both
                // treat 1 as numeric.
                settingsEditor.putInt("xfc_battery_style", which).apply();
                batteryStylePref.setSummary(styles[which]);
                // 清除保存的位置
                settingsEditor.remove("xfc_battery_loc").apply();
                // 数字模式下启用 mobile 开关和大小项，电量条模式下禁用并关闭 mobile 开关
                if (which == 1) {
                    // Numeric style enables the mobile switch but keeps its earlier checked state.
                    batteryMobileSwitch.setEnabled(true);
                    batterySizePref.setEnabled(true);
                } else {
                    // The bar style also unchecks the mobile switch, matching the rule applied in
                    // updateEnabledStates.
                    batteryMobileSwitch.setEnabled(false);
                    batteryMobileSwitch.setChecked(false);
                    batterySizePref.setEnabled(false);
                }
                if (FloatWindowService.batteryShown == 1) {
                    // 重建电池模块以应用新布局
                    View_Xfc_Battery.remove(requireActivity());
                    // The overlay is removed and shown again because the bar and numeric styles
                    // use different layouts; the saved position key removed just above is cleared
                    // at the same time.
                    FloatWindowService.showBattery(requireActivity());
                }
                dialog.dismiss();
            });
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return true;
        });
        // Size applies only in numeric style; applyBatterySize stores the value in both styles but
        // updates the live text only when the style is 1.
        batterySizePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("电量大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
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
        // Same background rule as netBgSwitch, applied to the battery card and gated on
        // batteryShown.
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
        // A change rebuilds the battery overlay so the new setting is read when the overlay is
        // created again.
        batteryMobileSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            settingsEditor.putBoolean("prf_battery_mobile", enabled).apply();
            if (FloatWindowService.batteryShown == 1) {
                // 重建电池模块
                View_Xfc_Battery.remove(requireActivity());
                FloatWindowService.showBattery(requireActivity());
            }
            return true;
        });
        // applyBatteryColor colours the bar, the numeric text and the icon, so one colour serves
        // both styles.
        batteryColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_battery_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("电量条颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("电量条透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            s.setValueTo(100);
            // Stored as a float from 0.0 to 1.0, but only the bar view's alpha is changed live,
            // not the numeric text.
            s.setValue(Math.round(settingsPrefs.getFloat("xfc_battery_alpha", 1.0f) * 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                batteryAlphaPref.setSummary(val + "%");
                settingsEditor.putFloat("xfc_battery_alpha", val / 100f).apply();
                settingsEditor.commit();
                if (FloatWindowService.batteryShown == 1) View_Xfc_Battery.batteryBar.setAlpha(val / 100f);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        // Same icon-visibility rule as the other modules, gated on batteryShown.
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
            // Turning off removes the frame-rate overlay and re-syncs rows; turning on needs a
            // connection and a stored login.
            if (fpsSwitch.isChecked()) {
                View_Xfc_Fps.remove(requireActivity());
                fpsSwitch.setChecked(false);
                syncEnabledStates();
            } else {
                // Without a connection nothing happens; with a missing login only the membership
                // dialog is shown, and the switch stays unchecked because the listener returns
                // false.
                if (NetworkUtils.isInternetAvailable(requireActivity())) {
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(requireActivity());
                    } else {
                        if (NetworkUtils.isVpnConnected(requireActivity())) {
                            return false;
                        }
                        // The reply for the frame-rate module is handled by a separate callback
                        // object given this fragment.
                        OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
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
            // False on every path, so the switch reflects only what the callback or the turn-off
            // branch sets.
            return false;
        });
        // Same background rule as netBgSwitch, applied to the frame-rate card and gated on
        // fpsShown.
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
        // Text size in sp from 0 to 100, default 15, applied through applyFpsSize.
        fpsSizePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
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
        // Same picker settings as the other text overlays; each selection goes through
        // applyFpsColor.
        fpsColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_fps_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("设置颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("帧率透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // Frame-rate alpha is stored as an int percentage with default 100.
            s.setValue(settingsPrefs.getInt("xfc_fps_alpha", 100));
            s.addOnChangeListener((sl, val, fromUser) -> {
                settingsEditor.putInt("xfc_fps_alpha", (int) val);
                settingsEditor.apply();
                settingsEditor.commit();
                fpsAlphaPref.setSummary(val + "％");
                // val is a float, so val / 100 is a float division: 40 gives 0.4 for the text view
                // alpha.
                if (FloatWindowService.fpsShown == 1) View_Xfc_Fps.fpsText.setAlpha(val / 100);
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        // Same icon-visibility rule as the other modules, gated on fpsShown.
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
        xfcCutSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object val) {
                // Turning off removes the view directly through the window manager held by
                // FloatWindowService and resets cutShown to 0 so later code treats it as hidden.
                if (xfcCutSwitch.isChecked()) {
                    if (FloatWindowService.cutShown == 1) {
                        // removeView is guarded by cutShown == 1, because removing a view that is
                        // not attached to the window manager throws.
                        FloatWindowService.cutWm.removeView(FloatWindowService.cutView);
                        FloatWindowService.cutShown = 0;
                    }
                    xfcCutSwitch.setChecked(false);
                    syncEnabledStates();
                } else {
                    if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(requireActivity());
                        xfcCutSwitch.setChecked(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(requireActivity())) {
                            return false;
                        }
                        // Same login request; on a VIP reply the image overlay is shown through
                        // showCut when the base overlay is up.
                        OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        xfcCutSwitch.setChecked(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(requireActivity()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    xfcCutSwitch.setChecked(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.indexShown == 1) {
                                                        FloatWindowService.showCut(requireActivity());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(requireActivity());
                                                    xfcCutSwitch.setChecked(false);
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("快速切换模式");
            String[] modes = {"简洁切换模式", "详尽切换模式"};
            // The stored mode is the checked index; 0 and 1 map to the two listed labels.
            b.setSingleChoiceItems(modes, settingsPrefs.getInt("xfc_cut_mode", 0), (dialog, which) -> {
                if (which == 0) {
                    xfcCutModePref.setSummary("简洁切换模式");
                }
                if (which == 1) {
                    xfcCutModePref.setSummary("详尽切换模式");
                }
                // Only two entries are listed in this dialog, so this branch runs only if which
                // equals 2.
                if (which == 2) {
                    xfcCutModePref.setSummary("快速开关模式");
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
            // This colour picker shows an alpha slider, so the stored colour can be partly
            // transparent, unlike the text overlays whose pickers hide alpha.
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("设置颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("图标大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // Size here is the image width and height in pixels, 0 to 1000, default 100, written
            // straight into the layout params.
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("图标透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // 存储值 0-255，滑块 0-100
            s.setValue((int) (settingsPrefs.getInt("xfc_cut_mod_img_alpha", 255) / 2.55));
            // The slider shows 0 to 100 while storage uses 0 to 255: a stored 255 opens at 100
            // because 255 / 2.55 = 100, and slider 40 stores 102 because 40 × 2.55 = 102.
            s.addOnChangeListener((sl, val, fromUser) -> {
                settingsEditor.putInt("xfc_cut_mod_img_alpha", (int) (val * 2.55));
                settingsEditor.apply();
                settingsEditor.commit();
                xfcCutAlphaPref.setSummary(val + "％");
                if (FloatWindowService.cutShown == 1) {
                    // setImageAlpha takes the same 0 to 255 value that is stored, so the live
                    // image and the saved value agree.
                    View_Xfc_Cut.image.setImageAlpha((int) (val * 2.55));
                }
            });
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        xfcCutPathPref.setOnPreferenceClickListener(pref -> {
            String[] items = {"选择图标", "恢复默认"};
            new MaterialAlertDialogBuilder(requireActivity()).setTitle("设置图标").setItems(items, (dialog, which) -> {
                if (which == 0) {
                    // ACTION_PICK on the images collection lets a gallery app return a content
                    // Uri, which iconPickerLauncher then decodes.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    iconPickerLauncher.launch(intent);
                } else if (which == 1) {
                    // The default image is rebuilt from a drawable resource; "main" is the stored
                    // marker that the summary code turns into the default label.
                    applyXfcCutImage("main", BitmapLoader.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_polymer_black_24dp, requireActivity().getTheme())));
                    // Opaque green tints the default icon, in contrast to the transparent filter
                    // used for picked images.
                    applyXfcCutImgColor(0xFF00FF00);
                    Toast.makeText(requireActivity(), "已恢复默认", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }).show();
            return true;
        });
        // ==================== 悬浮开模块 ====================
        xfcCutOpenSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object val) {
                // Same toggle and login flow as the first image overlay, with openShown as its
                // shown flag and showCutOpen to display it.
                if (xfcCutOpenSwitch.isChecked()) {
                    View_Xfc_Open.remove(requireActivity());
                    xfcCutOpenSwitch.setChecked(false);
                    syncEnabledStates();
                } else {
                    if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                    String user_name = settingsPrefs.getString("user_name", "v");
                    String user_pass = settingsPrefs.getString("user_pass", "v");
                    if (user_name.equals("v") || user_pass.equals("v")) {
                        Zxjl_Mode.showVipDialog(requireActivity());
                        xfcCutOpenSwitch.setChecked(false);
                        syncEnabledStates();
                    } else {
                        if (NetworkUtils.isVpnConnected(requireActivity())) {
                            return false;
                        }
                        // Identical request; only the switch and overlay touched in the reply
                        // differ.
                        OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", user_name)
                                .params("pass", user_pass)
                                .cacheTime(200)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        xfcCutOpenSwitch.setChecked(false);
                                        syncEnabledStates();
                                    }
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        try {
                                            JSONObject j = new JSONObject(body);
                                            String title = j.getString("title");
                                            if (title.equals("成功") && DeviceIdUtil.getDeviceId(requireActivity()).equals(j.getString("sum"))) {
                                                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                                                    xfcCutOpenSwitch.setChecked(true);
                                                    syncEnabledStates();
                                                    if (FloatWindowService.indexShown == 1) {
                                                        FloatWindowService.showCutOpen(requireActivity());
                                                    } else {
                                                        Toast.makeText(rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Zxjl_Mode.showVipDialog(requireActivity());
                                                    xfcCutOpenSwitch.setChecked(false);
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
        // The picker allows alpha, and applyXfcCutOpenColor applies the colour as an SRC_ATOP
        // filter on the image.
        xfcCutOpenColorPref.setOnPreferenceClickListener(pref -> {
            int defaultColor = 0xFF00FF00;
            int currentColor = settingsPrefs.getInt("xfc_cut_open_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("设置颜色")
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // Stored as an int percentage with default 100 and applied as view alpha value / 100f.
            s.setValue(settingsPrefs.getInt("xfc_cut_open_alpha", 100));
            s.addOnChangeListener((sl, val, fromUser) -> applyXfcCutOpenAlpha((int) val));
            b.setPositiveButton("确定", null);
            b.show();
            return true;
        });
        xfcCutOpenSizePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("图标大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            b.setView(v);
            Slider s = v.findViewById(R.id.u_dsb);
            // Pixel size from 0 to 1000, default 100, like the first image overlay.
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
            new MaterialAlertDialogBuilder(requireActivity()).setTitle("设置图标").setItems(opts, (dialog, which) -> {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    // Result is handled by overlayIconPickerLauncher, which stores the path under
                    // xfc_cut_open_imgpath.
                    overlayIconPickerLauncher.launch(intent);
                } else if (which == 1) {
                    // Reset stores "main" with the default timer drawable and re-tints it opaque
                    // green.
                    applyXfcCutOpenImage("main", BitmapLoader.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_av_timer_24, requireActivity().getTheme())));
                    applyXfcCutOpenColor(0xFF00FF00);
                }
                dialog.dismiss();
            }).show();
            return true;
        });

        // ==================== 状态栏合并模块 ====================
        mergeFloatSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            // The merged overlay uses newVal rather than isChecked, and on the off path returns
            // true so the framework itself records the unchecked state.
            boolean enable = (Boolean) newVal;
            if (enable) {
                // The on path follows the same gates as the other modules: connection, stored
                // login and no VPN.
                if (!NetworkUtils.isInternetAvailable(requireActivity())) return false;
                String user_name = settingsPrefs.getString("user_name", "v");
                String user_pass = settingsPrefs.getString("user_pass", "v");
                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showVipDialog(requireActivity());
                    mergeFloatSwitch.setChecked(false);
                    // Passing false disables the merge sub-rows and re-enables the separate module
                    // switches.
                    updateEnabledStates(false);
                    return false;
                }
                if (NetworkUtils.isVpnConnected(requireActivity())) {
                    return false;
                }
                // The merged overlay's reply is handled by its own callback object given this
                // fragment.
                OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new FloatFeaturesVipCallback(this));
                // False here, so the switch turns on only if the callback checks it.
                return false;
            } else {
                // The off state is also written to settingsPrefs under the switch key, next to
                // whatever the framework persists.
                settingsEditor.putBoolean("prf_merge_float_switch", false).apply();
                updateEnabledStates(false);
                // The merged window is removed before the separate overlays are shown again below.
                View_Xfc_Merge_Float.removeFloatView(requireActivity());
                // 关闭合并浮窗后，若对应功能仍开启，立即恢复独立浮窗
                if (netSwitch.isChecked()) FloatWindowService.showInter(requireActivity());
                if (clockSwitch.isChecked()) FloatWindowService.showClock(requireActivity());
                if (fpsSwitch.isChecked()) FloatWindowService.showFps(requireActivity());
                if (batteryWdSwitch.isChecked()) FloatWindowService.showCpuTemp(requireActivity());
                if (batterySwitch.isChecked()) FloatWindowService.showBattery(requireActivity());
                // True lets the framework record the unchecked state itself.
                return true;
            }
        });
        mergeDisplayItemsPref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("选择显示项目");
            String[] items = {"网速(仅下载)", "时钟", "帧率", "电池温度", "电量(数字)"};
            // Indices 0 to 4 are net, clock, frame rate, temperature and battery, the same order
            // as the sort ids used by showMergeSortDialog.
            boolean[] checked = {
                    settingsPrefs.getBoolean("merge_show_net", true),
                    settingsPrefs.getBoolean("merge_show_clock", true),
                    settingsPrefs.getBoolean("merge_show_fps", true),
                    settingsPrefs.getBoolean("merge_show_cpuwd", true),
                    settingsPrefs.getBoolean("merge_show_battery", true)
            };
            // Each tick is only staged on the shared editor; nothing is written until an apply
            // runs.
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
                // Writes the staged ticks, then rebuilds the merged overlay so it reads the new
                // set of items.
                settingsEditor.apply();
                if (FloatWindowService.mergeShown == 1) {
                    View_Xfc_Merge_Float.removeFloatView(requireActivity());
                    FloatWindowService.showMergeFloat(requireActivity());
                }
            });
            b.setNegativeButton("取消", null);
            b.show();
            return true;
        });
        mergeSortItemsPref.setOnPreferenceClickListener(pref -> {
            // The sort dialog lists only items currently ticked in the display-items dialog.
            showMergeSortDialog();
            return true;
        });
        // 排列样式
        mergeLayoutStylePref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("排列样式");
            String[] styles = {"竖向排列", "横向排列"};
            // Stored style 0 is vertical and 1 horizontal, defaulting to horizontal;
            // refreshMergeSettings uses the same mapping.
            int current = settingsPrefs.getInt("merge_layout_style", 1);
            builder.setSingleChoiceItems(styles, current, (dialog, which) -> {
                // Saved immediately on tap; the positive button only closes the dialog.
                settingsEditor.putInt("merge_layout_style", which).apply();
                mergeLayoutStylePref.setSummary(styles[which]);
                // The merged overlay is rebuilt so the new layout direction takes effect.
                if (FloatWindowService.mergeShown == 1) {
                    View_Xfc_Merge_Float.removeFloatView(requireActivity());
                    FloatWindowService.showMergeFloat(requireActivity());
                }
                dialog.dismiss();
            });
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return true;
        });
        // 统一颜色
        mergeColorPref.setOnPreferenceClickListener(pref -> {
            // Default opaque white; it matches the -1 default that refreshMergeSettings and
            // collectPreferences read for this key.
            int defaultColor = 0xFFFFFFFF;
            int current = settingsPrefs.getInt("merge_color", defaultColor);
            ColorPickerDialogBuilder.with(requireActivity())
                    .setTitle("统一颜色")
                    .initialColor(current)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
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
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("统一大小");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            Slider s = v.findViewById(R.id.u_dsb);
            // Text size is limited to 8 to 15 with default 14, so a stored float must stay in that
            // range for the slider.
            s.setValueFrom(8.0f);
            s.setValueTo(15.0f);
            s.setValue(settingsPrefs.getFloat("merge_size", 14.0f));
            // Slider moves change only the live overlay; the value is saved only by the positive
            // button.
            s.addOnChangeListener((sl, val, fromUser) -> {
                if (FloatWindowService.mergeShown == 1) View_Xfc_Merge_Float.setTextSize(val);
            });
            b.setView(v);
            b.setPositiveButton("确定", (d, w) -> {
                // Reads the slider's final value at confirm time; the summary is not updated here,
                // unlike the reset branch, which sets it to 14.
                settingsEditor.putFloat("merge_size", s.getValue());
                settingsEditor.apply();
            });
            // Reset saves 14 at once and applies it to the live overlay if shown.
            b.setNeutralButton("恢复默认", (d, w) -> {
                settingsEditor.putFloat("merge_size", 14.0f).apply();
                if (FloatWindowService.mergeShown == 1) View_Xfc_Merge_Float.setTextSize(14.0f);
                mergeSizePref.setSummary("14");
            });
            b.setNegativeButton("取消", null);
            b.show();
            return true;
        });
        // 统一透明度
        mergeAlphaPref.setOnPreferenceClickListener(pref -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("统一透明度");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
            Slider s = v.findViewById(R.id.u_dsb);
            // Range 0.1 to 1.0 in steps of 0.1, so the stored float must be one of those steps;
            // for example 0.7 opens the slider at the seventh position.
            s.setValueFrom(0.1f);
            s.setValueTo(1.0f);
            s.setStepSize(0.1f);
            // The default 1.0 is the top of the range and a valid step.
            s.setValue(settingsPrefs.getFloat("merge_alpha", 1.0f));
            s.addOnChangeListener((sl, val, fromUser) -> {
                if (FloatWindowService.mergeShown == 1) {
                    FloatWindowService.mergeView.setAlpha(val);
                }
                // The summary is shown as a whole percentage: 0.7 × 100 cast to int; float
                // rounding can make such a product fall just below the whole number, which the
                // cast then truncates.
                mergeAlphaPref.setSummary(String.valueOf((int) (val * 100)) + "%");
            });
            b.setView(v);
            // Only the positive button saves; moving the slider alone changes the live alpha and
            // the summary.
            b.setPositiveButton("确定", (d, w) -> {
                settingsEditor.putFloat("merge_alpha", s.getValue());
                settingsEditor.apply();
                mergeAlphaPref.setSummary(String.valueOf((int) (s.getValue() * 100)) + "%");
            });
            b.setNeutralButton("恢复默认", (d, w) -> {
                settingsEditor.putFloat("merge_alpha", 1.0f).apply();
                if (FloatWindowService.mergeShown == 1) FloatWindowService.mergeView.setAlpha(1.0f);
                mergeAlphaPref.setSummary("100%");
            });
            b.setNegativeButton("取消", null);
            b.show();
            return true;
        });
        // 浮窗背景
        mergeBgSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            // The setting is saved even when the merged overlay is hidden, and setBackground is
            // applied only when it is shown.
            settingsEditor.putBoolean("merge_bg_switch", enabled).apply();
            if (FloatWindowService.mergeShown == 1) {
                View_Xfc_Merge_Float.setBackground(enabled);
            }
            return true;
        });
        mergeMobileSwitch.setOnPreferenceChangeListener((pref, newVal) -> {
            boolean enabled = (Boolean) newVal;
            // Only persisted here; this listener does not touch any overlay.
            settingsEditor.putBoolean("prf_merge_mobile", enabled).apply();
            return true;
        });
    }

    // ==================== 刷新方法 ====================
    private void refreshAllSettings() {
        // Each refresh reads its own storage format: net, clock and battery alpha are floats from
        // 0 to 1, temperature, frame-rate and second-image alpha are int percentages, the first
        // image alpha is 0 to 255, and merge alpha is a float from 0.1 to 1.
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
        // Mode 0 hides the upload text of a visible net overlay; unlike the mode dialog, this
        // refresh leaves the upload icon alone.
        if (settingsPrefs.getInt("net_txt_mode", 1) == 0) {
            if (FloatWindowService.interShown == 1) {
                View_Xfc_Inter.uploadText.setVisibility(View.GONE);
            }
            netModePref.setSummary("仅下载");
        }
        // Both checks read the same key, so a stored value other than 0 or 1 leaves the summary as
        // set in the XML.
        if (settingsPrefs.getInt("net_txt_mode", 1) == 1) {
            if (FloatWindowService.interShown == 1) {
                View_Xfc_Inter.uploadText.setVisibility(View.VISIBLE);
            }
            netModePref.setSummary("上传与下载");
        }
        // Size and alpha summaries use the same defaults as their dialogs, 15 and 1.0.
        netSizePref.setSummary(String.valueOf(settingsPrefs.getInt("net_txt_size", 15)));
        tintPreferenceIcon(netColorPref, settingsPrefs.getInt("net_txt_color", 0xFF00FF00));
        float alpha = settingsPrefs.getFloat("net_txt_alpha", 1.0f) * 100;
        // Casting to int drops the fraction, so a stored 0.755 shows as 75%.
        netAlphaPref.setSummary((int) alpha + "%");
    }

    private void refreshClockSettings() {
        clockSizePref.setSummary(String.valueOf(settingsPrefs.getInt("xfc_clock_size", 15)));
        tintPreferenceIcon(clockColorPref, settingsPrefs.getInt("xfc_clock_color", 0xFF4285F4));
        float alpha = settingsPrefs.getFloat("xfc_clock_alpha", 1.0f) * 100;
        // Here the float is not cast, so a stored 1.0 shows as "100.0%".
        clockAlphaPref.setSummary(alpha + "%");
        int type = settingsPrefs.getInt("xfc_clock_type", 0);
        if (type == 0) {
            clockTypePref.setSummary("数字时钟");
        } else if (type == 1) {
            clockTypePref.setSummary("模拟时钟");
        }
    }

    private void refreshBatterySettings() {
        tintPreferenceIcon(batteryColorPref, settingsPrefs.getInt("xfc_battery_color", 0xFF00FF00));
        float alpha = settingsPrefs.getFloat("xfc_battery_alpha", 1.0f) * 100;
        batteryAlphaPref.setSummary(alpha + "%");
        if (settingsPrefs.getInt("xfc_battery_style", 0) == 0) {
            batteryStylePref.setSummary("电量条");
            // In bar style the size row is greyed out; updateEnabledStates does not change this
            // row.
            batterySizePref.setEnabled(false);
        } else {
            batteryStylePref.setSummary("数字电量");
            batterySizePref.setEnabled(true);
        }
        int savedSize = settingsPrefs.getInt("xfc_battery_size", 15);
        batterySizePref.setSummary(String.valueOf(savedSize));
    }

    private void refreshBatteryWdSettings() {
        // Temperature alpha is an int percentage, so it is shown without conversion.
        batteryWdAlphaPref.setSummary(settingsPrefs.getInt("xfc_battery_wd_alpha", 100) + "%");
        batteryWdSizePref.setSummary(String.valueOf(settingsPrefs.getInt("xfc_battery_wd_size", 15)));
        tintPreferenceIcon(batteryWdColorPref, settingsPrefs.getInt("xfc_battery_wd_color", 0xFF00FF00));
    }

    private void refreshXfcCutSettings() {
        xfcCutSizePref.setSummary(String.valueOf(settingsPrefs.getInt("xfc_cut_mod_img_size", 100)));
        // Converts 0 to 255 back to a percentage with truncation: a stored 102 gives 40.
        xfcCutAlphaPref.setSummary((int) (settingsPrefs.getInt("xfc_cut_mod_img_alpha", 255) / 2.55) + "%");
        String path = settingsPrefs.getString("xfc_cut_mod_img_path", "main");
        // "main" marks the built-in image, and the summary shows the default label instead of a
        // path.
        if (path.equals("main")) path = "默认";
        xfcCutPathPref.setSummary(path);
        int cutMode = settingsPrefs.getInt("xfc_cut_mode", 0);
        if (cutMode == 0) xfcCutModePref.setSummary("简洁切换模式");
        if (cutMode == 1) xfcCutModePref.setSummary("详尽切换模式");
        if (cutMode == 2) xfcCutModePref.setSummary("快速开关模式");
        tintPreferenceIcon(xfcCutColorPref, settingsPrefs.getInt("xfc_cut_mod_img_color", 0xFF00FF00));
    }

    private void refreshXfcOpenSettings() {
        xfcCutOpenSizePref.setSummary(String.valueOf(settingsPrefs.getInt("xfc_cut_open_size", 100)));
        xfcCutOpenAlphaPref.setSummary(settingsPrefs.getInt("xfc_cut_open_alpha", 100) + "%");
        // Reads xfc_cut_open_imgpath, the key written by applyXfcCutOpenImage, which differs in
        // form from the first image's key.
        String path = settingsPrefs.getString("xfc_cut_open_imgpath", "main");
        if (path.equals("main")) path = "默认";
        xfcCutOpenPathPref.setSummary(path);
        tintPreferenceIcon(xfcCutOpenColorPref, settingsPrefs.getInt("xfc_cut_open_color", 0xFF00FF00));
    }

    private void refreshFpsSettings() {
        // Int percentage, shown as stored.
        fpsAlphaPref.setSummary(settingsPrefs.getInt("xfc_fps_alpha", 100) + "%");
        fpsSizePref.setSummary(String.valueOf(settingsPrefs.getInt("xfc_fps_size", 15)));
        tintPreferenceIcon(fpsColorPref, settingsPrefs.getInt("xfc_fps_color", 0xFF00FF00));
    }

    private void refreshMergeSettings() {
        // The float size is truncated for display: 14.0 shows as 14.
        mergeSizePref.setSummary(String.valueOf((int) settingsPrefs.getFloat("merge_size", 14.0f)));
        mergeAlphaPref.setSummary(String.valueOf((int) (settingsPrefs.getFloat("merge_alpha", 1.0f) * 100.0f)) + "%");
        // Re-tints with the saved colour, again overriding the theme tint applied in
        // collectPreferences.
        tintPreferenceIcon(mergeColorPref, settingsPrefs.getInt("merge_color", -1));
        // Any stored value other than 0 falls through to the horizontal label.
        if (settingsPrefs.getInt("merge_layout_style", 1) == 0) {
            mergeLayoutStylePref.setSummary("竖向排列");
            return;
        }
        mergeLayoutStylePref.setSummary("横向排列");
    }
    // endregion

    // region 会员状态
    /**
     * 登录校验会员等级，据此开关各 VIP 功能；未登录时按分享次数决定是否开启免费 VIP
     */
    private void checkVipStatus() {
        // Without a connection nothing here runs, and the switches keep whatever state was
        // persisted earlier.
        if (NetworkUtils.isInternetAvailable(requireActivity())) {
            String user_name = settingsPrefs.getString("user_name", "v");
            String user_pass = settingsPrefs.getString("user_pass", "v");
            // A stored login triggers a server check; without one, the share count decides
            // instead.
            if (!user_name.equals("v") && !user_pass.equals("v")) {
                // With a VPN reported, no request is made and the method returns without changing
                // any switch.
                if (!NetworkUtils.isVpnConnected(requireActivity())) {
                    OkGo.post("https://api.example/new/user/new_api.php?type=d_login")
                            .isMultipart(true)
                            .params("user", user_name)
                            .params("pass", user_pass)
                            .cacheTime(200)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest")
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String body = response.body();
                                    try {
                                        JSONObject j = new JSONObject(body);
                                        String title = j.getString("title");
                                        // A blocked account turns off the seven VIP switches; the
                                        // password is kept.
                                        if (title.equals("拉黑")) {
                                            disableVipSwitches();
                                        }
                                        // Wrong credentials reset user_pass to the "v" sentinel,
                                        // so later toggles show the membership dialog instead of
                                        // retrying the request.
                                        if (title.equals("账号或密码错误")) {
                                            settingsEditor.putString("user_pass", "v");
                                            settingsEditor.apply();
                                            settingsEditor.commit();
                                            disableVipSwitches();
                                        }
                                        if (title.equals("成功")) {
                                            // A successful login from another device is handled
                                            // like wrong credentials: password reset and switches
                                            // off.
                                            if (!DeviceIdUtil.getDeviceId(requireActivity()).equals(j.getString("sum"))) {
                                                settingsEditor.putString("user_pass", "v");
                                                settingsEditor.apply();
                                                settingsEditor.commit();
                                                disableVipSwitches();
                                                return;
                                            }
                                            // Ordinary members may still get free VIP when the
                                            // decrypted share count reaches the threshold, which
                                            // defaults to 10.
                                            if (j.getString("grade").equals("普通用户")) {
                                                // The decrypted text must parse as an integer; the
                                                // surrounding catch handles only JSONException.
                                                if (Integer.parseInt(StringCipher.decrypt(indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="),
                                                        "wodanimade", "asadfdedwderfvgd")) >= indexPrefs.getInt("share_inter_number", 10)) {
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
                    // The reply arrives later and does not call syncEnabledStates, so sub-row
                    // enable states still reflect the values from onCreate.
                    return;
                }
            } else {
                // Logged-out users get the same share-count check, evaluated synchronously during
                // onCreate.
                if (Integer.parseInt(StringCipher.decrypt(indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="),
                        "wodanimade", "asadfdedwderfvgd")) >= indexPrefs.getInt("share_inter_number", 10)) {
                    enableFreeVip();
                    return;
                }
                disableVipSwitches();
            }
        }
    }

    /**
     * setChecked does not invoke the change listeners, so overlays already on screen are not
     * removed by this method; only the switch states change.
     */
    private void disableVipSwitches() {
        netSwitch.setChecked(false);
        clockSwitch.setChecked(false);
        batterySwitch.setChecked(false);
        xfcCutSwitch.setChecked(false);
        xfcCutOpenSwitch.setChecked(false);
        fpsSwitch.setChecked(false);
        batteryWdSwitch.setChecked(false);
    }

    /**
     * Like disableVipSwitches, this changes switch states without firing listeners, so no overlay
     * is shown here.
     */
    private void enableFreeVip() {
        netSwitch.setChecked(true);
        clockSwitch.setChecked(true);
        batterySwitch.setChecked(true);
        // The two image overlays are unchecked even under free VIP, while the other five module
        // switches are checked.
        xfcCutSwitch.setChecked(false);
        xfcCutOpenSwitch.setChecked(false);
        fpsSwitch.setChecked(true);
        batteryWdSwitch.setChecked(true);
        // The dialog text states that free VIP cannot save custom settings.
        Zxjl_Mode.showMessageDialog(requireActivity(), "免费VIP功能已开启！免费VIP无法保存自定义设置。");
    }
    // endregion

    // region 数据持久化模块
    /**
     * 共享首选项 初始化（index_sharedpreferences）
     */
    private void initIndexPrefs() {
        // Reassigns the same static fields onCreate already set, to the same file.
        indexPrefs = requireActivity().getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        indexEditor = indexPrefs.edit();
        // 解密分享次数，结果未使用
        String encrypted = indexPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw==");
        // Parsing at this point makes a malformed stored count throw during onCreate.
        int share_number = Integer.parseInt(StringCipher.decrypt(encrypted, "wodanimade", "asadfdedwderfvgd"));
        int share_inter_number = indexPrefs.getInt("share_inter_number", 10);
    }

    void syncEnabledStates() {
        // Uses the merge switch as the single input that decides which group of rows is active.
        updateEnabledStates(mergeFloatSwitch.isChecked());
    }

    /**
     * 合并浮窗开启时启用合并项并禁用各独立模块及其子项；
     * 关闭时重新启用各独立模块，并按各模块自身开关启用其子项
     */
    void updateEnabledStates(boolean mergeOn) {
        // With merge on, the merge rows are enabled and the five module master switches plus most
        // of their sub-rows are greyed out; the icon switches and the merge layout-style row are
        // not touched by either branch.
        if (mergeOn) {
            mergeDisplayItemsPref.setEnabled(true);
            mergeSortItemsPref.setEnabled(true);
            mergeColorPref.setEnabled(true);
            mergeSizePref.setEnabled(true);
            mergeAlphaPref.setEnabled(true);
            mergeBgSwitch.setEnabled(true);
            mergeMobileSwitch.setEnabled(true);
            // Disabling a master switch does not uncheck it, so the separate overlays keep their
            // checked state for when merge is turned off.
            netSwitch.setEnabled(false);
            clockSwitch.setEnabled(false);
            fpsSwitch.setEnabled(false);
            batteryWdSwitch.setEnabled(false);
            batterySwitch.setEnabled(false);
            netColorPref.setEnabled(false);
            netAlphaPref.setEnabled(false);
            netMobileSwitch.setEnabled(false);
            netModePref.setEnabled(false);
            netSizePref.setEnabled(false);
            netBgSwitch.setEnabled(false);
            clockAlphaPref.setEnabled(false);
            clockTypePref.setEnabled(false);
            clockColorPref.setEnabled(false);
            clockMobileSwitch.setEnabled(false);
            clockSizePref.setEnabled(false);
            clockBgSwitch.setEnabled(false);
            batteryWdOntouchSwitch.setEnabled(false);
            batteryWdSizePref.setEnabled(false);
            batteryWdColorPref.setEnabled(false);
            batteryWdAlphaPref.setEnabled(false);
            batteryWdBgSwitch.setEnabled(false);
            batteryAlphaPref.setEnabled(false);
            batteryColorPref.setEnabled(false);
            batteryStylePref.setEnabled(false);
            batteryBgSwitch.setEnabled(false);
            batteryMobileSwitch.setEnabled(false);
            fpsColorPref.setEnabled(false);
            fpsSizePref.setEnabled(false);
            fpsAlphaPref.setEnabled(false);
            fpsOntouchSwitch.setEnabled(false);
            fpsBgSwitch.setEnabled(false);
        } else {
            mergeDisplayItemsPref.setEnabled(false);
            mergeSortItemsPref.setEnabled(false);
            mergeColorPref.setEnabled(false);
            mergeSizePref.setEnabled(false);
            mergeAlphaPref.setEnabled(false);
            mergeBgSwitch.setEnabled(false);
            mergeMobileSwitch.setEnabled(false);
            netSwitch.setEnabled(true);
            clockSwitch.setEnabled(true);
            fpsSwitch.setEnabled(true);
            batteryWdSwitch.setEnabled(true);
            batterySwitch.setEnabled(true);

            // With merge off, each module's sub-rows follow that module's own master switch.
            boolean netEnabled = netSwitch.isChecked();
            netColorPref.setEnabled(netEnabled);
            netAlphaPref.setEnabled(netEnabled);
            netMobileSwitch.setEnabled(netEnabled);
            netModePref.setEnabled(netEnabled);
            netSizePref.setEnabled(netEnabled);
            netBgSwitch.setEnabled(netEnabled);

            boolean clockEnabled = clockSwitch.isChecked();
            clockAlphaPref.setEnabled(clockEnabled);
            clockColorPref.setEnabled(clockEnabled);
            clockTypePref.setEnabled(clockEnabled);
            clockMobileSwitch.setEnabled(clockEnabled);
            clockSizePref.setEnabled(clockEnabled);
            clockBgSwitch.setEnabled(clockEnabled);

            boolean batteryWdEnabled = batteryWdSwitch.isChecked();
            batteryWdOntouchSwitch.setEnabled(batteryWdEnabled);
            batteryWdSizePref.setEnabled(batteryWdEnabled);
            batteryWdColorPref.setEnabled(batteryWdEnabled);
            batteryWdAlphaPref.setEnabled(batteryWdEnabled);
            batteryWdBgSwitch.setEnabled(batteryWdEnabled);

            boolean batteryEnabled = batterySwitch.isChecked();
            batteryAlphaPref.setEnabled(batteryEnabled);
            batteryColorPref.setEnabled(batteryEnabled);
            batteryStylePref.setEnabled(batteryEnabled);
            batteryBgSwitch.setEnabled(batteryEnabled);
            // mobile 开关仅在数字电量模式下可用
            if (batteryEnabled && settingsPrefs.getInt("xfc_battery_style", 0) == 1) {
                batteryMobileSwitch.setEnabled(true);
            } else {
                batteryMobileSwitch.setEnabled(false);
                // Unchecking here also persists the false state, so a user's choice is lost
                // whenever the battery switch is off or the bar style is active during this pass.
                batteryMobileSwitch.setChecked(false);
            }

            boolean fpsEnabled = fpsSwitch.isChecked();
            fpsColorPref.setEnabled(fpsEnabled);
            fpsSizePref.setEnabled(fpsEnabled);
            fpsAlphaPref.setEnabled(fpsEnabled);
            fpsOntouchSwitch.setEnabled(fpsEnabled);
            fpsBgSwitch.setEnabled(fpsEnabled);
        }

        // The two image overlays are independent of merge mode, so their rows always follow their
        // own switches.
        boolean xfcCutEnabled = xfcCutSwitch.isChecked();
        xfcCutColorPref.setEnabled(xfcCutEnabled);
        xfcCutAlphaPref.setEnabled(xfcCutEnabled);
        xfcCutMobileSwitch.setEnabled(xfcCutEnabled);
        xfcCutModePref.setEnabled(xfcCutEnabled);
        xfcCutPathPref.setEnabled(xfcCutEnabled);
        xfcCutSizePref.setEnabled(xfcCutEnabled);

        // Same rule for the second image overlay's five sub-rows.
        boolean xfcCutOpenEnabled = xfcCutOpenSwitch.isChecked();
        xfcCutOpenColorPref.setEnabled(xfcCutOpenEnabled);
        xfcCutOpenPathPref.setEnabled(xfcCutOpenEnabled);
        xfcCutOpenAlphaPref.setEnabled(xfcCutOpenEnabled);
        xfcCutOpenSizePref.setEnabled(xfcCutOpenEnabled);
        xfcCutOpenMobileSwitch.setEnabled(xfcCutOpenEnabled);

        // Sets the frame-rate sub-rows from the switch again when merge is off, giving the same
        // result as the earlier branch.
        if (!mergeOn) {
            boolean fpsEnabled = fpsSwitch.isChecked();
            fpsColorPref.setEnabled(fpsEnabled);
            fpsSizePref.setEnabled(fpsEnabled);
            fpsAlphaPref.setEnabled(fpsEnabled);
            fpsOntouchSwitch.setEnabled(fpsEnabled);
            fpsBgSwitch.setEnabled(fpsEnabled);
        }
    }
    // endregion

    // region 核心功能方法
    /**
     * 网速模块 - 应用字号变更
     */
    private void applyNetSize(int size) {
        // Stores the size and updates the summary even when the overlay is hidden, so it is used
        // the next time the overlay is created.
        netSizePref.setSummary(String.valueOf(size));
        settingsEditor.putInt("net_txt_size", size);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.interShown == 1) {
            // setTextSize with a single number uses sp units, so 15 means 15 sp.
            View_Xfc_Inter.downloadText.setTextSize(size);
            View_Xfc_Inter.uploadText.setTextSize(size);
            ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
            if (uploadIcon != null) {
                // Icons are sized at 1.2 times the text size: size 15 gives 18 sp, and with a
                // scaledDensity of 3.0 that is 54 pixels for both width and height.
                float iconSizeSp = size * 1.2f;
                android.view.ViewGroup.LayoutParams lp = uploadIcon.getLayoutParams();
                if (lp != null) {
                    // scaledDensity converts sp to pixels and includes the user's font scale, so
                    // icons grow with system font settings like the text.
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
        // The row icon is tinted with the chosen colour, so it doubles as a colour swatch.
        tintPreferenceIcon(netColorPref, color);
        settingsEditor.putInt("net_txt_color", color).apply();
        settingsEditor.commit();
        if (FloatWindowService.interShown == 1) {
            View_Xfc_Inter.uploadText.setTextColor(color);
            View_Xfc_Inter.downloadText.setTextColor(color);
            ImageView uploadIcon = View_Xfc_Inter.uploadIcon;
            // Icons get an SRC_ATOP filter so only their opaque pixels take the text colour.
            if (uploadIcon != null) uploadIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ImageView downloadIcon = View_Xfc_Inter.downloadIcon;
            if (downloadIcon != null) downloadIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 电量模块 - 应用字号变更（仅数字电量模式）
     */
    private void applyBatterySize(int size) {
        // The value is stored and the summary updated in either battery style.
        batterySizePref.setSummary(String.valueOf(size));
        settingsEditor.putInt("xfc_battery_size", size);
        settingsEditor.apply();
        settingsEditor.commit();
        // The live text is resized only in numeric style, where batteryText exists; in bar style
        // only the stored value changes.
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
        // One colour drives the bar, the numeric text and the icon.
        tintPreferenceIcon(batteryColorPref, color);
        settingsEditor.putInt("xfc_battery_color", color).apply();
        settingsEditor.commit();
        if (FloatWindowService.batteryShown == 1) {
            // batteryBar is dereferenced without a null check, so a shown battery overlay is
            // expected to have its bar view created.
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
        // The clock size drives both the digital text and the analog clock, so switching type
        // keeps the same size.
        clockSizePref.setSummary(String.valueOf(size));
        settingsEditor.putInt("xfc_clock_size", size);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.clockShown == 1) {
            View_Xfc_Clock.clockText.setTextSize(size);
            // The analog clock is resized through a helper of the clock view class, while the text
            // uses sp directly.
            View_Xfc_Clock.setAnalogClockSize(View_Xfc_Clock.analogClock, size);
            ImageView icon = View_Xfc_Clock.icon;
            if (icon != null) {
                // Same 1.2× icon rule as the net overlay: size 20 gives a 24 sp icon.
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
        // Both the digital text and the analog clock receive the colour, so either type shows it
        // after a later switch.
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

    /**
     * Type 0 is digital and 1 analog; other values leave the summary unchanged but are still
     * stored.
     */
    private void applyClockType(int type) {
        if (type == 0) {
            clockTypePref.setSummary("数字时钟");
        } else if (type == 1) {
            clockTypePref.setSummary("模拟时钟");
        }
        if (FloatWindowService.clockShown == 1) {
            // The clock view class swaps which of its two views is visible; the overlay is not
            // rebuilt.
            View_Xfc_Clock.setClockType(View_Xfc_Clock.analogClock, View_Xfc_Clock.clockText, type);
        }
        // Saved after the live change, so refreshClockSettings shows the matching label next time.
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
        // Stored before the UI update so the value persists even if the overlay is hidden.
        settingsEditor.apply();
        settingsEditor.commit();
        xfcCutOpenSizePref.setSummary(String.valueOf(value));
        // Sizes are raw pixels: value 100 sets the image to 100 × 100 pixels.
        if (FloatWindowService.openShown == 1) {
            android.view.ViewGroup.LayoutParams params = View_Xfc_Open.image.getLayoutParams();
            // getLayoutParams is expected to be non-null here because the image is part of a shown
            // overlay.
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
        // Stored as an int percentage; the view alpha below is that value divided by 100, so 60
        // gives 0.6.
        settingsEditor.apply();
        settingsEditor.commit();
        xfcCutOpenAlphaPref.setSummary(value + "％");
        if (FloatWindowService.openShown == 1) {
            // Uses view alpha, unlike the first image overlay, which uses setImageAlpha on a 0 to
            // 255 scale.
            View_Xfc_Open.image.setAlpha(value / 100f);
        }
    }

    /**
     * 悬浮开模块 - 应用颜色变更
     */
    private void applyXfcCutOpenColor(int color) {
        // 更新设置
        tintPreferenceIcon(xfcCutOpenColorPref, color);
        // The colour is stored even when the overlay is hidden, so it is applied when the overlay
        // is next created.
        settingsEditor.putInt("xfc_cut_open_color", color);
        settingsEditor.apply();
        settingsEditor.commit();
        if (FloatWindowService.openShown == 1) {
            // SRC_ATOP tints only opaque pixels; a colour with zero alpha leaves the image
            // unchanged.
            View_Xfc_Open.image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 悬浮开模块 - 应用图标变更
     */
    private void applyXfcCutOpenImage(String path, Bitmap bitmap) {
        // 更新设置
        settingsEditor.putString("xfc_cut_open_imgpath", path);
        // Saved first; the summary and the live image follow.
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        if (path.equals("main")) {
            xfcCutOpenPathPref.setSummary("默认");
        } else {
            xfcCutOpenPathPref.setSummary(path);
        }
        if (FloatWindowService.openShown == 1) {
            View_Xfc_Open.image.setImageBitmap(bitmap);
            // Re-applies the stored size after replacing the bitmap, which also rewrites the same
            // size value and summary.
            applyXfcCutOpenSize(settingsPrefs.getInt("xfc_cut_open_size", 100));
        }
    }
    // endregion

    // region 悬浮剪模块辅助方法
    /**
     * 悬浮剪模块 - 应用颜色变更
     */
    private void applyXfcCutImgColor(int color) {
        // Updates the live image first, then the row icon and storage; the order does not change
        // the result.
        if (FloatWindowService.cutShown == 1) {
            View_Xfc_Cut.image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // 更新设置
        tintPreferenceIcon(xfcCutColorPref, color);
        // The key read back by refreshXfcCutSettings and by the colour dialog's initial colour.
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
        // Stored as a pixel size; 0 to 1000 in the dialog.
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        xfcCutSizePref.setSummary(String.valueOf(value));
        if (FloatWindowService.cutShown == 1) {
            android.view.ViewGroup.LayoutParams layoutParams = View_Xfc_Cut.image.getLayoutParams();
            // Width and height are set to the same pixel value, keeping the image square.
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
        // "main" or the picked file path, whichever was confirmed.
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        if (path.equals("main")) {
            xfcCutPathPref.setSummary("默认");
        } else {
            xfcCutPathPref.setSummary(path);
        }
        if (FloatWindowService.cutShown == 1) {
            // The bitmap is set directly, so the stored path is only read back for the summary.
            View_Xfc_Cut.image.setImageBitmap(bitmap);
            android.view.ViewGroup.LayoutParams layoutParams = View_Xfc_Cut.image.getLayoutParams();
            // Size is read from storage rather than passed in, so the image keeps its last chosen
            // size after replacement.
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
        // The live text and icon are coloured before storage, and the stored value matches what is
        // on screen.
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
        // Stored as an int text size in sp.
        settingsEditor.apply();
        settingsEditor.commit();
        // 更新 UI
        fpsSizePref.setSummary(String.valueOf(value));
        if (FloatWindowService.fpsShown == 1) {
            // Same 1.2× sp rule for the icon as the other text overlays.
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
        // Used by both picker flows; a null return stops them before any preview dialog.
        try {
            // For content Uris openInputStream throws FileNotFoundException, an IOException, when
            // the item cannot be opened, which the catch turns into null.
            InputStream is = requireActivity().getContentResolver().openInputStream(uri);
            // decodeStream returns null for data that is not a decodable image, which callers
            // treat like a failed load.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on failure so both picker flows stop before showing a preview.
            return null;
        }
    }
    // endregion

    /**
     * 图标选择结果处理（requestCode 7：悬浮剪图标，5：悬浮开图标）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 is handled like iconPickerLauncher's result and code 5 like
        // overlayIconPickerLauncher's; the launchers here use registerForActivityResult, so these
        // codes arrive only from startActivityForResult calls that use them.
        if (requestCode == 7) {
            if (data == null) return;
            Uri uri = data.getData();
            // The Uri is passed on without a null check; the code 5 branch below checks data but
            // not the Uri either.
            String filePath = BitmapLoader.getPath(requireActivity(), uri);
            Bitmap bitmap = loadBitmap(uri);
            if (bitmap == null) return;
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
            b.setTitle("图标");
            View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_img, null);
            b.setView(v);
            ImageView imageCon = v.findViewById(R.id.u_img);
            imageCon.setImageBitmap(bitmap);
            b.setPositiveButton("确定", (d, w) -> {
                applyXfcCutImage(filePath, bitmap);
                // Zero-alpha colour, so the picked image is shown with its own colours, as in the
                // launcher flow.
                applyXfcCutImgColor(0x00FF00);
            });
            b.show();
        }
        // A separate if rather than else if, but one request code cannot match both branches.
        if (requestCode == 5) {
            if (data != null) {
                Uri uri = data.getData();
                String filePath = BitmapLoader.getPath(requireActivity(), uri);
                Bitmap bitmap = loadBitmap(uri);
                if (bitmap != null) {
                    MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());
                    b.setTitle("图标");
                    View v = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_img, null);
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
        /**
         * Immutable row model for the sort dialog; sortId is the item index 0 to 4 that is written
         * back to merge_sort_order.
         */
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

    /**
     * Holds the same list object that showMergeSortDialog swaps on drag, so the order saved on
     * confirm is the order on screen.
     */
    private static class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {
        private List<SortItem> items;

        public SortAdapter(List<SortItem> items) {
            // The list is stored by reference, not copied, which is what keeps drag swaps and the
            // saved order in step.
            this.items = items;
        }

        @Override
        public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plate_sort, parent, false);
            return new SortViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SortViewHolder holder, int position) {
            SortItem item = items.get(position);
            holder.nameText.setText(item.getTitle());
            holder.iconView.setImageResource(item.getIconRes());
            // The icon tint follows the current night mode: white on dark and dark grey on light
            // themes.
            int iconColor = Zxjl_Mode.isNightMode(holder.itemView.getContext())
                ? 0xFFFFFFFF : 0xFF404040;
            holder.iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class SortViewHolder extends RecyclerView.ViewHolder {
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

    /**
     * Builds the list from the stored order and the display ticks, lets the user drag rows up and
     * down, and saves the ids as a comma-separated string.
     */
    private void showMergeSortDialog() {
        // Index i here, in the icons array and in showFlags all refer to the same item: 0 net, 1
        // clock, 2 frame rate, 3 temperature, 4 battery.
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
        // Ids are taken from the stored order only if they are in range and currently ticked for
        // display.
        List<Integer> visibleItems = new ArrayList<>();
        // An empty or missing stored order skips straight to the default order.
        if (!sortStr.isEmpty()) {
            String[] parts = sortStr.split(",");
            for (String p : parts) {
                try {
                    int id = Integer.parseInt(p);
                    // Hidden and out-of-range ids are dropped: stored "2,4,1" with frame rate
                    // hidden gives [4, 1]; an id ticked but absent from the stored string is not
                    // added, and a repeated id appears twice.
                    if (id >= 0 && id < 5 && showFlags[id])
                        visibleItems.add(id);
                } catch (NumberFormatException e) { e.printStackTrace(); }
            }
        }
        // Falls back to the default order when nothing valid survives, for example when the stored
        // ids are all hidden: the default 1,0,2,3,4 filtered by the ticks.
        if (visibleItems.isEmpty()) {
            int[] defaultOrder = {1, 0, 2, 3, 4};
            for (int id : defaultOrder) {
                if (showFlags[id]) visibleItems.add(id);
            }
        }

        List<SortItem> items = new ArrayList<>();
        for (Integer id : visibleItems) {
            // For ids 0 to 4 the index equals the id, so the item's name and icon come from the
            // same position.
            int idx = Arrays.asList(0, 1, 2, 3, 4).indexOf(id);
            if (idx >= 0 && idx < 5) {
                items.add(new SortItem(id, names[idx], icons[idx]));
            }
        }

        // With no ticked items there is nothing to sort, so a Toast is shown instead of an empty
        // dialog.
        if (items.isEmpty()) {
            Toast.makeText(requireActivity(),
                    "请先在\"显示项目\"中勾选至少一个项目",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setTitle("排序显示项目");

        View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_merge_sort, null);
        builder.setView(dialogView);

        RecyclerView recyclerView = dialogView.findViewById(R.id.merge_sort_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        SortAdapter adapter = new SortAdapter(items);
        recyclerView.setAdapter(adapter);

        // 拖拽排序：3 表示允许上下拖动，不允许滑动
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(3, 0) {
            @Override
            public boolean onMove(RecyclerView rv,
                    RecyclerView.ViewHolder s,
                    RecyclerView.ViewHolder t) {
                // Dragging one row over its neighbour swaps the two entries, so a drag across
                // several rows becomes a chain of adjacent swaps. The 3 passed to SimpleCallback
                // is UP (1) plus DOWN (2) as drag directions, with 0 swipe directions.
                int from = s.getAdapterPosition(), to = t.getAdapterPosition();
                // Swapping the backing list before notifyItemMoved keeps the adapter data and the
                // on-screen order in step.
                Collections.swap(items, from, to);
                adapter.notifyItemMoved(from, to);
                return true;
            }
            @Override public void onSwiped(RecyclerView.ViewHolder v, int dir) {}
        };
        // Attaching the helper enables long-press dragging on the list.
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

        builder.setPositiveButton("确定", (d, w) -> {
            // 保存排序: 把 sortId 按当前顺序写入
            StringBuilder sb = new StringBuilder();
            // Joins the ids in on-screen order: [4, 1, 0] becomes "4,1,0".
            for (int i = 0; i < items.size(); i++) {
                sb.append(items.get(i).getSortId());
                if (i < items.size() - 1) sb.append(",");
            }
            // Only the ids currently listed are saved, so items hidden at this moment are absent
            // from the new order.
            settingsEditor.putString("merge_sort_order", sb.toString()).apply();
            // The merged overlay is rebuilt so it reads the new order.
            if (FloatWindowService.mergeShown == 1) {
                View_Xfc_Merge_Float.removeFloatView(requireActivity());
                FloatWindowService.showMergeFloat(requireActivity());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("恢复默认", (d, w) -> {
            // 清除排序，回到默认顺序
            settingsEditor.remove("merge_sort_order").apply();
            // After the key is removed, the next dialog and rebuild both use the default order
            // 1,0,2,3,4.
            if (FloatWindowService.mergeShown == 1) {
                View_Xfc_Merge_Float.removeFloatView(requireActivity());
                FloatWindowService.showMergeFloat(requireActivity());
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
        // Tints the row icon, stores the colour and updates the live merged text in one step.
        tintPreferenceIcon(mergeColorPref, color);
        settingsEditor.putInt("merge_color", color).apply();
        settingsEditor.commit();
        // The colour is stored even when the merged overlay is hidden, so it is used when the
        // overlay is next created.
        if (FloatWindowService.mergeShown == 1) {
            View_Xfc_Merge_Float.setTextColor(color);
        }
    }
    // endregion

}
