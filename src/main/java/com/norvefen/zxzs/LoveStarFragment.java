/*
 * Shows a page of crosshair cards, each holding tag buttons, plus a list of saved crosshair
 * presets. Each preset is a JSON object stored as one file in the app cache folder "zxjson_love",
 * and the file name is the preset name. The add button copies the current settings from the
 * "preferences_index" store into such a file, and the list reads the files back with the newest
 * first. Renaming or deleting a preset also updates or removes the "game_zx_binding" entries that
 * name it, and sends a local refresh broadcast. Views, adapters and preferences live in static
 * fields that onCreateView fills, so the static helpers depend on a view having been created.
 */
package com.norvefen.zxzs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.widget.CustomChipCardView;
import com.norvefen.zxzs.widget.FlowTagLayout;
import com.norvefen.zxzs.widget.SelectableAdapter;

import app.crosshair.SettingsFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and preference field below is static, so all instances share them. Each onCreateView
 * call replaces their values, and the static helpers always work with whatever the most recent
 * view set.
 */
public class LoveStarFragment extends Fragment {
    /**
     * Root of the most recently inflated page. updateEmptyView looks up the empty label through
     * it, so it must be set before any list reload runs.
     */
    static View rootView;
    // Main containers
    private static LinearLayout mainLayout;
    /**
     * refreshCardOrder detaches these cards from mainLayout and adds them back. In the saved
     * order, 0 is dayCard, 1 txtCard, 2 imgCard, 3 setLayoutCard and 4 modeLayoutCard.
     */
    private static CardView dayCard;
    private static CardView txtCard;
    private static CardView imgCard;
    private static CardView setLayoutCard;
    private static CardView modeLayoutCard;
    // Layouts
    private static FlowTagLayout dailyFlow;
    /**
     * Each flow panel pairs a TagAdapter with the label list given to it. Tapping a label sends
     * its text on to StarSettingsMenu.
     */
    private static TagAdapter dailyAdapter;
    private static List dailyTags;

    // Layouts
    private static FlowTagLayout txtFlow;
    private static TagAdapter txtAdapter;
    private static List txtTags;

    // Layouts
    private static FlowTagLayout imgFlow;
    private static TagAdapter imgAdapter;
    private static List imgTags;

    // Layouts
    private static TextView checkTitle;
    private static FlowTagLayout zxFlow;
    private static TagAdapter zxAdapter;
    private static List zxTags;

    // Widgets
    private static TextView txtTitle;
    /**
     * updateModeButtons makes exactly one of txtCheckButton and imgCheckButton visible, based on
     * the saved zx_mod value.
     */
    private static Button txtCheckButton;
    private static TextView imgTitle;
    private static Button imgCheckButton;

    /**
     * updateEmptyView fetches this label again from rootView on every call, so it always belongs
     * to the current page.
     */
    private static TextView emptyView;
    private static RecyclerView lovezxRecycler;
    private static FloatingActionButton addButton;
    /**
     * savedList is the same list object the adapter holds. reloadSavedList refills it in place,
     * and the adapter shows the new entries after notifyDataSetChanged.
     */
    private static SavedJsonAdapter savedAdapter;
    private static List savedList;

    /**
     * Stores the live crosshair settings: mode, position, style, size, color, angle and alpha. The
     * add button reads them, and applying a text preset writes txt_style back through indexEditor.
     */
    private static SharedPreferences indexPreferences;
    private static SharedPreferences.Editor indexEditor;
    private static SharedPreferences lovePreferences;
    private static SharedPreferences.Editor loveEditor;

    /**
     * Entry point for the adapter to size a preset's text preview by its character count.
     */
    static void applyTextStyle(TextView textView, int length) {
        adjustTextSize(textView, length);
    }

    /**
     * Lets the nested adapter turn a stored Base64 style string back into an image.
     */
    static Bitmap loadBitmapFromBase64(String str) {
        return decodeBase64Bitmap(str);
    }

    /**
     * Returns the adapter that the latest setupPanels call created, or null if no view has been
     * created yet.
     */
    static SavedJsonAdapter getSavedAdapter() {
        return savedAdapter;
    }

    /**
     * Entry point for the adapter to send the refresh broadcast after a delete.
     */
    static void sendRefreshBroadcast(Context context) {
        sendRefreshBroadcast2(context);
    }

    /**
     * Result of a rename. success is true only when the file was renamed, and message is then
     * null. In every other case message holds the text shown to the user.
     */
    public static class OperationResult {
        public boolean success;
        public String message;
    }

    /**
     * Renames preset file str to str2 inside the cache folder. The checks run in order: the old
     * file must exist, the two names must differ, and no file may already use the new name.
     * Bindings move to the new name and the broadcast is sent only after renameTo succeeds, so a
     * failed rename leaves the bindings as they were. For example, renaming "a" to "a" returns the
     * same-name message and never touches the disk.
     */
    public static OperationResult renameSavedJson(Context context, String str, String str2) {
        OperationResult operationResult = new OperationResult();
        File file = new File(context.getCacheDir(), "zxjson_love");
        File file2 = new File(file, str);
        if (!file2.exists()) {
            operationResult.success = false;
            operationResult.message = "收藏不存在";
            return operationResult;
        } else if (str.equals(str2)) {
            operationResult.success = false;
            operationResult.message = "新模式名与旧模式名相同";
            return operationResult;
        } else {
            File file3 = new File(file, str2);
            if (file3.exists()) {
                operationResult.success = false;
                operationResult.message = "该模式名已被使用";
                return operationResult;
            } else if (file2.renameTo(file3)) {
                renameBindings(context, str, str2);
                sendRefreshBroadcast2(context);
                operationResult.success = true;
                operationResult.message = null;
                return operationResult;
            } else {
                operationResult.success = false;
                operationResult.message = "重命名失败";
                return operationResult;
            }
        }
    }

