package com.norvefen.zxzs;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Battery;
import com.norvefen.zxzs.view.View_Xfc_Clock;
import com.norvefen.zxzs.view.View_Xfc_Cpuwd;
import com.norvefen.zxzs.view.View_Xfc_Cut;
import com.norvefen.zxzs.view.View_Xfc_Fps;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.view.View_Xfc_Inter;
import com.norvefen.zxzs.view.View_Xfc_Jgzx;
import com.norvefen.zxzs.view.View_Xfc_Locset;
import com.norvefen.zxzs.view.View_Xfc_Merge_Float;
import com.norvefen.zxzs.view.View_Xfc_Ooo;
import com.norvefen.zxzs.view.View_Xfc_Open;
import com.norvefen.zxzs.view.View_Xfc_Tenzx;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

import app.crosshair.CrosshairOverlay;
import app.crosshair.DeviceIdUtil;

import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.ThemeUtils;

import com.lzy.okgo.OkGo;

import com.lzy.okgo.callback.StringCallback;

import crypto.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

    public class FloatWindowService extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        public static WindowManager indexWm; public static View_Xfc_Index indexView; public static WindowManager.LayoutParams indexParams;
        public static WindowManager tenzxWm; public static View_Xfc_Tenzx tenzxView; public static WindowManager.LayoutParams tenzxParams;
        public static WindowManager openWm; public static View_Xfc_Open openView; public static WindowManager.LayoutParams openParams;
        public static WindowManager cutWm; public static View_Xfc_Cut cutView; public static WindowManager.LayoutParams cutParams;

        public static WindowManager clockWm; public static View_Xfc_Clock clockView; public static WindowManager.LayoutParams clockParams;
        public static WindowManager batteryWm; public static View_Xfc_Battery batteryView; public static WindowManager.LayoutParams batteryParams;
        public static WindowManager cpuWm; public static View_Xfc_Cpuwd cpuView; public static WindowManager.LayoutParams cpuParams;
        public static WindowManager interWm; public static View_Xfc_Inter interView; public static WindowManager.LayoutParams interParams;
        public static WindowManager ooWm; public static View_Xfc_Ooo ooView; public static WindowManager.LayoutParams ooParams;
        public static WindowManager fpsWm; public static View_Xfc_Fps fpsView; public static WindowManager.LayoutParams fpsParams;
        public static WindowManager locsetWm; public static View_Xfc_Locset locsetView; public static WindowManager.LayoutParams locsetParams;

        public static WindowManager jgzxWm; public static View_Xfc_Jgzx jgzxView; public static WindowManager.LayoutParams jgzxParams;
        public static WindowManager mergeWm; public static View_Xfc_Merge_Float  mergeView; public static WindowManager.LayoutParams mergeParams;

        //按钮记录
        public static Preference locationSetting; public static SwitchPreferenceCompat openSwitch;
        public static SwitchPreferenceCompat allSwitch; public static SwitchPreferenceCompat ooSwitch;
        public static Preference zxproSetting; public static Preference zxmovingSetting;
        public static Preference ooSetting; public static Preference allSetting; public static Preference diySetting; public static Preference modSetting; public static Preference colorSetting; public static Preference sizeSetting; public static Preference alphaSetting; public static Preference angleSetting;
        public static Preference postSetting; public static Preference shareSetting; public static Preference gxSetting; public static Preference txtStyleSetting; public static Preference imgStyleSetting; public static Preference diyImgSetting;
        public static Preference settingsSetting; public static Preference aboutSetting; public static Preference couponSetting;

        private static SharedPreferences prefs;private static SharedPreferences.Editor prefsEditor;//悬浮窗准星存储用
        private static SharedPreferences indexSharedPrefs;private static SharedPreferences.Editor indexSharedEditor;

        public static DrawerLayout drawerLayout;
        public static ValueAnimator textColorAnimator;
        public static ValueAnimator filterAnimator;

        //各悬浮窗是否已显示的标记
        public static int indexShown; public static int interShown; public static int clockShown; public static int batteryShown;
        public static int cutShown; public static int openShown; public static int fpsShown; public static int allShown;
        public static int locsetShown; public static int ooShown; public static int tenzxShown; public static int cpuShown;
        public static int mergeShown;

        static SharedPreferences getPrefs() {
            return prefs;
        }

        static SharedPreferences.Editor getPrefsEditor() {
            return prefsEditor;
        }

        static void updateMergeFloat(Context context) {
            if (mergeShown == 1) {
                View_Xfc_Merge_Float.removeFloatView(context); showMergeFloat(context);
            }
        }

        //红绿蓝循环变色
        static void startColorCycle(TextView textView, ImageView imageView) {
            if (textColorAnimator != null) {
                textColorAnimator.cancel();
            }
            if (filterAnimator != null) {
                filterAnimator.cancel();
            }
            ValueAnimator textAnimator = ObjectAnimator.ofInt(textView, "textColor", Color.RED, Color.GREEN, Color.BLUE);
            textAnimator.setDuration(6000L);
            textAnimator.setEvaluator(new ArgbEvaluator());
            textAnimator.setRepeatCount(ValueAnimator.INFINITE);
            textAnimator.setRepeatMode(ValueAnimator.REVERSE);
            textAnimator.start();
            textColorAnimator = textAnimator;
            ValueAnimator imageAnimator = ObjectAnimator.ofInt(imageView, "ColorFilter", Color.RED, Color.GREEN, Color.BLUE);
            imageAnimator.setDuration(6000L);
            imageAnimator.setEvaluator(new ArgbEvaluator());
            imageAnimator.setRepeatCount(ValueAnimator.INFINITE);
            imageAnimator.setRepeatMode(ValueAnimator.REVERSE);
            imageAnimator.start();
            filterAnimator = imageAnimator;
        }

        static void startFreeBattery(Context context) {
            showBattery(context);
            View_Xfc_Battery.moveOffScreen();
        }

        static void startFreeClock(Context context) {
            showClock(context);
            View_Xfc_Clock.set_free_clock(context);
        }

        static void startFreeInter(Context context) {
            showInter(context);
            View_Xfc_Inter.setFree();
        }

        static void startFreeFps(Context context) {
            showFps(context);
            View_Xfc_Fps.set_free_xfc_fps(context);
        }

        static void showOverlayPermissionDialog(Context context) {
            if (!(context instanceof FragmentActivity)) {
                Toast.makeText(context, "检查到可能没有悬浮窗权限,请前往设置打开本软件悬浮窗权限！", Toast.LENGTH_LONG).show();
                return;
            }
            BottomSheetMessage message = new BottomSheetMessage("提示", R.drawable.ic_comment_black_24dp, null, "跳转打开", "SHOW_TEXT");
            message.show(((FragmentActivity) context).getSupportFragmentManager(), message.getTag());
            new Handler(Looper.getMainLooper()).post(() -> {
                message.getNegativeButton().setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    ((FragmentActivity) context).startActivityForResult(intent, 0);
                    message.dismiss();
                });
                message.getTextView().setText("检查到可能没有悬浮窗权限,请前往设置打开本软件悬浮窗权限！\n\n请尝试以下几种方式打开悬浮窗权限：\n\n1.系统设置>应用>准星精灵\n2.勾选允许出现在其他应用上\n\n1.系统设置>应用管理>准星精灵>权限管理\n2.勾选悬浮窗权限");
            });
        }

        public static void startIndexOverlay(Context context) {
            if (indexShown == 0) {
                prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
                indexSharedEditor = indexSharedPrefs.edit();
                indexWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                indexParams = new WindowManager.LayoutParams();
                indexView = new View_Xfc_Index(context, true);
                if (Build.VERSION.SDK_INT >= 26) {
                    indexParams.type = 2038;
                } else {
                    indexParams.type = 2002;
                }
                indexParams.format = 1;
                indexParams.width = -2;
                indexParams.height = -2;
                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                    indexParams.x = prefs.getInt("zx_txt_x", 0);
                    indexParams.y = prefs.getInt("zx_txt_y", 0);
                } else {
                    indexParams.x = prefs.getInt("zx_img_x", 0);
                    indexParams.y = prefs.getInt("zx_img_y", 0);
                }
                String mode = prefs.getString("xfc_mods", "qmp");
                if (mode.equals("fqmp")) {
                    indexParams.flags = 24;
                } else if (mode.equals("qmp")) {
                    indexParams.flags = 280;
                } else {
                    indexParams.flags = 24;
                }
                indexParams.gravity = 17;
                Zxjl_Mode.applyRecordSettings(context, indexParams);
                indexWm.addView(indexView, indexParams);
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_locset_switch", false)) {
                    showLocset(context);
                }
                float rotation = prefs.getInt("zx_angle", 0);
                View_Xfc_Index.zxImageView.setRotation(rotation);
                View_Xfc_Index.zxTextView.setRotation(rotation);
                if (NetworkUtils.isInternetAvailable(context)) {
                    String name = prefs.getString("user_name", "v");
                    String pass = prefs.getString("user_pass", "v");
                    if (!name.equals("v") && !pass.equals("v") && !NetworkUtils.isVpnConnected(context)) {
                        OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", name, new boolean[0])
                                .params("pass", pass, new boolean[0])
                                .cacheTime(200L)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String data = (String) response.body();
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            if (jsonObject.getString("title").equals("成功")
                                                    && DeviceIdUtil.getDeviceId(context).equals(jsonObject.getString("sum"))) {
                                                if (!jsonObject.getString("grade").equals("永久VIP")
                                                        && !jsonObject.getString("grade").equals("限时VIP")) {
                                                    if (Integer.parseInt(StringCipher.decrypt(indexSharedPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade", "asadfdedwderfvgd")) >= indexSharedPrefs.getInt("share_inter_number", 10)
                                                            && !NetworkUtils.isVpnConnected(context)) {
                                                        startColorCycle(View_Xfc_Index.zxTextView, View_Xfc_Index.zxImageView);
                                                        startFreeInter(context);
                                                        startFreeClock(context);
                                                        startFreeBattery(context);
                                                        startFreeFps(context);
                                                        startFreeCpuTemp(context);
                                                        Zxjl_Mode.showMessageDialog(context, "正在免费体验VIP专属功能：幻彩准星、网速监控、时钟、电量条、手机帧率监控、电池温度，关闭体验VIP可关闭功能！在体验VIP页面关闭体验VIP可关闭功能");
                                                    }
                                                } else {
                                                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rgb_open", false)) {
                                                        startRgbAnimation(context, View_Xfc_Index.zxTextView, View_Xfc_Index.zxImageView);
                                                    }
                                                    View_Xfc_Index.setVipMode(context);
                                                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_merge_float_switch", false)) {
                                                        showMergeFloat(context);
                                                    } else {
                                                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_net_switch", false)) {
                                                            showInter(context);
                                                        }
                                                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_clock_switch", false)) {
                                                            showClock(context);
                                                        }
                                                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_battery_switch", false)) {
                                                            showBattery(context);
                                                        }
                                                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_fps_switch", false)) {
                                                            showFps(context);
                                                        }
                                                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prf_battery_wd_switch", false)) {
                                                            showCpuTemp(context);
                                                        }
                                                    }
                                                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alpha_animation_switch", false)) {
                                                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_exit_alpha);
                                                        animation.setDuration(3000L);
                                                        animation.setRepeatCount(Animation.INFINITE);
                                                        animation.setRepeatMode(Animation.REVERSE);
                                                        View_Xfc_Index.zxImageView.startAnimation(animation);
                                                        View_Xfc_Index.zxTextView.startAnimation(animation);
                                                    }
                                                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_xfccut_switch", false)) {
                                                        showCut(context);
                                                    }
                                                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_xfccut_open", false)) {
                                                        showCutOpen(context);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                indexShown = 1;
            }
        }

        //按用户保存的颜色循环变色
        static void startRgbAnimation(Context context, TextView textView, ImageView imageView) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (textColorAnimator != null) {
                textColorAnimator.cancel();
                textColorAnimator.end();
            }
            if (filterAnimator != null) {
                filterAnimator.cancel();
                filterAnimator.end();
            }
            int color1 = prefs.getInt("rgb_color1", Color.RED);
            int color2 = prefs.getInt("rgb_color2", Color.GREEN);
            int color3 = prefs.getInt("rgb_color3", Color.BLUE);
            int color4 = prefs.getInt("rgb_color4", -16711681);
            int color5 = prefs.getInt("rgb_color5", -256);
            int[] imageColors = {color1, color2, color3, color4, color5};
            int[] textColors = {color1, color2, color3, color4, color5};
            textColorAnimator = ObjectAnimator.ofInt(textView, "textColor", textColors);
            textColorAnimator.setDuration(10000L);
            textColorAnimator.setEvaluator(new ArgbEvaluator());
            textColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            textColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            textColorAnimator.start();
            filterAnimator = ObjectAnimator.ofInt(imageView, "ColorFilter", imageColors);
            filterAnimator.setDuration(10000L);
            filterAnimator.setEvaluator(new ArgbEvaluator());
            filterAnimator.setRepeatCount(ValueAnimator.INFINITE);
            filterAnimator.setRepeatMode(ValueAnimator.REVERSE);
            filterAnimator.start();
        }

        static void showBattery(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (batteryShown == 0) {
                batteryWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                batteryParams = new WindowManager.LayoutParams();
                batteryView = new View_Xfc_Battery(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    batteryParams.type = 2038;
                } else {
                    batteryParams.type = 2002;
                }
                batteryParams.flags = 327976;
                batteryParams.gravity = 51;
                int style = prefs.getInt("xfc_battery_style", 0);
                String location = prefs.getString("xfc_battery_loc", "");
                if (!location.isEmpty()) {
                    String[] parts = location.split(",");
                    batteryParams.x = Integer.parseInt(parts[0]);
                    batteryParams.y = Integer.parseInt(parts[1]);
                } else if (style == 1) {
                    batteryParams.x = 50;
                    batteryParams.y = 100;
                } else {
                    batteryParams.x = 0;
                    batteryParams.y = 0;
                }
                batteryParams.width = -2;
                batteryParams.height = -2;
                batteryParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, batteryParams);
                batteryWm.addView(batteryView, batteryParams);
                batteryShown = 1;
            }
        }

        static void showClock(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (clockShown == 0) {
                clockWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                clockParams = new WindowManager.LayoutParams();
                clockView = new View_Xfc_Clock(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    clockParams.type = 2038;
                } else {
                    clockParams.type = 2002;
                }
                clockParams.flags = 327976;
                clockParams.gravity = 51;
                String location = prefs.getString("xfc_clock_loc", "3000,50");
                int x = Integer.parseInt(location.split(",")[0]);
                int y = Integer.parseInt(location.split(",")[1]);
                clockParams.x = x;
                clockParams.y = y;
                clockParams.width = -2;
                clockParams.height = -2;
                clockParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, clockParams);
                clockWm.addView(clockView, clockParams);
                clockShown = 1;
            }
        }

        static void showCpuTemp(Context context) {
            if (cpuShown == 0) {
                prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
                indexSharedEditor = indexSharedPrefs.edit();
                cpuWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                cpuParams = new WindowManager.LayoutParams();
                cpuView = new View_Xfc_Cpuwd(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    cpuParams.type = 2038;
                } else {
                    cpuParams.type = 2002;
                }
                cpuParams.gravity = 8388659;
                cpuParams.flags = 327976;
                cpuParams.format = 1;
                cpuParams.width = -2;
                cpuParams.height = -2;
                cpuParams.x = prefs.getInt("xfc_battery_wd_x", 0);
                cpuParams.y = prefs.getInt("xfc_battery_wd_y", 140);
                Zxjl_Mode.applyRecordSettings(context, cpuParams);
                cpuWm.addView(cpuView, cpuParams);
                cpuShown = 1;
            }
        }

        static void startFreeCpuTemp(Context context) {
            showCpuTemp(context);
            View_Xfc_Cpuwd.set_free_xfc_Cpuwd(context);
        }

        static void showInter(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (interShown == 0) {
                interWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                interParams = new WindowManager.LayoutParams();
                interView = new View_Xfc_Inter(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    interParams.type = 2038;
                } else {
                    interParams.type = 2002;
                }
                interParams.flags = 327976;
                interParams.gravity = 51;
                String location = prefs.getString("xfc_inter_loc", "0,30");
                int x = Integer.parseInt(location.split(",")[0]);
                int y = Integer.parseInt(location.split(",")[1]);
                interParams.x = x;
                interParams.y = y;
                interParams.width = -2;
                interParams.height = -2;
                interParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, interParams);
                interWm.addView(interView, interParams);
                interShown = 1;
            }
        }

        static void showMergeFloat(Context context) {
            if (mergeShown == 0) {
                prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                mergeWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                mergeParams = new WindowManager.LayoutParams();
                mergeView = new View_Xfc_Merge_Float(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    mergeParams.type = 2038;
                } else {
                    mergeParams.type = 2002;
                }
                mergeParams.flags = 328488;
                mergeParams.gravity = 51;
                String location = prefs.getString("xfc_merge_float_loc", "");
                if (!location.isEmpty()) {
                    String[] parts = location.split(",");
                    mergeParams.x = Integer.parseInt(parts[0]);
                    mergeParams.y = Integer.parseInt(parts[1]);
                } else {
                    mergeParams.x = 50;
                    mergeParams.y = 100;
                }
                mergeParams.width = -2;
                mergeParams.height = -2;
                mergeParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, mergeParams);
                mergeWm.addView(mergeView, mergeParams);
                mergeShown = 1;
            }
        }

        public static void toggleAllZx(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (Zxjl_Mode.hasOverlayPermission(context)) {
                String name = prefs.getString("user_name", "v");
                String pass = prefs.getString("user_pass", "v");
                if (!name.equals("v") && !pass.equals("v")) {
                    if (!NetworkUtils.isVpnConnected(context)) {
                        OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", name, new boolean[0])
                                .params("pass", pass, new boolean[0])
                                .cacheTime(200L)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        View_Xfc_Crosshair.set_cross_close(context);
                                    }

                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String data = (String) response.body();
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            if (jsonObject.getString("title").equals("成功")
                                                    && DeviceIdUtil.getDeviceId(context).equals(jsonObject.getString("sum"))) {
                                                if (!jsonObject.getString("grade").equals("永久VIP")
                                                        && !jsonObject.getString("grade").equals("限时VIP")) {
                                                    if (Integer.parseInt(StringCipher.decrypt(indexSharedPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade", "asadfdedwderfvgd")) < indexSharedPrefs.getInt("share_inter_number", 10)) {
                                                        Zxjl_Mode.showVipDialog(context);
                                                        View_Xfc_Crosshair.set_cross_close(context);
                                                        return;
                                                    }
                                                    if (!NetworkUtils.isVpnConnected(context)) {
                                                        CrosshairOverlay.getInstance(context).showCrosshair(1);
                                                        View_Xfc_Crosshair.startCrossFree();
                                                        SwitchCompat crossSwitch = IndexFragment.topItem2Switch;
                                                        if (crossSwitch != null) {
                                                            crossSwitch.setChecked(true);
                                                        }
                                                        if (allSwitch != null) {
                                                            allSwitch.setChecked(true);
                                                        }
                                                        Zxjl_Mode.showMessageDialog(context, "正在免费体验VIP专属功能：十字准星！");
                                                    }
                                                } else {
                                                    CrosshairOverlay.getInstance(context).showCrosshair(1);
                                                    View_Xfc_Crosshair.set_cross_main(context);
                                                    SwitchCompat crossSwitch = IndexFragment.topItem2Switch;
                                                    if (crossSwitch != null) {
                                                        crossSwitch.setChecked(true);
                                                    }
                                                    if (allSwitch != null) {
                                                        allSwitch.setChecked(true);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    return;
                }
                View_Xfc_Crosshair.set_cross_close(context);
                Zxjl_Mode.showMessageDialog(context, "此功能需要登陆！您还未登陆账户。");
                return;
            }
            showOverlayPermissionDialog(context);
        }

        public static void toggleJgzx(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (Zxjl_Mode.hasOverlayPermission(context)) {
                String name = prefs.getString("user_name", "v");
                String pass = prefs.getString("user_pass", "v");
                if (!name.equals("v") && !pass.equals("v")) {
                    if (!NetworkUtils.isVpnConnected(context)) {
                        OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", name, new boolean[0])
                                .params("pass", pass, new boolean[0])
                                .cacheTime(200L)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        View_Xfc_Crosshair.closeJgzx();
                                    }

                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String data = (String) response.body();
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            if (jsonObject.getString("title").equals("成功")
                                                    && DeviceIdUtil.getDeviceId(context).equals(jsonObject.getString("sum"))) {
                                                if (!jsonObject.getString("grade").equals("永久VIP")
                                                        && !jsonObject.getString("grade").equals("限时VIP")) {
                                                    if (Integer.parseInt(StringCipher.decrypt(indexSharedPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade", "asadfdedwderfvgd")) < indexSharedPrefs.getInt("share_inter_number", 10)) {
                                                        Zxjl_Mode.showVipDialog(context);
                                                        View_Xfc_Crosshair.closeJgzx();
                                                        return;
                                                    }
                                                    if (!NetworkUtils.isVpnConnected(context)) {
                                                        CrosshairOverlay.getInstance(context).showCrosshair(3);
                                                        View_Xfc_Crosshair.startJgzxFree();
                                                        SwitchCompat jgzxSwitch = IndexFragment.topItem4Switch;
                                                        if (jgzxSwitch != null) {
                                                            jgzxSwitch.setChecked(true);
                                                        }
                                                        Zxjl_Mode.showMessageDialog(context, "正在免费体验VIP专属功能：激光准星");
                                                    }
                                                } else {
                                                    CrosshairOverlay.getInstance(context).showCrosshair(3);
                                                    View_Xfc_Crosshair.set_jgzx_main(context);
                                                    SwitchCompat jgzxSwitch = IndexFragment.topItem4Switch;
                                                    if (jgzxSwitch != null) {
                                                        jgzxSwitch.setChecked(true);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    return;
                }
                View_Xfc_Crosshair.closeJgzx();
                Zxjl_Mode.showMessageDialog(context, "此功能需要登陆！您还未登陆账户。");
                return;
            }
            showOverlayPermissionDialog(context);
        }

        public static void toggleCircle(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (Zxjl_Mode.hasOverlayPermission(context)) {
                String name = prefs.getString("user_name", "v");
                String pass = prefs.getString("user_pass", "v");
                if (!name.equals("v") && !pass.equals("v")) {
                    if (!NetworkUtils.isVpnConnected(context)) {
                        OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user", name, new boolean[0])
                                .params("pass", pass, new boolean[0])
                                .cacheTime(200L)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        View_Xfc_Crosshair.set_circle_close(context);
                                    }

                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String data = (String) response.body();
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            if (jsonObject.getString("title").equals("成功")
                                                    && DeviceIdUtil.getDeviceId(context).equals(jsonObject.getString("sum"))) {
                                                if (!jsonObject.getString("grade").equals("永久VIP")
                                                        && !jsonObject.getString("grade").equals("限时VIP")) {
                                                    if (Integer.parseInt(StringCipher.decrypt(indexSharedPrefs.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade", "asadfdedwderfvgd")) < indexSharedPrefs.getInt("share_inter_number", 10)) {
                                                        Zxjl_Mode.showVipDialog(context);
                                                        View_Xfc_Crosshair.set_circle_close(context);
                                                        return;
                                                    }
                                                    if (!NetworkUtils.isVpnConnected(context)) {
                                                        CrosshairOverlay.getInstance(context).showCrosshair(2);
                                                        View_Xfc_Crosshair.startCircleFree();
                                                        SwitchCompat circleSwitch = IndexFragment.topItem3Switch;
                                                        if (circleSwitch != null) {
                                                            circleSwitch.setChecked(true);
                                                        }
                                                        if (ooSwitch != null) {
                                                            ooSwitch.setChecked(true);
                                                        }
                                                        Zxjl_Mode.showMessageDialog(context, "正在免费体验VIP专属功能：圆圈准星");
                                                    }
                                                } else {
                                                    CrosshairOverlay.getInstance(context).showCrosshair(2);
                                                    View_Xfc_Crosshair.set_circle_main(context);
                                                    SwitchCompat circleSwitch = IndexFragment.topItem3Switch;
                                                    if (circleSwitch != null) {
                                                        circleSwitch.setChecked(true);
                                                    }
                                                    if (ooSwitch != null) {
                                                        ooSwitch.setChecked(true);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    return;
                }
                View_Xfc_Crosshair.set_circle_close(context);
                Zxjl_Mode.showMessageDialog(context, "此功能需要登陆！您还未登陆账户。");
                return;
            }
            showOverlayPermissionDialog(context);
        }

        static void showFps(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (fpsShown == 0) {
                fpsView = new View_Xfc_Fps(context);
                fpsWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                fpsParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= 26) {
                    fpsParams.type = 2038;
                } else {
                    fpsParams.type = 2002;
                }
                fpsParams.gravity = 8388659;
                fpsParams.flags = 327976;
                fpsParams.width = -2;
                fpsParams.height = -2;
                String location = prefs.getString("xfc_fps_loc", "3000,100");
                int x = Integer.parseInt(location.split(",")[0]);
                int y = Integer.parseInt(location.split(",")[1]);
                fpsParams.x = x;
                fpsParams.y = y;
                fpsParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, fpsParams);
                fpsWm.addView(fpsView, fpsParams);
                fpsShown = 1;
            }
        }

        static void showLocset(Context context) {
            if (locsetShown == 0) {
                locsetWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                locsetParams = new WindowManager.LayoutParams();
                locsetView = new View_Xfc_Locset(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    locsetParams.type = 2038;
                } else {
                    locsetParams.type = 2002;
                }
                locsetParams.gravity = 8388659;
                locsetParams.flags = 327976;
                locsetParams.x = 0;
                locsetParams.y = 3000;
                locsetParams.width = -2;
                locsetParams.height = -2;
                locsetParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, locsetParams);
                locsetWm.addView(locsetView, locsetParams);
                locsetShown = 1;
            }
        }

        static void showCutOpen(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (openShown == 0) {
                openWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                openParams = new WindowManager.LayoutParams();
                openView = new View_Xfc_Open(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    openParams.type = 2038;
                } else {
                    openParams.type = 2002;
                }
                openParams.gravity = 8388659;
                openParams.flags = 327976;
                String location = prefs.getString("xfc_cut_open_loc", "3000,3000");
                int x = Integer.parseInt(location.split(",")[0]);
                int y = Integer.parseInt(location.split(",")[1]);
                openParams.x = x;
                openParams.y = y;
                openParams.width = -2;
                openParams.height = -2;
                openParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, openParams);
                openWm.addView(openView, openParams);
                openShown = 1;
            }
        }

        static void showCut(Context context) {
            prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            indexSharedPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            if (cutShown == 0) {
                cutWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                cutParams = new WindowManager.LayoutParams();
                cutView = new View_Xfc_Cut(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    cutParams.type = 2038;
                } else {
                    cutParams.type = 2002;
                }
                cutParams.gravity = 8388659;
                cutParams.flags = 327976;
                String location = prefs.getString("xfc_cut_mod_loc", "0,5000");
                int x = Integer.parseInt(location.split(",")[0]);
                int y = Integer.parseInt(location.split(",")[1]);
                cutParams.x = x;
                cutParams.y = y;
                cutParams.width = -2;
                cutParams.height = -2;
                cutParams.format = 1;
                Zxjl_Mode.applyRecordSettings(context, cutParams);
                cutWm.addView(cutView, cutParams);
                cutShown = 1;
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String s){
            addPreferencesFromResource(R.xml.pref_index);
        }

        @Override
        public void onResume(){
            super.onResume();
            refreshSummaries();
            checkLogin();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            drawerLayout = requireActivity().findViewById(R.id.mian_index_drawer_layout);
            indexSharedPrefs = requireActivity().getSharedPreferences("index_sharedpreferences",Context.MODE_PRIVATE);
            indexSharedEditor = indexSharedPrefs.edit();
            prefs = requireActivity().getSharedPreferences("preferences_index",Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            bindPreferences();
            placeholder();

            refreshSummaries();
            showLegacyVipCode(requireActivity());

            //准星开关
            openSwitch.setChecked(false);
            openSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                if(Zxjl_Mode.hasOverlayPermission(requireActivity())){
                    if(openSwitch.isChecked()){
                        View_Xfc_Index.disable(requireActivity());
                    }else {
                        openSwitch.setChecked(true);
                        startIndexOverlay(requireActivity());
                    }
                }else {
                    showOverlayPermissionDialog(requireActivity());
                }return false;});

            //全屏开关
            allSwitch.setChecked(false);
            allSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                if(NetworkUtils.isInternetAvailable(requireActivity())){
                    if(CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)){
                        View_Xfc_Crosshair.set_cross_close(requireActivity());
                    }else {
                        toggleAllZx(requireActivity());
                    }
                }else {
                    View_Xfc_Crosshair.set_cross_close(requireActivity());
                    Toast.makeText(drawerLayout.getContext(),"无网络",Toast.LENGTH_LONG).show();
                }
                return false;
            });
            ooSwitch.setChecked(false);
            ooSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                if (!CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(2)){
                    toggleCircle(requireActivity());
                }else {
                    View_Xfc_Crosshair.set_circle_close(requireActivity());
                }
                return false;
            });
            //准星位置调整
            locationSetting.setOnPreferenceClickListener(preference -> {
                if(indexShown == 1){
                    Intent MainActivity = new Intent(requireActivity(), Activity_Zxsetloc.class);
                    requireActivity().startActivity(MainActivity);
                }else {
                    Toast.makeText(drawerLayout.getContext(),"准星未开启，无法进入调整",Toast.LENGTH_LONG).show();
                }return true;});

            //全屏十字准星设置
            allSetting.setOnPreferenceClickListener(preference -> {
                if(CrosshairOverlay.getInstance(requireActivity()).isCrosshairVisible(1)){
                    Intent MainActivity = new Intent(requireActivity(), Activity_Allzx_Setting.class);
                    requireActivity().startActivity(MainActivity);
                }else {
                    Toast.makeText(drawerLayout.getContext(),"全屏十字准星未开启",Toast.LENGTH_LONG).show();
                }return true;});

                modSetting.setOnPreferenceClickListener(preference -> {
                    //单项选择列表,字符型列表
                    final String[] items = new String[] { "文本准星","图标准星"};
                    new MaterialAlertDialogBuilder(requireActivity())
                            .setTitle("切换准星模式")
                            .setItems(items, (dialog, which) -> {
                                switch (which){
                                case 0:
                                    View_Xfc_Index.showTextCrosshair(requireActivity());
                                    Toast.makeText(drawerLayout.getContext(),"已切换为文本准星",Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    View_Xfc_Index.showImageCrosshair(requireActivity());
                                    Toast.makeText(drawerLayout.getContext(),"已切换为图标准星",Toast.LENGTH_LONG).show();
                                    break;
                                }dialog.dismiss();
                            }).show();
                    return true;});

                angleSetting.setOnPreferenceClickListener(preference -> {
                    if(NetworkUtils.isInternetAvailable(requireActivity())){
                        String name = prefs.getString("user_name", "v");
                        String pass = prefs.getString("user_pass","v");
                        if(name.equals("v") || pass.equals("v")){
                            Zxjl_Mode.showVipDialog(requireActivity());
                        }else{
                            if(!NetworkUtils.isVpnConnected(requireActivity())){
                                OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                        .isMultipart(true)
                                        .params("user",name, new boolean[0])
                                        .params("pass",pass, new boolean[0])
                                        .cacheTime(200L)
                                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                        .headers("X-Requested-With", "XMLHttpRequest")
                                        .execute(new AngleSettingCallback(FloatWindowService.this));
                            }
                        }
                    }return true;});


                shareSetting.setOnPreferenceClickListener(preference -> {
                    String name = prefs.getString("user_name", "v");
                    String pass = prefs.getString("user_pass","v");
                    if(name.equals("v") || pass.equals("v")){
                        if(name.equals("v") || pass.equals("v")){
                            requireActivity().startActivity(new Intent(requireActivity(), Activity_Share.class));
                        }else{
                            requireActivity().startActivity(new Intent(requireActivity(), Activity_Share.class));
                        }
                    }else{if(!NetworkUtils.isVpnConnected(requireActivity())){
                        OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user",name, new boolean[0])
                                .params("pass",pass, new boolean[0])
                                .cacheTime(200L)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new ShareCheckCallback(FloatWindowService.this));

                        }}return true;});

                diySetting.setOnPreferenceClickListener(preference -> {
                    final String[] diydatalist = new String[] { "普通十字准星DIY","爆头线准星DIY(高级)"};
                        new MaterialAlertDialogBuilder(requireActivity())
                                .setTitle("DIY种类")
                                .setItems(diydatalist, (dialog, i) -> {
                                    switch (i){
                                    case 0:
                                        Intent ZxdiyActivity = new Intent(requireActivity(), Activity_Zxdiy.class);
                                        requireActivity().startActivity(ZxdiyActivity);
                                        break;
                                    case 1:
                                        Intent BtdiyActivity = new Intent(requireActivity(), Activity_Zxbtdiy.class);
                                        requireActivity().startActivity(BtdiyActivity);
                                        break;
                                    }dialog.dismiss();
                                }).show();
                return true;});

            //自定义图标准星
            diyImgSetting.setOnPreferenceClickListener(preference -> {
                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent2, 1);
                return true;});

            //文本准星符号设置
            txtStyleSetting.setOnPreferenceClickListener(preference -> {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                builder.setTitle("自定义准星");
                View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_mdedit, null);
                builder.setView(view);
                TextInputLayout text_style = view.findViewById(R.id.u_mdedit);//基本布局
                text_style.setHint("准星符号");//hint文字
                text_style.setGravity(Gravity.CENTER);
                builder.setPositiveButton("确定", new TextStyleListener(FloatWindowService.this, text_style));
                builder.setNegativeButton("默认", new TextStyleResetListener(FloatWindowService.this));
                builder.show();
                    return true;});

            sizeSetting.setOnPreferenceClickListener(preference -> {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                builder.setTitle("准星大小");
                View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
                builder.setView(view);
                Slider slider = view.findViewById(R.id.u_dsb);
                if(prefs.getString("zx_mod", "txt").equals("txt")) {
                    slider.setValueTo(200);
                    slider.setValue(prefs.getInt("zx_txt_size", 15));
                } else {
                    slider.setValueTo(2000);
                    slider.setValue(prefs.getInt("zx_img_size", 100));
                }
                slider.addOnChangeListener((slider1, get_value, fromUser) -> {
                    View_Xfc_Index.setSize(requireActivity(), (int) get_value);
                    preference.setSummary(String.valueOf(get_value));
                });
                builder.setPositiveButton("确定",null);
                if(!prefs.getString("zx_mod", "txt").equals("txt")){
                    builder.setNeutralButton("编辑", new SizePickerListener(FloatWindowService.this, preference));
                }
                builder.setNegativeButton("恢复默认", new ResetTextSizeListener(FloatWindowService.this, preference));
                builder.show();
                return true;});

            //准星透明度设置
            alphaSetting.setOnPreferenceClickListener(preference -> {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                builder.setTitle("准星透明度");
                View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
                builder.setView(view);
                Slider slider = view.findViewById(R.id.u_dsb);
                    slider.setValue(Math.round(prefs.getFloat("zx_alpha", 1f) * 100));
                    slider.addOnChangeListener((slider1, get_value, fromUser) -> {
                        prefsEditor.putFloat("zx_alpha", get_value / 100 );
                        prefsEditor.apply();
                        prefsEditor.commit();
                        alphaSetting.setSummary( get_value + "％");
                        if(indexShown == 1){
                            View_Xfc_Index.zxTextView.setAlpha(get_value / 100);
                            View_Xfc_Index.zxImageView.setAlpha(get_value / 100);
                        }
                    });
                builder.setPositiveButton("确定",null);
                builder.show();
                return true;});

            //准星颜色设置
            colorSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int initialColor = Color.GREEN;
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                        initialColor = prefs.getInt("zx_txt_color", Color.GREEN);
                    } else if (prefs.getInt("zx_img_color", 0) != 0) {
                        initialColor = prefs.getInt("zx_img_color", 0);
                    }
                    //动态变更准星：
                    ColorPickerDialogBuilder
                            .with(requireActivity())
                            .setTitle("设置准星颜色")
                            .initialColor(initialColor)
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .showAlphaSlider(false)
                            .density(12)
                            .setOnColorChangedListener(selectedColor -> {
                                if (indexShown == 1) {
                                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                                        View_Xfc_Index.zxTextView.setTextColor(selectedColor);
                                    } else {
                                        View_Xfc_Index.zxImageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                                    prefsEditor.putInt("zx_txt_color", selectedColor);
                                    prefsEditor.apply();
                                    prefsEditor.commit();
                                }else{
                                    prefsEditor.putInt("zx_img_color", selectedColor);
                                    prefsEditor.apply();
                                    prefsEditor.commit();
                                }
                            })
                            .setPositiveButton("确定",(dialog1, selectedColor, allColors) -> {

                            })
                            .setNegativeButton("恢复默认", (dialog, which) -> {
                                if (indexShown == 1) {
                                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                                        View_Xfc_Index.zxTextView.setTextColor(Color.GREEN);
                                    } else {
                                        View_Xfc_Index.zxImageView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                                    prefsEditor.putInt("zx_txt_color", Color.GREEN);
                                    prefsEditor.apply();
                                    prefsEditor.commit();
                                }else{
                                    prefsEditor.putInt("zx_img_color", 0);
                                    prefsEditor.apply();
                                    prefsEditor.commit();
                                }
                                Toast.makeText(drawerLayout.getContext(),"已恢复默认颜色",Toast.LENGTH_LONG).show();
                            })
                            .build()
                            .show();return true;}});
        }

            //图标选择结果
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1) {
                    if (data != null){
                        Uri uri = data.getData();
                        Bitmap bitmap = BitmapLoader.loadBitmap(requireActivity(), uri);
                        if (bitmap != null){
                            MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(requireActivity());
                            builder1.setTitle("准星图标");
                            View view1 = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_img, null);
                            builder1.setView(view1);
                            ImageView imageView1 = view1.findViewById(R.id.u_img);
                            imageView1.setImageBitmap(bitmap);
                            builder1.setPositiveButton("确定", (dialog, which) -> {
                                if(Zxjl_Mode.saveWatermarkImage(requireActivity(),bitmap,"del")){
                                    View_Xfc_Index.showImageCrosshair(requireActivity());
                                    Toast.makeText(drawerLayout.getContext(),"已设置图标准星",Toast.LENGTH_LONG).show();
                                }
                            });
                            builder1.show();
                        }
                    }
                }
            }

            //登录状态检测
            private void checkLogin(){
                String name = prefs.getString("user_name", "v");
                String pass = prefs.getString("user_pass","v");
                if(name.equals("v") || pass.equals("v")){
                    resetSwitches();
                }else{
                    if(!NetworkUtils.isVpnConnected(requireActivity())){
                        OkGo.<String>post("https://login.example/user/new_api.php?type=d_login")
                                .isMultipart(true)
                                .params("user",name, new boolean[0])
                                .params("pass",pass, new boolean[0])
                                .cacheTime(200L)
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest")
                                .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String data = (String) response.body();
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String title = jsonObject.getString("title");
                                    if(title.equals("拉黑")){
                                        allSwitch.setChecked(false);
                                        resetSwitches();
                                    }
                                    if(title.equals("账号或密码错误")){
                                        prefsEditor.putString("user_pass", "v");
                                        prefsEditor.apply();
                                        prefsEditor.commit();
                                        resetSwitches();
                                    }
                                    if(title.equals("成功")){
                                        //判断登陆设备码与已存数据是否一样，不一样就清空
                                        if (!DeviceIdUtil.getDeviceId(getContext()).equals(jsonObject.getString("sum"))) {
                                            prefsEditor.putString("user_pass", "v");
                                            prefsEditor.apply();
                                            prefsEditor.commit();
                                            resetSwitches();
                                        } else {
                                            if(jsonObject.getString("grade").equals("普通用户") && Integer.parseInt(StringCipher.decrypt(indexSharedPrefs.getString("share_number","lcyCQrN/3Ehvu6Uc/X9hxw=="),"wodanimade","asadfdedwderfvgd")) < indexSharedPrefs.getInt("share_inter_number", 10)){
                                                resetSwitches();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }});
                    }
                }
            }

            //开关重置
            private void resetSwitches(){
                allSwitch.setChecked(false);
                ooSwitch.setChecked(false);
                View_Xfc_Crosshair.set_circle_close(requireActivity());
                View_Xfc_Crosshair.set_cross_close(requireActivity());
                View_Xfc_Inter.remove(requireActivity());
                View_Xfc_Clock.removeWindow(requireActivity());
                View_Xfc_Battery.removeWindow(requireActivity());
                View_Xfc_Fps.removeFloatView(requireActivity());
            }

            private void tintPreferenceIcon(Preference preference) {
                int color = ThemeUtils.getPrimaryDarkColor(requireActivity());
                preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            private void bindPreferences() {
                openSwitch = (SwitchPreferenceCompat) findPreference("prefer_index_zx_open");
                allSwitch = (SwitchPreferenceCompat) findPreference("prefer_index_allzx_switch");
                ooSwitch = (SwitchPreferenceCompat) findPreference("prefer_index_ooozx_switch");
                zxproSetting = findPreference("prefer_index_zxpro_setting");
                zxmovingSetting = findPreference("prefer_index_zxmoving_setting");
                ooSetting = findPreference("prefer_index_ooozx_setting");
                allSetting = findPreference("prefer_index_allzx_setting");
                diySetting = findPreference("prefer_index_zx_diy");
                colorSetting = findPreference("prefer_index_zxcolor_set");
                sizeSetting = findPreference("prefer_index_zxsize_set");
                alphaSetting = findPreference("prefer_index_zxalpha_set");
                angleSetting = findPreference("prefer_index_zxangle_set");
                modSetting = findPreference("prefer_index_zxmod_set");
                locationSetting = findPreference("prefer_index_zxloction_set");
                postSetting = findPreference("prefer_index_app_post");
                shareSetting = findPreference("prefer_index_app_share");
                gxSetting = findPreference("prefer_index_app_gxzx");
                txtStyleSetting = findPreference("prefer_index_app_txtstyle");
                imgStyleSetting = findPreference("prefer_index_app_imgstyle");
                diyImgSetting = findPreference("prefer_index_app_diyimgstyle");
                settingsSetting = findPreference("prefer_index_settings");
                aboutSetting = findPreference("prefer_index_about");
                couponSetting = findPreference("prefer_index_app_coupon");

                tintPreferenceIcon(openSwitch);
                tintPreferenceIcon(allSwitch);
                tintPreferenceIcon(ooSwitch);
                tintPreferenceIcon(zxproSetting);
                tintPreferenceIcon(zxmovingSetting);
                tintPreferenceIcon(allSetting);
                tintPreferenceIcon(ooSetting);
                tintPreferenceIcon(diySetting);
                tintPreferenceIcon(colorSetting);
                tintPreferenceIcon(sizeSetting);
                tintPreferenceIcon(alphaSetting);
                tintPreferenceIcon(angleSetting);
                tintPreferenceIcon(modSetting);
                tintPreferenceIcon(locationSetting);
                tintPreferenceIcon(postSetting);
                tintPreferenceIcon(shareSetting);
                tintPreferenceIcon(gxSetting);
                tintPreferenceIcon(txtStyleSetting);
                tintPreferenceIcon(imgStyleSetting);
                tintPreferenceIcon(diyImgSetting);
                tintPreferenceIcon(settingsSetting);
                tintPreferenceIcon(aboutSetting);
                tintPreferenceIcon(couponSetting);
            }

            private void refreshSummaries() {
                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                    modSetting.setSummary("文本准星");
                } else {
                    modSetting.setSummary("图标准星");
                }
                alphaSetting.setSummary((Math.round(prefs.getFloat("zx_alpha", 1f) * 100)) + "％");
                if(prefs.getString("zx_mod", "txt").equals("txt")) {
                    sizeSetting.setSummary(String.valueOf(prefs.getInt("zx_txt_size", 15)));
                } else {
                    sizeSetting.setSummary(String.valueOf(prefs.getInt("zx_img_size", 100)));
                }
                angleSetting.setSummary(prefs.getInt("zx_angle", 0) + "°");
                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                    prefs.getInt("zx_txt_color", Color.GREEN);
                } else if (prefs.getInt("zx_img_color", 0) != 0) {
                    prefs.getInt("zx_img_color", 0);
                }
                PackageInfo packageInfo = null;
                try {
                    packageInfo = requireActivity().getPackageManager().
                            getPackageInfo(requireActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                aboutSetting.setSummary("" + packageInfo.versionName);
            }

            private void showLegacyVipCode(Context context) {
                if(FileUtils.fileExists(requireActivity(), "vip_code.xml")){
                    String code = FileUtils.readFirstLine(requireActivity(), "vip_code.xml");
                    Toast.makeText(drawerLayout.getContext(),"检测到你已经有旧版VIP激活码，请直接激活！",Toast.LENGTH_LONG).show();
                    View view = View.inflate(context, R.layout.bottom_dialog_massage, null);
                    BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
                    dialog.setContentView(view);
                    BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(DisplayUtils.getSortedScreenSize(context, "h"));
                    dialog.show();
                    ImageView icon = view.findViewById(R.id.bottom_dialog_massage_icon);
                    TextView title = view.findViewById(R.id.bottom_dialog_massage_title);
                    TextView show = view.findViewById(R.id.bottom_dialog_massage_show);
                    MaterialButton button = view.findViewById(R.id.bottom_dialog_massage_button);
                    title.setText("提示");
                    show.setText("检测到你已经有旧版VIP激活码『" + code + "』，请注册账号之后使用本激活码即可激活会员！");
                    button.setText("复制");
                    view.findViewById(R.id.bottom_dialog_massage_close_icon).setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    button.setOnClickListener(v -> {
                        dialog.dismiss();
                        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        ClipData data = ClipData.newPlainText(null, code);
                        cm.setPrimaryClip(data);
                        if (cm.hasPrimaryClip()) {
                            // 从数据集中获取第一条文本数据
                            cm.getPrimaryClip().getItemAt(0).getText();
                        }
                        Toast.makeText(drawerLayout.getContext(),"已复制到粘贴板",Toast.LENGTH_LONG).show();
                    });
                }
            }

            private void placeholder() {
            }
}
