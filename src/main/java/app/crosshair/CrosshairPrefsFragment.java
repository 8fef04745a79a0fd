/*
 * Builds the crosshair settings screen and keeps the floating crosshair in step with it. onCreate
 * loads the "preferences_index" store and a single editor into static fields, looks up the entries
 * inflated from pref_putong, tints their icons, attaches listeners and fills in summaries. Each
 * listener opens a dialog or bottom sheet and writes the chosen value through the shared editor.
 * When FloatWindowService.indexShown is 1, the value is also pushed straight onto View_Xfc_Index's
 * views. Turning on either multi-crosshair switch first checks the network and the stored login,
 * then posts a login request whose outcome is left to a callback.
 */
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
import androidx.preference.PreferenceFragmentCompat;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.Activity_Putong;
import com.norvefen.zxzs.Activity_Zxsetloc;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvefen.zxzs.widget.PickValueView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lzy.okgo.OkGo;
import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

/**
 * 准星设置的Preferences
 */
public class CrosshairPrefsFragment extends PreferenceFragmentCompat {
    /**
     * Static so that login callbacks and other classes can reach these entries; they stay null
     * until findPreferences has run once.
     */
    public static SwitchPreference txtMultiSwitchPref;
    public static Preference txtMultiCountPref;
    public static SwitchPreference imgMultiSwitchPref;
    public static Preference imgMultiCountPref;
    /**
     * The store and its single editor are shared by every listener; refreshSummaries replaces both
     * each time it runs.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Holds the hosting activity, and the bottom sheets cast it to FragmentActivity to get a
     * fragment manager.
     */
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


    /**
     * Gives same-package code the editor the listeners write through; it is null until onCreate or
     * refreshSummaries has run.
     */
    static SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    /**
     * Swaps the default switch widget for the material switch layout; a missing entry is skipped.
     */
    private void applySwitchStyle(SwitchPreference pref) {
        if (pref == null) return;
        pref.setWidgetLayoutResource(R.layout.preference_widget_material_switch);
    }

    /**
     * resolveAttribute with resolveRefs true follows references, so tv.data holds the final colour
     * value; if the theme lacks the attribute, opaque black 0xFF000000 is returned instead.
     */
    private int resolveThemeColor(Context ctx, int attrRes) {
        TypedValue tv = new TypedValue();
        if (ctx.getTheme().resolveAttribute(attrRes, tv, true)) {
            return tv.data;
        }
        return 0xFF000000;
    }