    /**
     * Writes the object's JSON text to a file named str2 in the cache preset folder, creating the
     * folder first if it is missing. Opening a FileOutputStream truncates any existing file of
     * that name, so saving under a name already in use replaces that preset. Returns the file, or
     * null if writing throws.
     */
    public static File saveJsonToCache(Context context, JSONObject jSONObject, String str, String str2) {
        Log.d("TAG", "saveJsonToCache: " + str2);
        File file = new File(context.getCacheDir(), "zxjson_love");
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, str2);
        try {
            // try-with-resources closes the stream even when write throws. That IOException is
            // then caught below and turned into a null return.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                // The bytes use the platform default charset, which matches the new String(bytes)
                // decoding in readFileText.
                fileOutputStream.write(jSONObject.toString().getBytes());
                Log.d("JsonCacheManager", "JSON data saved to cache file: " + file2.getAbsolutePath());
            }
            return file2;
        } catch (IOException e) {
            Log.e("JsonCacheManager", "Error saving JSON data to cache file", e);
            return null;
        }
    }

    /**
     * Sends an in-process broadcast with the REFRESH_GAME_LIST action. Only receivers registered
     * through LocalBroadcastManager for that action receive it.
     */
    private static void sendRefreshBroadcast2(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.norvefen.zxzs.REFRESH_GAME_LIST"));
    }

    /**
     * Points every game_zx_binding entry whose value equals the old name at the new name, and
     * keeps the keys unchanged. The edits are gathered in one editor and applied once after the
     * loop, so the stored map is not written while it is being walked.
     */
    private static void renameBindings(Context context, String str, String str2) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_zx_binding", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            // Because equals is called on str, a null stored value never matches. The cast expects
            // every value in this store to be a String.
            if (str.equals((String) entry.getValue())) {
                edit.putString(key, str2);
            }
        }
        edit.apply();
    }

    /**
     * Shows the empty label when the list has no entries and hides it otherwise. rootView must
     * already be set, because the label is looked up through it.
     */
    private static void updateEmptyView(List list) {
        emptyView = rootView.findViewById(R.id.mian_vp2_zxzs_lovezx_empty);
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for the adapter to refresh the empty label after removing a row.
     */
    static void updateEmptyState(List list) {
        updateEmptyView(list);
    }

    /**
     * Reads zx_mod, which defaults to txt. Exactly "txt" shows the text button and title, and any
     * other value shows the image ones. Until bindViews has set txtCheckButton the method does
     * nothing, so calls made before the view exists are ignored.
     */
    public static void updateModeButtons(SharedPreferences sharedPreferences) {
        if (txtCheckButton != null) {
            String string = sharedPreferences.getString("zx_mod", "txt");
            if (string.equals("txt")) {
                txtCheckButton.setVisibility(View.VISIBLE);
                imgCheckButton.setVisibility(View.GONE);
                checkTitle.setText("文本准星");
                return;
            }
            txtCheckButton.setVisibility(View.GONE);
            imgCheckButton.setVisibility(View.VISIBLE);
            checkTitle.setText("图标准星");
        }
    }

    /**
     * Sizes a preview by its character count i. Above 10, the text may wrap to three lines at 16sp
     * and ends in an ellipsis. From 2 to 10 it is set to 10sp. With 0 or 1 characters the view
     * keeps its current settings. For example, a 5-character style gets 10sp, and a 12-character
     * style gets 16sp over up to three lines.
     */
    private static void adjustTextSize(TextView textView, int i) {
        if (i > 10) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(false);
            textView.setMaxLines(3);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size scales with the user's font
            // setting.
            textView.setTextSize(2, 16.0f);
            return;
        }
        if (i > 1) {
            textView.getTextSize();
            textView.setTextSize(2, 10.0f);
        }
    }

    /**
     * Turns Base64 text, as written by toBase64Png, back into bytes and then into a bitmap.
     * BitmapFactory returns null when the bytes are not a decodable image, and malformed Base64
     * makes Base64.decode throw IllegalArgumentException.
     */
    private static Bitmap decodeBase64Bitmap(String str) {
        byte[] decode = Base64.decode(str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }


    /**
     * Refills the given list in place from disk, so an adapter that holds the same list object
     * sees the change. It then redraws every row and updates the empty label.
     */
    public static void reloadSavedList(Context context, RecyclerView.Adapter adapter, List list) {
        list.clear();
        list.addAll(loadSavedJsons(context));
        adapter.notifyDataSetChanged();
        updateEmptyView(list);
    }

    /**
     * Builds the page in a fixed order: inflate, open both preference stores, bind views, fill the
     * panels and the list, then order the cards. setupPanels and refreshCardOrder read the static
     * view fields, so bindViews has to run first.
     */
    @SuppressLint({"NotifyDataSetChanged", "CommitPrefEdits", "UseCompatLoadingForDrawables", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        //获取布局
        rootView = View.inflate(layoutInflater.getContext(), R.layout.activity_main_vp2, null);
        indexPreferences = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        indexEditor = indexPreferences.edit();
        lovePreferences = requireActivity().getSharedPreferences("preferences_love", Context.MODE_PRIVATE);
        loveEditor = lovePreferences.edit();

        bindViews();
        setupPanels();
        refreshCardOrder();
        return rootView;
    }

    @Override
    public void onResume() {
        // Applies the card order and visibility again, so changes made in settings while this page
        // was hidden appear when it returns.
        super.onResume();
        // Refresh card order when returning to this fragment
        refreshCardOrder();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Recalculates the column count of the saved list when the configuration changes, for
        // example after a rotation. It only acts when the recycler has a
        // StaggeredGridLayoutManager; the instanceof test is also false when no manager is set.
        super.onConfigurationChanged(newConfig);
        
        // 处理配置变化（如屏幕旋转）
        Context context = getContext();
        if (context != null) {
            // 重新检测设备类型
            boolean isTablet = DeviceUtils.isTablet(context);
            // For example, a tablet gets 4 columns and a phone gets 2.
            int spanCount = isTablet ? 4 : 2;
            
            // 更新RecyclerView布局
            if (lovezxRecycler != null && lovezxRecycler.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) lovezxRecycler.getLayoutManager();
                layoutManager.setSpanCount(spanCount);
                // Asks for a new layout pass so the new span count is used at once, instead of
                // waiting for the next data change.
                lovezxRecycler.requestLayout();
            }

        }
    }

    /**
     * Looks up every view the page uses later and stores it in the static fields. It must run
     * after rootView is inflated and before setupPanels or refreshCardOrder read those fields.
     */
    private void bindViews() {
        dailyFlow = rootView.findViewById(R.id.mian_vp2_daily_flowayout);
        txtFlow = rootView.findViewById(R.id.mian_vp2_txt_flowayout);
        imgFlow = rootView.findViewById(R.id.mian_vp2_img_flowayout);
        zxFlow = rootView.findViewById(R.id.mian_vp2_zxzs_flowayout);
        lovezxRecycler = rootView.findViewById(R.id.mian_vp2_zxzs_lovezx_rec);
        addButton = rootView.findViewById(R.id.mian_vp2_zxzs_lovezx_add);

        dayCard = rootView.findViewById(R.id.mian_vp2_day_layout);
        txtCard = rootView.findViewById(R.id.mian_vp2_txt_layout);
        imgCard = rootView.findViewById(R.id.mian_vp2_img_layout);

        txtTitle = rootView.findViewById(R.id.mian_vp2_txt_title);
        imgTitle = rootView.findViewById(R.id.mian_vp2_img_title);
        imgCheckButton = rootView.findViewById(R.id.mian_vp2_img_title_check);
        txtCheckButton = rootView.findViewById(R.id.mian_vp2_txt_title_check);
        checkTitle = rootView.findViewById(R.id.mian_vp2_check_title);

        mainLayout = rootView.findViewById(R.id.mian_vp2_main);
        setLayoutCard = rootView.findViewById(R.id.mian_vp2_set_layout);
        modeLayoutCard = rootView.findViewById(R.id.mian_vp2_mode_layout);
    }

    /**
     * Fills the four tag panels with fixed labels, wires the add button, and builds the saved
     * preset list from the cache folder.
     */
    private void setupPanels() {
        Context context = getContext();

        // 常用功能标签
        dailyAdapter = new TagAdapter(context);
        // addItems copies the labels into the adapter's own list, so later changes to dailyTags do
        // not reach the panel.
        dailyFlow.setAdapter(dailyAdapter);
        dailyTags = new ArrayList();
        dailyTags.add("悬浮窗权限");
        dailyTags.add("快捷方式");
        dailyTags.add("收藏准星");
        dailyTags.add("随机准星");
        dailyTags.add("分享准星");
        dailyAdapter.addItems(dailyTags);

        //文本准星标签
        txtAdapter = new TagAdapter(context);
        txtFlow.setAdapter(txtAdapter);
        txtTags = new ArrayList();
        txtTags.add("切换为文本准星");
        txtTags.add("共享准星");
        txtTags.add("自定义准星文本");

        txtAdapter.addItems(txtTags);
        //图片准星标签
        imgAdapter = new TagAdapter(context);
        imgFlow.setAdapter(imgAdapter);
        imgTags = new ArrayList();
        imgTags.add("切换为图标准星");
        imgTags.add("系统准星图标");
        imgTags.add("自定义准星图标");
        imgTags.add("更多准星图标");

        imgAdapter.addItems(imgTags);


        //准星设置标签

        zxAdapter = new TagAdapter(context);
        zxFlow.setAdapter(zxAdapter);
        zxTags = new ArrayList();
        zxTags.add("准星颜色");
        zxTags.add("准星大小");
        zxTags.add("准星透明度");
        zxTags.add("准星角度");
        zxTags.add("准星位置");

        zxTags.add("更多设置");

        zxAdapter.addItems(zxTags);
        //添加准星按钮

        addButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                if (indexPreferences.getString("zx_mod", "txt").equals("txt")) {
                    Context context1 = v.getContext();
                    int zx_txt_x = indexPreferences.getInt("zx_txt_x", 0);
                    int zx_txt_y = indexPreferences.getInt("zx_txt_y", 0);
                    String txt_style = indexPreferences.getString("txt_style", "\u22b9");
                    int zx_txt_size = indexPreferences.getInt("zx_txt_size", 15);
                    int zx_txt_color = indexPreferences.getInt("zx_txt_color", 0xFF00FF00);
                    int zx_angle = indexPreferences.getInt("zx_angle", 0);
                    float zx_alpha = indexPreferences.getFloat("zx_alpha", 1.0f);
                    // The JSON is built before the dialog opens, so settings changed while the
                    // dialog is showing are not part of the saved preset.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "txt");
                        jsonObject.put("x", zx_txt_x);
                        jsonObject.put("y", zx_txt_y);
                        jsonObject.put("style", txt_style);
                        jsonObject.put("size", zx_txt_size);
                        jsonObject.put("color", zx_txt_color);
                        jsonObject.put("angle", zx_angle);
                        jsonObject.put("alpha", zx_alpha);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context1);

                    materialAlertDialogBuilder.setTitle("当前准星收藏");
                    View view2 = LayoutInflater.from(context1).inflate(R.layout.utw_lovezx_diy_name, null);
                    materialAlertDialogBuilder.setView(view2);
                    TextInputLayout utw_zxname_setedit = view2.findViewById(R.id.utw_lovezx_name_edit);
                    TextView utw_zxname_show_txt = view2.findViewById(R.id.utw_lovezx_show_txt);
                    ImageView utw_zxname_show_img = view2.findViewById(R.id.utw_lovezx_show_img);
                    TextView utw_zxname_show_subtitle = view2.findViewById(R.id.utw_lovezx_show_subtitle);
                    CustomChipCardView utw_zxname_show_size = view2.findViewById(R.id.utw_lovezx_show_size);
                    CustomChipCardView utw_zxname_show_loc = view2.findViewById(R.id.utw_lovezx_show_loc);
                    CustomChipCardView utw_zxname_show_alpha = view2.findViewById(R.id.utw_lovezx_show_alpha);
                    CustomChipCardView utw_zxname_show_angle = view2.findViewById(R.id.utw_lovezx_show_angle);
                    CustomChipCardView utw_zxname_show_color = view2.findViewById(R.id.utw_lovezx_show_color);

                    utw_zxname_show_size.setText(String.format("大小：%d", zx_txt_size));
                    utw_zxname_show_loc.setText(String.format("位置：X:%d;Y:%d", zx_txt_x, zx_txt_y));
                    // Alpha appears as a whole percentage and is truncated, not rounded: an alpha
                    // of 0.755 shows as 75%.
                    utw_zxname_show_alpha.setText(String.format("透明度：%d%%", (int) (zx_alpha * 100)));
                    utw_zxname_show_angle.setText(String.format("角度：%d°", zx_angle));
                    utw_zxname_show_color.setIconOverlayColor(zx_txt_color);
                    utw_zxname_show_color.setTextColor(zx_txt_color);

                    // The default name is the prefix followed by 14 timestamp digits running from
                    // year to second, so presets started in different seconds get different
                    // default names.
                    SimpleDateFormat dateFormatshow = new SimpleDateFormat("yyyyMMddHHmmss");

                    String fileName = "txt_" + dateFormatshow.format(new Date());

                    utw_zxname_setedit.getEditText().setText(fileName);
                    utw_zxname_show_img.setVisibility(View.GONE);
                    utw_zxname_show_txt.setText(txt_style);
                    utw_zxname_show_txt.setTextColor(zx_txt_color);
                    utw_zxname_show_txt.setAlpha(zx_alpha);
                    utw_zxname_show_txt.setRotation(zx_angle);

                    // Only an empty name is rejected here. A name that is already in use reaches
                    // saveJsonToCache, which rewrites that file with the new JSON.
                    materialAlertDialogBuilder.setPositiveButton("确定", (dialogInterface, i) -> {
                        String saveName = utw_zxname_setedit.getEditText().getText().toString();
                        if (saveName.equals("")) {
                            Toast.makeText(MainActivity.drawerLayout.getContext(), "名称不能为空", Toast.LENGTH_LONG).show();
                        } else {

                            File file = saveJsonToCache(context1, jsonObject, "txt", saveName);

                            if (file != null) {
                                Toast.makeText(MainActivity.drawerLayout.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
                                // Reading back from disk places the new file at the top of the
                                // list, because entries are sorted by modification time with the
                                // newest first.
                                reloadSavedList(context1, savedAdapter, savedList);
                            } else {
                                Toast.makeText(MainActivity.drawerLayout.getContext(), "收藏失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    materialAlertDialogBuilder.setNegativeButton("取消", (dialogInterface, i) -> Toast.makeText(MainActivity.drawerLayout.getContext(), "取消收藏", Toast.LENGTH_LONG).show());
                    Dialog create = materialAlertDialogBuilder.create();
                    create.show();

                    // The window is fetched after show() so that it exists. It is then pinned to
                    // the bottom of the screen, and its width is taken from
                    // DisplayUtils.getSortedScreenSize.
                    Window window = create.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams layParams = window.getAttributes();

                    layParams.width = DisplayUtils.getSortedScreenSize(view2.getContext(), "s");

                    window.setAttributes(layParams);
                } else {
                    Context context1 = v.getContext();
                    int zx_img_x = indexPreferences.getInt("zx_img_x", 0);
                    int zx_img_y = indexPreferences.getInt("zx_img_y", 0);
                    // Image defaults differ from the text ones: size 100 and color 0. Position,
                    // angle and alpha share the same keys and defaults as the text branch.
                    int zx_img_size = indexPreferences.getInt("zx_img_size", 100);
                    int zx_img_color = indexPreferences.getInt("zx_img_color", 0);
                    int zx_angle = indexPreferences.getInt("zx_angle", 0);
                    float zx_alpha = indexPreferences.getFloat("zx_alpha", 1.0f);
                    // The image crosshair is read from imgzx.png in the app files folder and saved
                    // inside the preset as Base64 PNG text, so the preset file alone is enough to
                    // restore the image.
                    File imagePath = new File(context1.getFilesDir() + File.separator + "imgzx.png");
                    String str = String.valueOf(imagePath);
                    Bitmap decodeFile = BitmapFactory.decodeFile(str);

                    String imgStyle = encodeBitmapFor(LoveStarFragment.this, decodeFile);


                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "img");
                        jsonObject.put("x", zx_img_x);
                        jsonObject.put("y", zx_img_y);
                        jsonObject.put("style", imgStyle);
                        jsonObject.put("size", zx_img_size);
                        jsonObject.put("color", zx_img_color);
                        jsonObject.put("angle", zx_angle);
                        jsonObject.put("alpha", zx_alpha);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context1);

                    materialAlertDialogBuilder.setTitle("当前准星收藏");
                    View view2 = LayoutInflater.from(context1).inflate(R.layout.utw_lovezx_diy_name, null);
                    materialAlertDialogBuilder.setView(view2);
                    TextInputLayout utw_zxname_setedit = view2.findViewById(R.id.utw_lovezx_name_edit);
                    TextView utw_zxname_show_txt = view2.findViewById(R.id.utw_lovezx_show_txt);
                    ImageView utw_zxname_show_img = view2.findViewById(R.id.utw_lovezx_show_img);
                    TextView utw_zxname_show_subtitle = view2.findViewById(R.id.utw_lovezx_show_subtitle);
                    CustomChipCardView utw_zxname_show_size = view2.findViewById(R.id.utw_lovezx_show_size);
                    CustomChipCardView utw_zxname_show_loc = view2.findViewById(R.id.utw_lovezx_show_loc);
                    CustomChipCardView utw_zxname_show_alpha = view2.findViewById(R.id.utw_lovezx_show_alpha);
                    CustomChipCardView utw_zxname_show_angle = view2.findViewById(R.id.utw_lovezx_show_angle);
                    CustomChipCardView utw_zxname_show_color = view2.findViewById(R.id.utw_lovezx_show_color);

                    utw_zxname_show_size.setText(String.format("大小：%d", zx_img_size));
                    utw_zxname_show_loc.setText(String.format("位置：X:%d;Y:%d", zx_img_x, zx_img_y));
                    utw_zxname_show_alpha.setText(String.format("透明度：%d%%", (int) (zx_alpha * 100)));
                    utw_zxname_show_angle.setText(String.format("角度：%d°", zx_angle));
                    utw_zxname_show_color.setIconOverlayColor(zx_img_color);
                    utw_zxname_show_color.setTextColor(zx_img_color);

                    SimpleDateFormat dateFormatshow = new SimpleDateFormat("yyyyMMddHHmmss");

                    String fileName = "img_" + dateFormatshow.format(new Date());

                    utw_zxname_setedit.getEditText().setText(fileName);
                    utw_zxname_show_txt.setVisibility(View.GONE);
                    utw_zxname_show_img.setImageBitmap(decodeFile);
                    // Tints the preview with the stored color, the same way the saved list and the
                    // bottom sheet show image presets.
                    utw_zxname_show_img.setColorFilter(zx_img_color);
                    utw_zxname_show_img.setAlpha(zx_alpha);
                    utw_zxname_show_img.setRotation(zx_angle);

                    materialAlertDialogBuilder.setPositiveButton("确定", (dialogInterface, i) -> {
                        String saveName = utw_zxname_setedit.getEditText().getText().toString();
                        if (saveName.equals("")) {
                            Toast.makeText(MainActivity.drawerLayout.getContext(), "名称不能为空", Toast.LENGTH_LONG).show();
                        } else {

                            File file = saveJsonToCache(context1, jsonObject, "img", saveName);

                            if (file != null) {
                                reloadSavedList(context1, savedAdapter, savedList);
                                Toast.makeText(MainActivity.drawerLayout.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.drawerLayout.getContext(), "收藏失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    materialAlertDialogBuilder.setNegativeButton("取消", (dialogInterface, i) -> Toast.makeText(MainActivity.drawerLayout.getContext(), "取消收藏", Toast.LENGTH_LONG).show());
                    Dialog create = materialAlertDialogBuilder.create();
                    create.show();

                    Window window = create.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams layParams = window.getAttributes();

                    layParams.width = DisplayUtils.getSortedScreenSize(view2.getContext(), "s");

                    window.setAttributes(layParams);
                }
            }
        });

        // The list starts with a single-column vertical layout. onConfigurationChanged changes
        // columns only when a staggered grid manager is in use.
        lovezxRecycler.setLayoutManager(new LinearLayoutManager(context));


        // The adapter keeps this exact list object, so later reloadSavedList calls that receive
        // savedList change what it shows.
        savedList = loadSavedJsons(context);
        savedAdapter = new SavedJsonAdapter(savedList, context, this);
        lovezxRecycler.setAdapter(savedAdapter);

        // Besides refilling the list, this sets the empty label for the first display.
        reloadSavedList(getContext(), savedAdapter, savedList);

        // Shows the check button and title that match the mode saved when the page opens.
        updateModeButtons(indexPreferences);
    }

    /**
     * Removes all five cards from mainLayout, then adds each card back in the order
     * SettingsFragment.getCardOrder returns, but only if its switch in the default preferences is
     * on; every switch defaults to on. With no saved order the fallback [1, 2, 0, 3, 4] gives txt,
     * img, day, set, mode.
     */
    private void refreshCardOrder() {
        List list = SettingsFragment.getCardOrder(getContext());
        if (list == null) {
            // 默认卡片顺序
            list = Arrays.asList(new Integer[]{1, 2, 0, 3, 4});
        }
        ViewGroup group = mainLayout;
        CardView day = dayCard;
        CardView txt = txtCard;
        CardView img = imgCard;
        CardView set = setLayoutCard;
        CardView mode = modeLayoutCard;
        // Removing every card first means a card that is switched off, or missing from the order,
        // stays detached after this method runs.
        if (group != null) {
            if (day != null) {
                group.removeView(day);
            }
            if (txt != null) {
                group.removeView(txt);
            }
            if (img != null) {
                group.removeView(img);
            }
            if (set != null) {
                group.removeView(set);
            }
            if (mode != null) {
                group.removeView(mode);
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean showDay = preferences.getBoolean("set_mian2_day", true);
            boolean showTxt = preferences.getBoolean("set_mian2_zx_txt", true);
            boolean showImg = preferences.getBoolean("set_mian2_zx_img", true);
            boolean showSet = preferences.getBoolean("set_mian2_zx_set", true);
            boolean showMode = preferences.getBoolean("set_mian2_zx_mode", true);
            // 按保存的顺序重新添加已启用的卡片
            for (Integer position : (List<Integer>) list) {
                switch (position) {
                    case 0:
                        if (showDay && day != null) {
                            group.addView(day);
                        }
                        break;
                    case 1:
                        if (showTxt && txt != null) {
                            group.addView(txt);
                        }
                        break;
                    case 2:
                        if (showImg && img != null) {
                            group.addView(img);
                        }
                        break;
                    case 3:
                        if (showSet && set != null) {
                            group.addView(set);
                        }
                        break;
                    case 4:
                        if (showMode && mode != null) {
                            group.addView(mode);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static entry point that forwards to the given fragment's toBase64Png.
     */
    static String encodeBitmapFor(LoveStarFragment fragment, Bitmap bitmap) {
        return fragment.toBase64Png(bitmap);
    }

    /**
     * Compresses the bitmap as PNG, which is lossless so the quality value of 100 has no effect,
     * and returns the bytes as Base64 text. Base64.DEFAULT inserts line breaks, and Base64.decode
     * in decodeBase64Bitmap accepts them.
     */
    private String toBase64Png(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reads each regular file in the preset folder into a CacheEntry holding its name,
     * modification time, size and text. Subfolders are skipped, and a file that fails to read is
     * logged and left out. If the folder is missing or cannot be listed, the result is an empty
     * list.
     */
    private static List loadSavedJsons(Context context) {
        ArrayList<CacheEntry> arrayList = new ArrayList<>();
        File file = new File(context.getCacheDir(), "zxjson_love");
        if (!file.exists()) {
            return arrayList;
        }
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                if (file2.isFile()) {
                    try {
                        arrayList.add(new CacheEntry(file2.getName(), file2.lastModified(), file2.length(), readFileText(file2)));
                    } catch (IOException e) {
                        Log.e("JsonCacheManager", "Error reading file: " + file2.getName(), e);
                    }
                }
            }
            // Comparing the second entry's time with the first's sorts newest first: a file
            // modified at time 200 comes before one modified at time 100.
            Collections.sort(arrayList, (cacheEntry, cacheEntry2) -> Long.compare(cacheEntry2.getTime(), cacheEntry.getTime()));
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Allocates a buffer the size of the file's reported length and turns the bytes read into a
     * String with the default charset.
     */
    static String readFileText(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] bArr = new byte[(int) file.length()];
        fileInputStream.read(bArr);
        fileInputStream.close();
        return new String(bArr);
    }

    static void unbindSavedName(Context context, String str) {
        removeBindingsFor(context, str);
    }

    /**
     * Removes every game_zx_binding entry whose value is the given preset name, so no key keeps
     * pointing at a deleted file. The removals are applied together after the loop.
     */
    private static void removeBindingsFor(Context context, String str) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_zx_binding", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (str.equals((String) entry.getValue())) {
                edit.remove(key);
            }
        }
        edit.apply();
    }

    /**
     * Snapshot of one preset file taken when the list was loaded. The text is not read again, so
     * clicks and binding use the content as of the last reload.
     */
    private static class CacheEntry {
        private String name;
        private long size;
        private long time;
        private String content;

        CacheEntry(String str, long j, long j2, String str2) {
            this.name = str;
            this.time = j;
            this.size = j2;
            this.content = str2;
        }

        String getContent() {
            return this.content;
        }

        long getTime() {
            return this.time;
        }

        String getName() {
            return this.name;
        }
    }

    /**
     * Holds the views of one item_file_info row: name, time and type labels, a text or image
     * preview, and chips for size, position, alpha, angle and color.
     */
    static class SavedJsonViewHolder extends RecyclerView.ViewHolder {
        ImageView imgContent;
        TextView nameLabel;
        TextView timeLabel;
        TextView txtContent;
        ImageView icon;

        TextView typeLabel;
        MaterialCardView itemCard;
        CustomChipCardView alphaChip;
        CustomChipCardView angleChip;
        CustomChipCardView colorChip;
        CustomChipCardView locationChip;
        CustomChipCardView sizeChip;

        SavedJsonViewHolder(View view) {
            super(view);
            this.typeLabel = view.findViewById(R.id.file_type);
            this.nameLabel = view.findViewById(R.id.file_name);
            this.timeLabel = view.findViewById(R.id.file_time);
            this.icon = view.findViewById(R.id.file_icon);
            this.txtContent = view.findViewById(R.id.file_txt_content);
            this.imgContent = view.findViewById(R.id.file_img_content);
            this.itemCard = view.findViewById(R.id.item_zxjson_card_view);

            this.sizeChip = view.findViewById(R.id.file_show_size);
            this.locationChip = view.findViewById(R.id.file_show_location);
            this.alphaChip = view.findViewById(R.id.file_show_alpha);
            this.angleChip = view.findViewById(R.id.file_show_angle);
            this.colorChip = view.findViewById(R.id.file_show_color);

        }
    }

    /**
     * Shows the CacheEntry items. items is the list passed in and is not copied, so removals here
     * and reloads in the fragment change the same list.
     */
    private static class SavedJsonAdapter extends RecyclerView.Adapter {
        private List items;
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private LoveStarFragment owner;

        public SavedJsonAdapter(List list, Context context, LoveStarFragment lovestarFragment) {
            this.items = list;
            this.context = context;
            this.owner = lovestarFragment;
        }

        /**
         * Fills one row from its entry's JSON. Type "txt" shows the text preview, and type "img"
         * shows the decoded image; the chips are filled from the same values in both cases. Any
         * parse error, including a missing key, is logged by the outer catch before the click
         * handlers are attached, so such a row ignores taps and long presses.
         */
        public void bindItem(SavedJsonViewHolder savedJsonViewHolder, int i) {
            CacheEntry cacheEntry = (CacheEntry) this.items.get(i);
            savedJsonViewHolder.nameLabel.setText(cacheEntry.getName());
            savedJsonViewHolder.timeLabel.setText(formatTime(cacheEntry.getTime()));
            try {
                JSONObject jSONObject = new JSONObject(cacheEntry.getContent());
                String string = jSONObject.getString("type");
                if ("txt".equals(string)) {
                    String string2 = jSONObject.getString("style");
                    int i2 = jSONObject.getInt("color");
                    int i3 = jSONObject.getInt("angle");
                    float f = (float) jSONObject.getDouble("alpha");

                    savedJsonViewHolder.txtContent.setText(string2);
                    savedJsonViewHolder.txtContent.setTextColor(i2);
                    savedJsonViewHolder.txtContent.setRotation((float) i3);
                    savedJsonViewHolder.txtContent.setAlpha(f);
                    // Sizes the preview by the style's length, so long text styles wrap onto up to
                    // three lines instead of growing wider.
                    LoveStarFragment.applyTextStyle(savedJsonViewHolder.txtContent, string2.length());
                    savedJsonViewHolder.txtContent.setVisibility(View.VISIBLE);
                    savedJsonViewHolder.imgContent.setVisibility(View.GONE);
                    savedJsonViewHolder.typeLabel.setText("文本准星");


                    int x = jSONObject.getInt("x");
                    int y = jSONObject.getInt("y");
                    int size = jSONObject.getInt("size");

                    savedJsonViewHolder.sizeChip.setText(String.format("大小：%d", size));
                    savedJsonViewHolder.locationChip.setText(String.format("位置：X:%d;Y:%d", x, y));
                    savedJsonViewHolder.alphaChip.setText(String.format("透明度：%d%%", (int) (f * 100)));
                    savedJsonViewHolder.angleChip.setText(String.format("角度：%d°", i3));
                    savedJsonViewHolder.colorChip.setIconOverlayColor(i2);
                    savedJsonViewHolder.colorChip.setTextColor(i2);

                } else if ("img".equals(string)) {
                    String string3 = jSONObject.getString("style");
                    int i4 = jSONObject.getInt("color");
                    int i5 = jSONObject.getInt("angle");
                    float f2 = (float) jSONObject.getDouble("alpha");
                    // The style holds Base64 PNG text for image presets, produced by toBase64Png
                    // when the preset was saved.
                    savedJsonViewHolder.imgContent.setImageBitmap(LoveStarFragment.loadBitmapFromBase64(string3));
                    savedJsonViewHolder.imgContent.setColorFilter(i4);
                    savedJsonViewHolder.imgContent.setAlpha(f2);
                    savedJsonViewHolder.imgContent.setRotation((float) i5);

                    savedJsonViewHolder.txtContent.setVisibility(View.GONE);
                    savedJsonViewHolder.imgContent.setVisibility(View.VISIBLE);
                    savedJsonViewHolder.typeLabel.setText("图标准星");


                    int x = jSONObject.getInt("x");
                    int y = jSONObject.getInt("y");
                    int size = jSONObject.getInt("size");

                    savedJsonViewHolder.sizeChip.setText(String.format("大小：%d", size));
                    savedJsonViewHolder.locationChip.setText(String.format("位置：X:%d;Y:%d", x, y));
                    savedJsonViewHolder.alphaChip.setText(String.format("透明度：%d%%", (int) (f2 * 100)));
                    savedJsonViewHolder.angleChip.setText(String.format("角度：%d°", i5));
                    savedJsonViewHolder.colorChip.setIconOverlayColor(i4);
                    savedJsonViewHolder.colorChip.setTextColor(i4);
                }


                // A tap parses the stored JSON again and opens a bottom sheet titled with the
                // preset name. The code that uses the sheet's button and custom view is posted to
                // the main looper, so it runs after the fragment transaction started by show().
                // Tapping that button applies the preset and closes the sheet.
                savedJsonViewHolder.itemCard.setOnClickListener(view -> {
                    Context context1 = view.getContext();
                    try {
                        JSONObject jSONObject2 = new JSONObject(cacheEntry.getContent());
                        String string4 = jSONObject2.getString("type");
                        int i6 = jSONObject2.getInt("x");
                        int i7 = jSONObject2.getInt("y");
                        String string5 = jSONObject2.getString("style");
                        int i8 = jSONObject2.getInt("size");
                        int i9 = jSONObject2.getInt("color");
                        int i10 = jSONObject2.getInt("angle");
                        float f3 = (float) jSONObject2.getDouble("alpha");

                        BottomSheetMessage bottomSheetMessage = new BottomSheetMessage(cacheEntry.getName(), R.drawable.baseline_hive_24, null, "设置准星", "SHOW_VIEW");
                        bottomSheetMessage.show(((FragmentActivity) context1).getSupportFragmentManager(), bottomSheetMessage.getTag());
                        new Handler(Looper.getMainLooper()).post(() -> {

                            // A text preset hands size, x, y, alpha, angle and color to
                            // View_Xfc_Index.applyTextStyle. When FloatWindowService.indexShown is
                            // 1, the overlay text and its position, read back from zx_txt_x and
                            // zx_txt_y, are also updated straight away. In both cases the style is
                            // then stored as txt_style and IndexFragment is refreshed.
                            bottomSheetMessage.getNegativeButton().setOnClickListener(view13 -> {
                                if ("txt".equals(string4)) {
                                    View_Xfc_Index.applyTextStyle(context1, i8, i6, i7, f3, i10, i9);
                                    if (FloatWindowService.indexShown == 1) {
                                        View_Xfc_Index.zxTextView.setText(string5);
                                        View_Xfc_Index.zxTextView.setTextSize(indexPreferences.getInt("zx_txt_size", 15) + 1);
                                        View_Xfc_Index.zxTextView.setTextSize(indexPreferences.getInt("zx_txt_size", 15) - 1);
                                        View_Xfc_Index.zxTextView.setTextSize(indexPreferences.getInt("zx_txt_size", 15));
                                        View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                                        View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                                        FloatWindowService.indexParams.x = indexPreferences.getInt("zx_txt_x", 0);
                                        FloatWindowService.indexParams.y = indexPreferences.getInt("zx_txt_y", 0);
                                        FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                                    }
                                    indexEditor.putString("txt_style", String.valueOf(string5));
                                    indexEditor.apply();
                                    indexEditor.commit();
                                    Toast.makeText(context1, "文本准星符号已设置", Toast.LENGTH_LONG).show();
                                    IndexFragment.refreshSettings(context1);
                                } else if ("img".equals(string4)) {
                                    // An image preset first hands its image to
                                    // Zxjl_Mode.saveWatermarkImage. The style values are applied
                                    // and the success message shown only when that call returns
                                    // true.
                                    Bitmap loadBitmapFromBase64 = LoveStarFragment.loadBitmapFromBase64(string5);

                                    if (Zxjl_Mode.saveWatermarkImage(context1, loadBitmapFromBase64, "del")) {
                                        View_Xfc_Index.applyImageStyle(context1, i8, i6, i7, f3, i10, i9);
                                        IndexFragment.refreshSettings(context1);

                                        Toast.makeText(context1, "已设置图标准星", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // The sheet closes whichever branch ran, even when the image save
                                // reported failure.
                                bottomSheetMessage.dismiss();
                            });
                            View inflate2 = View.inflate(context1, R.layout.bottom_zxjson_show, null);
                            bottomSheetMessage.setCustomView(inflate2);
                            TextView utw_zxname_show_txt = inflate2.findViewById(R.id.bottom_zxjson_show_txt);
                            ImageView utw_zxname_show_img = inflate2.findViewById(R.id.bottom_zxjson_show_img);
                            CustomChipCardView utw_zxname_show_size = inflate2.findViewById(R.id.bottom_zxjson_show_size);
                            CustomChipCardView utw_zxname_show_loc = inflate2.findViewById(R.id.bottom_zxjson_show_loc);
                            CustomChipCardView utw_zxname_show_alpha = inflate2.findViewById(R.id.bottom_zxjson_show_alpha);
                            CustomChipCardView utw_zxname_show_angle = inflate2.findViewById(R.id.bottom_zxjson_show_angle);
                            CustomChipCardView utw_zxname_show_color = inflate2.findViewById(R.id.bottom_zxjson_show_color);

                            utw_zxname_show_size.setText(String.format("大小：%d", i8));
                            utw_zxname_show_loc.setText(String.format("位置：X:%d;Y:%d", i6, i7));
                            utw_zxname_show_alpha.setText(String.format("透明度：%d%%", (int) (f3 * 100)));
                            utw_zxname_show_angle.setText(String.format("角度：%d°", i10));
                            utw_zxname_show_color.setIconOverlayColor(i9);
                            // The preview shows either the text or the image and hides the other.
                            // A type other than txt or img leaves both preview views in the layout
                            // as inflated.
                            if ("txt".equals(string4)) {
                                utw_zxname_show_img.setVisibility(View.GONE);
                                utw_zxname_show_txt.setText(string5);
                                utw_zxname_show_txt.setTextColor(i9);
                                utw_zxname_show_txt.setAlpha(f3);
                                utw_zxname_show_txt.setRotation((float) i10);
                                return;
                            }
                            if ("img".equals(string4)) {
                                utw_zxname_show_txt.setVisibility(View.GONE);
                                utw_zxname_show_img.setImageBitmap(LoveStarFragment.loadBitmapFromBase64(string5));
                                utw_zxname_show_img.setColorFilter(i9);
                                utw_zxname_show_img.setAlpha(f3);
                                utw_zxname_show_img.setRotation((float) i10);
                            }
                        });
                    } catch (JSONException e3) {
                        // For txt and img entries, bindItem already read all eight keys without
                        // error, so this can only be reached for entries of another type.
                        throw new RuntimeException(e3);
                    }
                });
                // A long press opens a menu with two items, rename and delete, and consumes the
                // event by returning true.
                savedJsonViewHolder.itemCard.setOnLongClickListener(view -> {
                    Context context4 = view.getContext();
                    PopupMenu popupMenu = new PopupMenu(context4, view);
                    popupMenu.getMenu().add("修改名称");
                    popupMenu.getMenu().add("删除");
                    popupMenu.setOnMenuItemClickListener(menuItem -> {
                        String charSequence = menuItem.getTitle().toString();
                        if (charSequence.equals("修改名称")) {
                            BottomSheetMessage bottomSheetMessage = new BottomSheetMessage("修改准星模式名称", R.drawable.ic_round_edit_24, null, "确定", "SHOW_EDITTEXT");
                            bottomSheetMessage.show(((FragmentActivity) context4).getSupportFragmentManager(), bottomSheetMessage.getTag());
                            new Handler(Looper.getMainLooper()).post(() -> {
                                bottomSheetMessage.getNegativeButton().setOnClickListener(view5 -> {
                                    String obj = bottomSheetMessage.getEditTextLayout().getEditText().getText().toString();
                                    // An empty name or the current name is rejected before the
                                    // disk is touched. renameSavedJson then runs its own existence
                                    // and conflict checks.
                                    if (obj.equals("") || obj.equals(cacheEntry.getName())) {
                                        Toast.makeText(context4, "名称不能为空或与之前相同", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    LoveStarFragment.OperationResult renameSavedJson = renameSavedJson(context4, cacheEntry.getName(), obj);
                                    if (renameSavedJson.success) {
                                        // The reload reads the folder again, so the renamed file
                                        // appears under its new name and in its sorted place.
                                        LoveStarFragment.reloadSavedList(context4, getSavedAdapter(), items);
                                        bottomSheetMessage.dismiss();
                                        Toast.makeText(context4, "重命名完成", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(context4, renameSavedJson.message, Toast.LENGTH_SHORT).show();
                                });
                                TextInputLayout editTextLayout = bottomSheetMessage.getEditTextLayout();
                                editTextLayout.setHint("准星模式名称");
                                editTextLayout.getEditText().setMaxEms(1);
                                // The length filter caps a new name at 32 characters.
                                editTextLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                                editTextLayout.getEditText().setText(cacheEntry.getName());
                            });
                            return true;
                        } else if (!charSequence.equals("删除")) {
                            return true;
                        } else {
                            // Deletion happens straight from the menu, with no confirmation step.
                            deleteSavedFile(context4, cacheEntry.getName());
                            return true;
                        }
                    });
                    popupMenu.show();
                    return true;
                });
            } catch (Exception e2) {
                Log.e("FileInfoAdapter", "Error parsing JSON data", e2);
            }
        }

        @NonNull
        @Override
        public SavedJsonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every row uses the same layout, so onBindViewHolder can always cast to
            // SavedJsonViewHolder.
            return new SavedJsonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file_info, viewGroup, false));
        }

        /**
         * Deletes the preset file. Only if delete succeeds does it remove the row, send the
         * refresh broadcast and clear the bindings that name the preset. A missing file and a
         * failed delete each get their own message and leave the list unchanged.
         */
        private void deleteSavedFile(Context context, String str) {
            File file = new File(context.getCacheDir(), "zxjson_love");
            File file2 = new File(file, str);
            if (file2.exists()) {
                if (file2.delete()) {
                    Toast.makeText(context, "收藏已删除", Toast.LENGTH_SHORT).show();
                    removeItem(str);
                    LoveStarFragment.sendRefreshBroadcast(context);
                    LoveStarFragment.unbindSavedName(context, str);
                    return;
                }
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "收藏不存在", Toast.LENGTH_SHORT).show();
        }

        @SuppressLint("SimpleDateFormat")
        private String formatTime(long j) {
            // Formats the epoch milliseconds in the device's default time zone and locale, with
            // two-digit month, day, hour, minute and second fields.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(j));
        }

        /**
         * Removes the first entry with the given name, announces the removal, and refreshes the
         * rows from that index onward. Names are file names in one folder, so at most one entry
         * matches. The empty label is updated either way.
         */
        public void removeItem(String str) {
            int i = 0;
            while (true) {
                if (i >= this.items.size()) {
                    break;
                } else if (((CacheEntry) this.items.get(i)).getName().equals(str)) {
                    this.items.remove(i);
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, this.items.size());
                    break;
                } else {
                    i++;
                }
            }
            // Shows the empty label once the last row is gone.
            LoveStarFragment.updateEmptyState(this.items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast always holds, because onCreateViewHolder only creates SavedJsonViewHolder
            // instances.
            SavedJsonViewHolder savedJsonViewHolder = (SavedJsonViewHolder) viewHolder;
            bindItem(savedJsonViewHolder, i);
        }
    }

    //定义适配器，处理flowlayout

    public class TagAdapter extends BaseAdapter implements SelectableAdapter {
        /**
         * Labels copied in by addItems. The adapter is a non-static inner class, which gives its
         * click handler access to the fragment's requireActivity.
         */
        private final List items;
        /**
         * Starts at 0, so isPositionSelected reports position 0 as selected until the value
         * changes.
         */
        public int selectedPosition;

        private final Context context;

        public TagAdapter(Context context2) {
            this.context = context2;
            this.items = new ArrayList();
        }

        public void addItems(List list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @SuppressLint({"InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the view passed in, so each
            // label gets a fresh button and listener.
            View item = LayoutInflater.from(context).inflate(R.layout.item_mian_vp2_flw, null);
            MaterialButton materialButton = item.findViewById(R.id.main_vp2_item_button_tag);
            Object tag = items.get(i);
            if (tag instanceof String) {
                materialButton.setText((String) tag);
                // Only the button's text is passed to StarSettingsMenu.handleStarOption, so the
                // label string alone decides which action runs.
                materialButton.setOnClickListener(v -> StarSettingsMenu.handleStarOption(requireActivity(), materialButton.getText().toString()));
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public boolean isEnabled(int i) {
            // Every position is reported as disabled to the adapter's host. Clicks are handled
            // only by each button's own listener.
            return false;
        }

        @Override
        public boolean isPositionSelected(int i) {
            // A position counts as selected only when it equals selectedPosition.
            return i == selectedPosition;
        }

    }

}
