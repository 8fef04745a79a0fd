package app.crosshair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.h_2;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.Activity_Putong;
import com.norvefen.zxzs.Activity_Zxsetloc;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.OverlayState;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.widget.ColorPickerDialogBuilder;
import com.norvefen.zxzs.widget.PickValueView;

import app.dialog.AlertDialogBuilder;
import app.http.HttpClient;
import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

/**
 * 准星设置的Preferences
 */
public class CrosshairPrefsFragment extends h_2 {
    public static SwitchPreference txtMultiSwitchPref;
    public static Preference txtMultiCountPref;
    public static SwitchPreference imgMultiSwitchPref;
    public static Preference imgMultiCountPref;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    public static Context appContext;
    public static Preference colorPref;
    public static Preference sizePref;
    public static Preference alphaPref;
    public static Preference anglePref;
    public static Preference modePref;
    public static Preference locationPref;
    public static Preference shareAppPref;
    public static Preference txtStylePref;
    public static Preference imgStylePref;
    public static Preference diyImgStylePref;


    static SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    private void applySwitchStyle(SwitchPreference pref) {
        if (pref == null) return;
        pref.B0(R.layout.preference_widget_material_switch);
    }

    private int resolveThemeColor(Context ctx, int attrRes) {
        TypedValue tv = new TypedValue();
        if (ctx.getTheme().resolveAttribute(attrRes, tv, true)) {
            return tv.data;
        }
        return 0xFF000000;
    }