    /**
     * Must run after findPreferences, because every entry field is dereferenced here without a
     * null check.
     */
    private void bindPreferenceListeners() {
        // Enabling is gated by checks in order: internet, then VPN, then proxy, then a stored
        // login; the first failure shows a message and returns false, so the switch stays off.
        txtMultiSwitchPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (boolean) newValue;
            if (enabled) {
                if (!NetworkUtils.isInternetAvailable(appContext)) {
                    Zxjl_Mode.showMessageDialog(appContext, "请连接网络后重试");
                    return false;
                }

                if (NetworkUtils.isVpnConnected(appContext)) {
                    Zxjl_Mode.showMessageDialog(appContext, "检测到VPN，请关闭后重试");
                    return false;
                }

                if (NetworkUtils.isProxyEnabled(appContext)) {
                    Zxjl_Mode.showMessageDialog(appContext, "检测到代理，请关闭代理后重试");
                    return false;
                }

                // "v" is the default for a missing key, so an account with no stored name or
                // password stops here.
                String user_name = prefs.getString("user_name", "v");
                String user_pass = prefs.getString("user_pass", "v");

                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showMessageDialog(appContext, "请先登录账号");
                    return false;
                }

                // Sends the stored credentials as a multipart post through OkGo, and the reply is
                // handled by TxtMultiLoginCallback.
                OkGo.post("https://api.example/iso/zxzs/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200L)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new TxtMultiLoginCallback());
                // Returns false even after sending the request, so this listener never checks the
                // switch itself; whatever happens next depends on the callback.
                return false;
            } else {
                // Turning off takes effect at once: the count entry is greyed out, the flag is
                // stored as false, the summaries are reread, and the extra crosshairs are rebuilt
                // if the overlay is showing.
                txtMultiCountPref.setEnabled(false);
                prefsEditor.putBoolean("txt_multi_crosshair_enabled", false);
                prefsEditor.apply();
                prefsEditor.commit();
                refreshSummaries(appContext);
                // An indexShown of 1 is the same condition that locationPref treats as the
                // crosshair being on.
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.rebuildMultiViews(appContext);
                }
                return true;
            }
        });

        // Follows the same gate and turn-off flow as the text switch, but uses the img_ keys, the
        // image count entry and ImgMultiLoginCallback.
        imgMultiSwitchPref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (boolean) newValue;
            if (enabled) {
                if (!NetworkUtils.isInternetAvailable(appContext)) {
                    Zxjl_Mode.showMessageDialog(appContext, "请连接网络后重试");
                    return false;
                }

                if (NetworkUtils.isVpnConnected(appContext)) {
                    Zxjl_Mode.showMessageDialog(appContext, "检测到VPN，请关闭后重试");
                    return false;
                }

                if (NetworkUtils.isProxyEnabled(appContext)) {
                    Zxjl_Mode.showMessageDialog(appContext, "检测到代理，请关闭代理后重试");
                    return false;
                }

                String user_name = prefs.getString("user_name", "v");
                String user_pass = prefs.getString("user_pass", "v");

                if (user_name.equals("v") || user_pass.equals("v")) {
                    Zxjl_Mode.showMessageDialog(appContext, "请先登录账号");
                    return false;
                }

                OkGo.post("https://api.example/iso/zxzs/new/user/new_api.php?type=d_login")
                        .isMultipart(true)
                        .params("user", user_name)
                        .params("pass", user_pass)
                        .cacheTime(200L)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new ImgMultiLoginCallback());
                return false;
            } else {
                imgMultiCountPref.setEnabled(false);
                prefsEditor.putBoolean("img_multi_crosshair_enabled", false);
                prefsEditor.apply();
                prefsEditor.commit();
                refreshSummaries(appContext);
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.rebuildMultiViews(appContext);
                }
                return true;
            }
        });

        // Both count entries share showCountDialog, and the type string picks the key prefix and
        // the title.
        txtMultiCountPref.setOnPreferenceClickListener(preference -> {
            showCountDialog("txt");
            return true;
        });

        imgMultiCountPref.setOnPreferenceClickListener(preference -> {
            showCountDialog("img");
            return true;
        });


        // Text symbol dialog: SymbolPreviewWatcher shows each edit in the preview view tion as the
        // user types.
        txtStylePref.setOnPreferenceClickListener(preference -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle("自定义准星");
            final View view = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_zxdiy_edit, null);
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
                // An empty input stores nothing and only shows a toast.
                if (mdedit.getEditText().getText().toString().equals("")) {
                    Toast.makeText(Activity_Putong.mainLayout.getContext(), "输入不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The live crosshair text is updated before storing; the size is set three
                    // times and ends on the stored size, which defaults to 15.
                    if (FloatWindowService.indexShown == 1) {
                        View_Xfc_Index.zxTextView.setText(mdedit.getEditText().getText() + "");
                        View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) + 1);
                        View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) - 1);
                        View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15));
                        View_Xfc_Index.setTextAll(mdedit.getEditText().getText() + "");
                    }
                    // "txt_style" is written whether or not the overlay is showing, so the symbol
                    // is kept for later.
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
                // Default resets both the live view and "txt_style" to the same fixed symbol.
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.zxTextView.setText("\u22b9");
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
                // Favourites live in one concatenated string; each entry is a braced record ending
                // in "FEN", with line breaks turned into <br>, so an input of "+" appends
                // "{type:txt,img:mian_zx1.png,txt:+}FEN".
                final String data = prefs.getString("mian_vp1_my_data", "");
                final Editable inputData = mdedit.getEditText().getText();
                final String my_data = "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(inputData.toString(), "\n", "<br>") + "}FEN";
                // The length limit applies to the raw input before the <br> replacement, so 99
                // characters pass and 100 are refused.
                if (inputData.toString().length() < 100) {
                    // Duplicates are found by substring containment of the whole record within the
                    // stored string.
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
            // The window is adjusted after show(): it is moved to the bottom and given a width
            // from DisplayUtils.getSortedScreenSize with "s".
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = DisplayUtils.getSortedScreenSize(view.getContext(), "s");
            dialog.getWindow().setAttributes(layoutParams);
            return true;
        });

        diyImgStylePref.setOnPreferenceClickListener(preference -> {
            // Request code 1 here is the code onActivityResult checks for before handling the
            // picked image.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 1);//1是自己定义的一个请求码，用于识别调用哪个程序返回的数据
            return true;
        });
        locationPref.setOnPreferenceClickListener(preference -> {
            // The position screen opens only while the overlay is showing; otherwise a toast says
            // the crosshair is not on.
            if (FloatWindowService.indexShown == 1) {
                requireActivity().startActivity(new Intent(requireActivity(), Activity_Zxsetloc.class));
            } else {
                Toast.makeText(Activity_Putong.mainLayout.getContext(), "准星未开启，无法进入调整", Toast.LENGTH_LONG).show();
            }

            return true;
        });
        modePref.setOnPreferenceClickListener(preference -> {
            final String[] data = new String[]{"文本准星", "图标准星"};
            // Preselects the current mode from "zx_mod": "txt" gives index 0, and any other value
            // gives 1.
            final int i = prefs.getString("zx_mod", "txt").equals("txt") ? 0 : 1;
            final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireContext());
            dialog.setTitle("切换准星模式")
                    .setSingleChoiceItems(data, i, (dialog1, which) -> {
                        // This listener writes no key itself; it calls the View_Xfc_Index show
                        // method, then rereads "zx_mod" through refreshSummaries to label the
                        // entry.
                        switch (which) {
                            case 0: {
                                View_Xfc_Index.showTextCrosshair(requireContext());
                                Toast.makeText(requireContext(), "已切换为文本准星", Toast.LENGTH_LONG).show();
                                refreshSummaries(requireContext());
                                break;
                            }
                            case 1: {
                                View_Xfc_Index.showImageCrosshair(requireContext());
                                Toast.makeText(requireContext(), "已切换为图标准星", Toast.LENGTH_LONG).show();
                                refreshSummaries(requireContext());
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
            // The angle sheet is built with no buttons and in slider mode; its slider is fetched
            // in a runnable posted after show() rather than right away.
            final BottomSheetMessage sheet = new BottomSheetMessage("准星角度", R.drawable.ic_baseline_album_24, null, null, "SHOW_SLIDER");
            sheet.show(((FragmentActivity) appContext).getSupportFragmentManager(), sheet.getTag());
            // Posting to the main looper runs the setup after this click listener returns, once
            // show() has had a chance to build the sheet.
            new Handler(Looper.getMainLooper()).post(() -> {
                final Slider slider = sheet.getSlider();
                slider.setValueFrom(0f);
                slider.setValueTo(360f);
                slider.setValue(prefs.getInt("zx_angle", 0));
                slider.addOnChangeListener((slider1, value, fromUser) -> {
                    // Each slider move stores the angle truncated to an int, while the summary and
                    // rotation use the float value, so 45.0 shows as "45.0°".
                    prefsEditor.putInt("zx_angle", (int) value);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    preference.setSummary(value + "°");
                    if (FloatWindowService.indexShown == 1) {
                        View_Xfc_Index.zxTextView.setRotation(value);
                        View_Xfc_Index.zxImageView.setRotation(value);
                        View_Xfc_Index.setRotationAll(value);
                    }
                });
            });
            return true;
        });
        sizePref.setOnPreferenceClickListener(preference -> {
            // The size sheet's positive button restores the default and its negative button opens
            // a number picker; the slider range depends on the mode.
            final BottomSheetMessage sheet = new BottomSheetMessage("准星大小", R.drawable.ic_baseline_album_24, "恢复默认", "编辑", "SHOW_SLIDER");
            sheet.show(((FragmentActivity) appContext).getSupportFragmentManager(), sheet.getTag());
            new Handler(Looper.getMainLooper()).post(() -> {
                sheet.getPositiveButton().setOnClickListener(view -> {
                    // The defaults are 15 in text mode and 100 in image mode; this listener writes
                    // no key here and only sets the summary to match.
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                        View_Xfc_Index.setSize(requireActivity(), 15);
                        preference.setSummary("15");
                    } else {
                        View_Xfc_Index.setSize(requireActivity(), 100);
                        preference.setSummary("100");
                    }
                    Toast.makeText(Activity_Putong.mainLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
                    sheet.dismiss();
                });
                sheet.getNegativeButton().setOnClickListener(view -> {
                    // Text mode offers sizes 1 to 200 with a default of 15.
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {//文本:200:15
                        final BottomSheetMessage numsheet = new BottomSheetMessage("文本大小", R.drawable.ic_comment_black_24dp, null, null, "SHOW_VIEW");
                        numsheet.show(((FragmentActivity) appContext).getSupportFragmentManager(), numsheet.getTag());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            final View inflate = View.inflate(appContext, R.layout.bottom_dialog_num, null);
                            numsheet.setCustomView(inflate);
                            final PickValueView pickValueView = inflate.findViewById(R.id.bottom_dialog_num_pick);
                            // Fills the array so index i holds i + 1, giving data[0] = 1 and
                            // data[199] = 200; the stored size is passed as the starting
                            // selection.
                            final Integer[] data = new Integer[200];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = i + 1;
                            }
                            pickValueView.setValueData(data, prefs.getInt("zx_txt_size", 15));
                            pickValueView.setLeftStep(1);
                            // Each picker change applies the size to the overlay and shows it as a
                            // plain integer in the summary.
                            pickValueView.setOnSelectedChangeListener((view1, item, leftItem, rightItem) -> {
                                View_Xfc_Index.setSize(appContext, (int) item);
                                preference.setSummary((int) item + "");
                            });
                        });
                    } else {//图标:2000:100
                        // Image mode offers sizes 1 to 2000 with a default of 100.
                        final BottomSheetMessage numsheet = new BottomSheetMessage("图标大小", R.drawable.ic_comment_black_24dp, null, null, "SHOW_VIEW");
                        numsheet.show(((FragmentActivity) appContext).getSupportFragmentManager(), numsheet.getTag());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            final View inflate = View.inflate(appContext, R.layout.bottom_dialog_num, null);
                            numsheet.setCustomView(inflate);
                            final PickValueView pickValueView = inflate.findViewById(R.id.bottom_dialog_num_pick);
                            // Fills the array the same way, giving data[1999] = 2000.
                            final Integer[] data = new Integer[2000];
                            for (int i = 0; i < data.length; i++) {
                                data[i] = i + 1;
                            }
                            pickValueView.setValueData(data, prefs.getInt("zx_img_size", 100));
                            pickValueView.setLeftStep(1);
                            pickValueView.setOnSelectedChangeListener((view1, item, leftItem, rightItem) -> {
                                View_Xfc_Index.setSize(appContext, (int) item);
                                preference.setSummary((int) item + "");
                            });
                        });
                    }
                    // The first sheet is dismissed right after the number sheet is queued, so only
                    // the picker stays open.
                    sheet.dismiss();
                });
                // The slider starts at 0 even though the picker starts at 1; the upper limit is
                // 200 for text and 2000 for images.
                final Slider slider = sheet.getSlider();
                slider.setValueFrom(0f);
                if (prefs.getString("zx_mod", "txt").equals("txt")) {
                    slider.setValueTo(200f);
                    slider.setValue(prefs.getInt("zx_txt_size", 15));
                } else {
                    slider.setValueTo(2000f);
                    slider.setValue(prefs.getInt("zx_img_size", 100));
                }
                // The size passes to setSize truncated to an int, while the summary shows the
                // float, so 15 becomes "15.0".
                slider.addOnChangeListener((slider1, value, fromUser) -> {
                    View_Xfc_Index.setSize(requireActivity(), (int) value);
                    preference.setSummary(value + "");
                });
            });
            return true;
        });
        // The alpha is stored as a 0–1 float and shown on a 0–100 slider: a stored 0.75 opens at
        // 75, and moving to 40 stores 0.4 and shows "40.0％".
        alphaPref.setOnPreferenceClickListener(preference -> {
            final BottomSheetMessage sheet = new BottomSheetMessage("准星透明度", R.drawable.ic_baseline_album_24, null, null, "SHOW_SLIDER");
            sheet.show(((FragmentActivity) appContext).getSupportFragmentManager(), sheet.getTag());
            new Handler(Looper.getMainLooper()).post(() -> {
                final Slider slider = sheet.getSlider();
                slider.setValueFrom(0f);
                slider.setValueTo(100f);
                // Math.round on a float returns an int, so the starting value is a whole
                // percentage.
                slider.setValue(Math.round(prefs.getFloat("zx_alpha", 1f) * 100));
                slider.addOnChangeListener((slider1, value, fromUser) -> {
                    prefsEditor.putFloat("zx_alpha", value / 100);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    preference.setSummary(value + "％");
                    if (FloatWindowService.indexShown == 1) {
                        View_Xfc_Index.zxTextView.setAlpha(value / 100);
                        View_Xfc_Index.zxImageView.setAlpha(value / 100);
                        View_Xfc_Index.setAlphaAll(value / 100);
                    }
                });
            });
            return true;
        });
        colorPref.setOnPreferenceClickListener(preference -> {
            // Picks the starting colour: text mode uses zx_txt_color with a default of green;
            // image mode uses zx_img_color, where 0 (unset or reset) is shown as green.
            final int selectColor = prefs.getString("zx_mod", "txt").equals("txt") ? prefs.getInt("zx_txt_color", Color.GREEN) : (prefs.getInt("zx_img_color", 0) == 0 ? Color.GREEN : prefs.getInt("zx_img_color", 0));
            ColorPickerDialogBuilder.with(appContext)
                    .setTitle("设置准星颜色")
                    .initialColor(selectColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(false)
                    .density(12)
                    .setOnColorChangedListener(selectedColor -> {
                        // The colour is applied and stored on every change in the picker, not only
                        // on confirm; that is why the confirm button has an empty body.
                        if (FloatWindowService.indexShown == 1) {
                            if (prefs.getString("zx_mod", "txt").equals("txt")) {
                                View_Xfc_Index.zxTextView.setTextColor(selectedColor);
                            } else {
                                View_Xfc_Index.zxImageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                            }
                            View_Xfc_Index.setColorAll(selectedColor);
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
                if (FloatWindowService.indexShown == 1) {
                    if (prefs.getString("zx_mod", "txt").equals("txt")) {
                        View_Xfc_Index.zxTextView.setTextColor(Color.GREEN);
                    } else {
                        // A fully transparent source under SRC_ATOP leaves the destination pixels
                        // as they are, so the icon shows its own colours.
                        View_Xfc_Index.zxImageView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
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

    /**
     * Static so it can run from outside the fragment; it reloads the store and replaces the shared
     * editor, and each entry is null-checked so it also works before the screen is built.
     */
    public static void refreshSummaries(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (txtMultiSwitchPref != null) {
            txtMultiSwitchPref.setSummary(prefs.getBoolean("txt_multi_crosshair_enabled", false) ? "已开启" : "未开启");
        }
        if (imgMultiSwitchPref != null) {
            imgMultiSwitchPref.setSummary(prefs.getBoolean("img_multi_crosshair_enabled", false) ? "已开启" : "未开启");
        }
        if (txtMultiCountPref != null) {
            // Clamps the stored count to 1–9 for display, so a stored 0 shows "1" and a stored 12
            // shows "9".
            final int count = Math.max(1, Math.min(9, prefs.getInt("txt_multi_crosshair_count", 1)));
            txtMultiCountPref.setSummary(count + " 个副准星");
        }
        if (imgMultiCountPref != null) {
            final int count = Math.max(1, Math.min(9, prefs.getInt("img_multi_crosshair_count", 1)));
            imgMultiCountPref.setSummary(count + " 个副准星");
        }
        // The alpha, size and angle summaries are written only once modePref has been found, and
        // the size shown follows the current mode.
        if (modePref != null) {
            modePref.setSummary((prefs.getString("zx_mod", "txt").equals("txt")) ? "文本准星" : "图标准星");
			alphaPref.setSummary(Math.round(prefs.getFloat("zx_alpha", 1f) * 100) + "％");
			sizePref.setSummary((prefs.getString("zx_mod", "txt").equals("txt")) ? prefs.getInt("zx_txt_size", 15) + "" : prefs.getInt("zx_img_size", 100) + "");
			anglePref.setSummary(prefs.getInt("zx_angle", 0) + "°");
        }
    }

    /**
     * Needs the hierarchy from onCreatePreferences and a loaded store, because the switch states
     * below are read from prefs.
     */
    private void findPreferences() {
        colorPref = (Preference) findPreference("prefer_putpong_zxcolor_set");
        sizePref = (Preference) findPreference("prefer_putpong_zxsize_set");
        alphaPref = (Preference) findPreference("prefer_putpong_zxalpha_set");
        anglePref = (Preference) findPreference("prefer_putpong_zxangle_set");
        modePref = (Preference) findPreference("prefer_putpong_zxmod_set");
        locationPref = (Preference) findPreference("prefer_putpong_zxloction_set");
        shareAppPref = (Preference) findPreference("prefer_putpong_app_gxzx");
        txtStylePref = (Preference) findPreference("prefer_putpong_app_txtstyle");
        imgStylePref = (Preference) findPreference("prefer_putpong_app_imgstyle");
        diyImgStylePref = (Preference) findPreference("prefer_putpong_app_diyimgstyle");
        txtMultiSwitchPref = (SwitchPreference) findPreference("prefer_putpong_txt_multi");
        txtMultiCountPref = (Preference) findPreference("prefer_putpong_txt_multi_count");
        imgMultiSwitchPref = (SwitchPreference) findPreference("prefer_putpong_img_multi");
        imgMultiCountPref = (Preference) findPreference("prefer_putpong_img_multi_count");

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

        // Each switch mirrors its stored flag, and its count entry is enabled only while that flag
        // is true.
        final boolean txtMultiEnabled = prefs.getBoolean("txt_multi_crosshair_enabled", false);
        txtMultiCountPref.setEnabled(txtMultiEnabled);
        txtMultiSwitchPref.setChecked(txtMultiEnabled);
        final boolean imgMultiEnabled = prefs.getBoolean("img_multi_crosshair_enabled", false);
        imgMultiCountPref.setEnabled(imgMultiEnabled);
        imgMultiSwitchPref.setChecked(imgMultiEnabled);

        applySwitchStyle(txtMultiSwitchPref);
        applySwitchStyle(imgMultiSwitchPref);
    }

    /**
     * Tints the icon with the activity theme's colorSecondary; an entry that is missing or has no
     * icon is left alone.
     */
    private void tintPreferenceIcon(Preference pref) {
        if (pref == null) return;
        if (pref.getIcon() == null) return;
        int c = resolveThemeColor(requireActivity(), com.google.android.material.R.attr.colorSecondary);
        pref.getIcon().setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The type is "txt" or "img" and forms the key prefix, so "img" reads and writes
     * "img_multi_crosshair_count".
     */
    private void showCountDialog(String type) {
        final BottomSheetMessage sheet = new BottomSheetMessage(
            type.equals("txt") ? "文本副准星数量" : "图标副准星数量",
            R.drawable.baseline_numbers_24,
            null,
            null,
            "SHOW_SLIDER"
        );
        sheet.show(((FragmentActivity) appContext).getSupportFragmentManager(), sheet.getTag());
        new Handler(Looper.getMainLooper()).post(() -> {
            final Slider slider = sheet.getSlider();
            slider.setValueFrom(1f);
            slider.setValueTo(9f);
            slider.setValue(prefs.getInt(type + "_multi_crosshair_count", 1));
            slider.addOnChangeListener((s, value, fromUser) -> {
                // The slider is already limited to 1–9, but the value is clamped again before
                // storing, so the stored count always falls in that range.
                int count = Math.max(1, Math.min(9, (int) value));
                prefsEditor.putInt(type + "_multi_crosshair_count", count);
                prefsEditor.apply();
                prefsEditor.commit();
                if (type.equals("txt")) {
                    txtMultiCountPref.setSummary(count + " 个副准星");
                } else {
                    imgMultiCountPref.setSummary(count + " 个副准星");
                }
                // Stores and shows the count at once, and rebuilds the extra crosshairs only while
                // the overlay is showing.
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.rebuildMultiViews(appContext);
                }
            });
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // PreferenceFragmentCompat calls this from its own onCreate, so the entries exist by the
        // time findPreferences runs.
        addPreferencesFromResource(R.xml.pref_putong);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery request (code 1) that returned data is handled; resultCode is not
        // checked.
        if (requestCode == 1 && data != null) {
            Uri uri = data.getData();

            // If the bitmap cannot be loaded, nothing is shown and the crosshair stays as it was.
            final Bitmap bitmap = BitmapLoader.loadBitmap(requireActivity(), uri);
            if (bitmap != null) {
                final FragmentActivity activity = requireActivity();
                final Context context = activity;
                final BottomSheetMessage sheet = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
                sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                new Handler(Looper.getMainLooper()).post(() -> {
                    sheet.getNegativeButton().setOnClickListener(v -> {
                        // The "设置" button saves the bitmap through Zxjl_Mode.saveWatermarkImage
                        // with "del", and switches to the image crosshair only when that call
                        // returns true.
                        if (Zxjl_Mode.saveWatermarkImage(context, bitmap, "del")) {
                            View_Xfc_Index.showImageCrosshair(context);
                            Toast.makeText(Activity_Putong.mainLayout.getContext(), "已设置图标准星", Toast.LENGTH_LONG).show();
                        }
                        sheet.dismiss();
                    });
                    sheet.getImageView().setImageBitmap(bitmap);
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to come first, because it inflates the preference hierarchy that
        // findPreferences reads.
        super.onCreate(savedInstanceState);
        // The store and editor are loaded before findPreferences, which reads the switch flags
        // from them; the listeners are then bound, and the summaries are filled last.
        prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        appContext = requireActivity();
        findPreferences();
        bindPreferenceListeners();
        refreshSummaries(appContext);
    }
}