    private void bindPreferenceListeners() {
        txtMultiSwitchPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (boolean) newValue;
            if (enabled) {
                if (!NetworkUtils.isConnected(appContext)) {
                    Zxjl_Mode.showMessage(appContext, "请连接网络后重试");
                    return false;
                }

                if (NetworkUtils.isVpnActive(appContext)) {
                    Zxjl_Mode.showMessage(appContext, "检测到VPN，请关闭后重试");
                    return false;
                }

                if (NetworkUtils.isProxyActive(appContext)) {
                    Zxjl_Mode.showMessage(appContext, "检测到代理，请关闭代理后重试");
                    return false;
                }

                String user_name = prefs.getString("user_name", "v");
                String user_pass = prefs.getString("user_pass", "v");

                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showMessage(appContext, "请先登录账号");
                    return false;
                }

                HttpClient.post("https://api.example/iso/zxzs/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200L)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new TxtMultiLoginCallback());
                return false;
            } else {
                txtMultiCountPref.p0(false);
                prefsEditor.putBoolean("txt_multi_crosshair_enabled", false);
                prefsEditor.apply();
                prefsEditor.commit();
                refreshSummaries(appContext);
                if (OverlayState.status == 1) {
                    View_Xfc_Index.refreshMultiCrosshair(appContext);
                }
                return true;
            }
        });

        imgMultiSwitchPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (boolean) newValue;
            if (enabled) {
                if (!NetworkUtils.isConnected(appContext)) {
                    Zxjl_Mode.showMessage(appContext, "请连接网络后重试");
                    return false;
                }

                if (NetworkUtils.isVpnActive(appContext)) {
                    Zxjl_Mode.showMessage(appContext, "检测到VPN，请关闭后重试");
                    return false;
                }

                if (NetworkUtils.isProxyActive(appContext)) {
                    Zxjl_Mode.showMessage(appContext, "检测到代理，请关闭代理后重试");
                    return false;
                }

                String user_name = prefs.getString("user_name", "v");
                String user_pass = prefs.getString("user_pass", "v");

                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showMessage(appContext, "请先登录账号");
                    return false;
                }

                HttpClient.post("https://api.example/iso/zxzs/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200L)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new ImgMultiLoginCallback());
                return false;
            } else {
                imgMultiCountPref.p0(false);
                prefsEditor.putBoolean("img_multi_crosshair_enabled", false);
                prefsEditor.apply();
                prefsEditor.commit();
                refreshSummaries(appContext);
                if (OverlayState.status == 1) {
                    View_Xfc_Index.refreshMultiCrosshair(appContext);
                }
                return true;
            }
        });

        txtMultiCountPref.setOnPreferenceClickListener(preference -> {
            showCountDialog("txt");
            return true;
        });

        imgMultiCountPref.setOnPreferenceClickListener(preference -> {
            showCountDialog("img");
            return true;
        });


        txtStylePref.setOnPreferenceClickListener(preference -> {
            AlertDialogBuilder builder = new AlertDialogBuilder(r());
            builder.setTitle("自定义准星");
            final View view = LayoutInflater.from(r()).inflate(R.layout.utw_zxdiy_edit, null);
            builder.setView(view);
            final TextView tion = view.findViewById(R.id.utw_edit_tion);
            final TextInputLayout mdedit = view.findViewById(R.id.utw_edit_mdedit);
            mdedit.setHint("准星符号");
            mdedit.setGravity(Gravity.CENTER);
            mdedit.getEditText().addTextChangedListener(new SymbolPreviewWatcher(tion));
            /**
             * 确定设置数据
             */
            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                if (mdedit.getEditText().getText().toString().equals("")) {
                    Toast.makeText(Activity_Putong.mainLayout.getContext(), "输入不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (OverlayState.status == 1) {
                        View_Xfc_Index.textCrosshair.setText(mdedit.getEditText().getText() + "");
                        View_Xfc_Index.textCrosshair.setTextSize(prefs.getInt("zx_txt_size", 15) + 1);
                        View_Xfc_Index.textCrosshair.setTextSize(prefs.getInt("zx_txt_size", 15) - 1);
                        View_Xfc_Index.textCrosshair.setTextSize(prefs.getInt("zx_txt_size", 15));
                        View_Xfc_Index.applyText(mdedit.getEditText().getText() + "");
                    }
                    prefsEditor.putString("txt_style", mdedit.getEditText().getText() + "");
                    prefsEditor.apply();
                    prefsEditor.commit();
                    Toast.makeText(Activity_Putong.mainLayout.getContext(), "文本准星符号已设置", Toast.LENGTH_LONG).show();
                }
            });
            /**
             * 默认设置
             */
            builder.setNegativeButton("默认", (dialogInterface, i) -> {
                if (OverlayState.status == 1) {
                    View_Xfc_Index.textCrosshair.setText("\u22b9");
                }
                prefsEditor.putString("txt_style", "\u22b9");
                prefsEditor.apply();
                prefsEditor.commit();
                Toast.makeText(Activity_Putong.mainLayout.getContext(), "已恢复默认", Toast.LENGTH_LONG).show();
            });
            /**
             * 收藏
             */
            builder.setNeutralButton("收藏", (dialogInterface, i) -> {
                final String data = prefs.getString("mian_vp1_my_data", "");
                final Editable inputData = mdedit.getEditText().getText();
                final String my_data = "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(inputData.toString(), "\n", "<br>") + "}FEN";
                if (inputData.toString().length() < 100) {
                    if (!StringUtils.contains(data, my_data)) {
                        final String value = data + my_data;
                        prefsEditor.putString("mian_vp1_my_data", value);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        Toast.makeText(view.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(view.getContext(), "重复收藏", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(view.getContext(), "收藏长度过长", Toast.LENGTH_LONG).show();
                }
            });
            /**
             * 创建对话框
             */
            final Dialog dialog = builder.create();
            /**
             * 显示对话框
             */
            dialog.show();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = DisplayUtils.getSortedScreenSize(view.getContext(), "s");
            dialog.getWindow().setAttributes(layoutParams);
            return true;
        });

        diyImgStylePref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
            R1(intent, 1);//1是自己定义的一个请求码，用于识别调用哪个程序返回的数据
            return true;
        });
        locationPref.setOnPreferenceClickListener(preference -> {
            if (OverlayState.status == 1) {
                r().startActivity(new Intent(r(), Activity_Zxsetloc.class));
            } else {
                Toast.makeText(Activity_Putong.mainLayout.getContext(), "准星未开启，无法进入调整", Toast.LENGTH_LONG).show();
            }

            return true;
        });
        modePref.setOnPreferenceClickListener(preference -> {
            final String[] data = new String[]{"文本准星", "图标准星"};
            final int i = prefs.getString("zx_mod", "txt").equals("txt") ? 0 : 1;
            final AlertDialogBuilder dialog = new AlertDialogBuilder(z());
            dialog.setTitle("切换准星模式")
                    .setSingleChoiceItems(data, i, (dialog1, which) -> {
                        switch (which) {
                            case 0: {
                                View_Xfc_Index.switchToTextMode(z());
                                Toast.makeText(z(), "已切换为文本准星", Toast.LENGTH_LONG).show();
                                refreshSummaries(z());
                                break;
                            }
                            case 1: {
                                View_Xfc_Index.switchToImageMode(z());
                                Toast.makeText(z(), "已切换为图标准星", Toast.LENGTH_LONG).show();
                                refreshSummaries(z());
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        dialog1.dismiss();
                    })
                    .show();
            return true;
        });
        anglePref.setOnPreferenceClickListener(preference -> {
            final BottomSheetMessage sheet = new BottomSheetMessage("准星角度", R.drawable.ic_baseline_album_24, null, null, "SHOW_SLIDER");
            sheet.k2(((FragmentActivity) appContext).u0(), sheet.b0());
            new Handler(Looper.getMainLooper()).post(() -> {
                final Slider slider = sheet.getSlider();
                slider.setValueFrom(0f);
                slider.setValueTo(360f);
                slider.setValue(prefs.getInt("zx_angle", 0));
                slider.addOnChangeListener((slider1, value, fromUser) -> {
                    prefsEditor.putInt("zx_angle", (int) value);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    preference.w0(value + "°");
                    if (OverlayState.status == 1) {
                        View_Xfc_Index.textCrosshair.setRotation(value);
                        View_Xfc_Index.imageCrosshair.setRotation(value);
                        View_Xfc_Index.applyRotation(value);
                    }
                });
            });
            return true;
        });
        sizePref.setOnPreferenceClickListener(preference -> {
            final BottomSheetMessage sheet = new BottomSheetMessage("准星大小", R.drawable.ic_baseline_album_24, "恢复默认", "编辑", "SHOW_SLIDER");
            sheet.k2(((FragmentActivity) appContext).u0(), sheet.b0());
            new Handler(Looper.getMainLooper()).post(() -> {
                sheet.getNegativeButton().setOnClickListener(view -> {
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                        View_Xfc_Index.setCrosshairSize(r(), 15);
                        preference.w0("15");
                    } else {
                        View_Xfc_Index.setCrosshairSize(r(), 100);
                        preference.w0("100");
                    }
                    Toast.makeText(Activity_Putong.mainLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
                    sheet.X1();
                });
                sheet.getPositiveButton().setOnClickListener(view -> {
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {//文本:200:15
                        final BottomSheetMessage numsheet = new BottomSheetMessage("文本大小", R.drawable.ic_comment_black_24dp, null, null, "SHOW_VIEW");
                        numsheet.k2(((FragmentActivity) appContext).u0(), numsheet.b0());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            final View inflate = View.inflate(appContext, R.layout.bottom_dialog_num, null);
                            numsheet.setCustomView(inflate);
                            final PickValueView pickValueView = inflate.findViewById(R.id.bottom_dialog_num_pick);
                            final Integer[] data = new Integer[200];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = i + 1;
                            }
                            pickValueView.setValues(data, prefs.getInt("zx_txt_size", 15));
                            pickValueView.setLeftStep(1);
                            pickValueView.setOnSelectedChangeListener((view1, item, leftItem, rightItem) -> {
                                View_Xfc_Index.setCrosshairSize(appContext, (int) item);
                                preference.w0((int) item + "");
                            });
                        });
                    } else {//图标:2000:100
                        final BottomSheetMessage numsheet = new BottomSheetMessage("图标大小", R.drawable.ic_comment_black_24dp, null, null, "SHOW_VIEW");
                        numsheet.k2(((FragmentActivity) appContext).u0(), numsheet.b0());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            final View inflate = View.inflate(appContext, R.layout.bottom_dialog_num, null);
                            numsheet.setCustomView(inflate);
                            final PickValueView pickValueView = inflate.findViewById(R.id.bottom_dialog_num_pick);
                            final Integer[] data = new Integer[2000];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = i + 1;
                            }
                            pickValueView.setValues(data, prefs.getInt("zx_img_size", 100));
                            pickValueView.setLeftStep(1);
                            pickValueView.setOnSelectedChangeListener((view1, item, leftItem, rightItem) -> {
                                View_Xfc_Index.setCrosshairSize(appContext, (int) item);
                                preference.w0((int) item + "");
                            });
                        });
                    }
                    sheet.X1();
                });
                final Slider slider = sheet.getSlider();
                slider.setValueFrom(0f);
                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                    slider.setValueTo(200f);
                    slider.setValue(prefs.getInt("zx_txt_size", 15));
                } else {
                    slider.setValueTo(2000f);
                    slider.setValue(prefs.getInt("zx_img_size", 100));
                }
                slider.addOnChangeListener((slider1, value, fromUser) -> {
                    View_Xfc_Index.setCrosshairSize(r(), (int) value);
                    preference.w0(value + "");
                });
            });
            return true;
        });
        alphaPref.setOnPreferenceClickListener(preference -> {
            final BottomSheetMessage sheet = new BottomSheetMessage("准星透明度", R.drawable.ic_baseline_album_24, null, null, "SHOW_SLIDER");
            sheet.k2(((FragmentActivity) appContext).u0(), sheet.b0());
            new Handler(Looper.getMainLooper()).post(() -> {
                final Slider slider = sheet.getSlider();
                slider.setValueFrom(0f);
                slider.setValue(Math.round(prefs.getFloat("zx_alpha", 1f) * 100));
                slider.addOnChangeListener((slider1, value, fromUser) -> {
                    prefsEditor.putFloat("zx_alpha", value / 100);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    preference.w0(value + "％");
                    if (OverlayState.status == 1) {
                        View_Xfc_Index.textCrosshair.setAlpha(value / 100);
                        View_Xfc_Index.imageCrosshair.setAlpha(value / 100);
                        View_Xfc_Index.applyAlpha(value / 100);
                    }
                });
            });
            return true;
        });
        colorPref.setOnPreferenceClickListener(preference -> {
            final int selectColor = prefs.getString("zx_mod", "txt").equals("txt") ? prefs.getInt("zx_txt_color", Color.GREEN) : (prefs.getInt("zx_img_color", 0) == 0 ? Color.GREEN : prefs.getInt("zx_img_color", 0));
            ColorPickerDialogBuilder.with(appContext)
                    .setTitle("设置准星颜色")
                    .initialColor(selectColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorChangedListener(selectedColor -> {
                        if (OverlayState.status == 1) {
                            if (prefs.getString("zx_mod", "txt").equals("txt")) {
                                View_Xfc_Index.textCrosshair.setTextColor(selectedColor);
                            } else {
                                View_Xfc_Index.imageCrosshair.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                            }
                            View_Xfc_Index.applyColor(selectedColor);
                        }
                        if (prefs.getString("zx_mod", "txt").equals("txt")) {
                            prefsEditor.putInt("zx_txt_color", selectedColor);
                            prefsEditor.apply();
                            prefsEditor.commit();
                        } else {
                            prefsEditor.putInt("zx_img_color", selectedColor);
                            prefsEditor.apply();
                            prefsEditor.commit();
                        }
                    }).setPositiveButton("确定", (value, values, allValues) -> {
            }).setNegativeButton("恢复默认", (dialog, value) -> {
                if (OverlayState.status == 1) {
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                        View_Xfc_Index.textCrosshair.setTextColor(Color.GREEN);
                    } else {
                        View_Xfc_Index.imageCrosshair.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                    prefsEditor.putInt("zx_txt_color", Color.GREEN);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_color", 0);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                Toast.makeText(Activity_Putong.mainLayout.getContext(), "已恢复默认颜色", Toast.LENGTH_LONG).show();
            }).build().show();
            return true;
        });
    }

    public static void refreshSummaries(Context context) {
        prefs = context.getSharedPreferences("preferences_index", 0);
        prefsEditor = prefs.edit();
        if (txtMultiSwitchPref != null) {
            txtMultiSwitchPref.w0(prefs.getBoolean("txt_multi_crosshair_enabled", false) ? "已开启" : "未开启");
        }
        if (imgMultiSwitchPref != null) {
            imgMultiSwitchPref.w0(prefs.getBoolean("img_multi_crosshair_enabled", false) ? "已开启" : "未开启");
        }
        if (txtMultiCountPref != null) {
            final int count = Math.max(1, Math.min(9, prefs.getInt("txt_multi_crosshair_count", 1)));
            txtMultiCountPref.w0(count + " 个副准星");
        }
        if (imgMultiCountPref != null) {
            final int count = Math.max(1, Math.min(9, prefs.getInt("img_multi_crosshair_count", 1)));
            imgMultiCountPref.w0(count + " 个副准星");
        }
        if (modePref != null) {
            modePref.w0((prefs.getString("zx_mod", "txt").equals("txt")) ? "文本准星" : "图标准星");
			alphaPref.w0(Math.round(prefs.getFloat("zx_alpha", 1f) * 100) + "％");
			sizePref.w0((prefs.getString("zx_mod", "txt").equals("txt")) ? prefs.getInt("zx_txt_size", 15) + "" : prefs.getInt("zx_img_size", 100) + "");
			anglePref.w0(prefs.getInt("zx_angle", 0) + "°");
        }
    }

    private void findPreferences() {
        colorPref = (Preference) e("prefer_putpong_zxcolor_set");
        sizePref = (Preference) e("prefer_putpong_zxsize_set");
        alphaPref = (Preference) e("prefer_putpong_zxalpha_set");
        anglePref = (Preference) e("prefer_putpong_zxangle_set");
        modePref = (Preference) e("prefer_putpong_zxmod_set");
        locationPref = (Preference) e("prefer_putpong_zxloction_set");
        shareAppPref = (Preference) e("prefer_putpong_app_gxzx");
        txtStylePref = (Preference) e("prefer_putpong_app_txtstyle");
        imgStylePref = (Preference) e("prefer_putpong_app_imgstyle");
        diyImgStylePref = (Preference) e("prefer_putpong_app_diyimgstyle");
        txtMultiSwitchPref = (SwitchPreference) e("prefer_putpong_txt_multi");
        txtMultiCountPref = (Preference) e("prefer_putpong_txt_multi_count");
        imgMultiSwitchPref = (SwitchPreference) e("prefer_putpong_img_multi");
        imgMultiCountPref = (Preference) e("prefer_putpong_img_multi_count");

        /**
         * Preference着色
         */
        tintPreferenceIcon(shareAppPref);
        tintPreferenceIcon(txtStylePref);
        tintPreferenceIcon(imgStylePref);
        tintPreferenceIcon(diyImgStylePref);
        tintPreferenceIcon(colorPref);
        tintPreferenceIcon(sizePref);
        tintPreferenceIcon(alphaPref);
        tintPreferenceIcon(anglePref);
        tintPreferenceIcon(modePref);
        tintPreferenceIcon(locationPref);
        tintPreferenceIcon(txtMultiSwitchPref);
        tintPreferenceIcon(txtMultiCountPref);
        tintPreferenceIcon(imgMultiSwitchPref);
        tintPreferenceIcon(imgMultiCountPref);

        final boolean txtMultiEnabled = prefs.getBoolean("txt_multi_crosshair_enabled", false);
        txtMultiCountPref.p0(txtMultiEnabled);
        txtMultiSwitchPref.I0(txtMultiEnabled);
        final boolean imgMultiEnabled = prefs.getBoolean("img_multi_crosshair_enabled", false);
        imgMultiCountPref.p0(imgMultiEnabled);
        imgMultiSwitchPref.I0(imgMultiEnabled);

        applySwitchStyle(txtMultiSwitchPref);
        applySwitchStyle(imgMultiSwitchPref);
    }

    private void tintPreferenceIcon(Preference pref) {
        if (pref == null) return;
        if (pref.q() == null) return;
        int c = resolveThemeColor(r(), com.google.android.material.R.attr.colorSecondary);
        pref.q().setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
    }

    private void showCountDialog(String type) {
        final BottomSheetMessage sheet = new BottomSheetMessage(
            type.equals("txt") ? "文本副准星数量" : "图标副准星数量",
            R.drawable.baseline_numbers_24,
            null,
            null,
            "SHOW_SLIDER"
        );
        sheet.k2(((FragmentActivity) appContext).u0(), sheet.b0());
        new Handler(Looper.getMainLooper()).post(() -> {
            final Slider slider = sheet.getSlider();
            slider.setValueFrom(1f);
            slider.setValueTo(9f);
            slider.setValue(prefs.getInt(type + "_multi_crosshair_count", 1));
            slider.addOnChangeListener((s, value, fromUser) -> {
                int count = Math.max(1, Math.min(9, (int) value));
                prefsEditor.putInt(type + "_multi_crosshair_count", count);
                prefsEditor.apply();
                prefsEditor.commit();
                if (type.equals("txt")) {
                    txtMultiCountPref.w0(count + " 个副准星");
                } else {
                    imgMultiCountPref.w0(count + " 个副准星");
                }
                if (OverlayState.status == 1) {
                    View_Xfc_Index.refreshMultiCrosshair(appContext);
                }
            });
        });
    }

    @Override
    public void c2(Bundle savedInstanceState, String rootKey) {
        U1(R.xml.pref_putong);
    }

    @Override
    public void t0(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            Uri uri = data.getData();

            final Bitmap bitmap = BitmapLoader.loadBitmap(r(), uri);
            if (bitmap != null) {
                final FragmentActivity activity = r();
                final Context context = activity;
                final BottomSheetMessage sheet = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
                sheet.k2(activity.u0(), sheet.b0());
                new Handler(Looper.getMainLooper()).post(() -> {
                    sheet.getPositiveButton().setOnClickListener(v -> {
                        if (Zxjl_Mode.saveCrosshairImage(context, bitmap, "del")) {
                            View_Xfc_Index.switchToImageMode(context);
                            Toast.makeText(Activity_Putong.mainLayout.getContext(), "已设置图标准星", Toast.LENGTH_LONG).show();
                        }
                        sheet.X1();
                    });
                    sheet.getImageView().setImageBitmap(bitmap);
                });
            }
        }
    }

    @Override
    public void y0(Bundle savedInstanceState) {
        super.y0(savedInstanceState);
        prefs = r().getSharedPreferences("preferences_index", 0);
        prefsEditor = prefs.edit();
        appContext = r();
        findPreferences();
        bindPreferenceListeners();
        refreshSummaries(appContext);
    }
}
