/*
 * Lets the user build a crosshair preview out of four bar views and a rounded center card, and
 * store a snapshot of it as an image. onCreate finds the views, wires the listeners and calls
 * resetDefaults, in that order, because the listeners and the reset all use the static view
 * fields. Sliders and switches change the size, visibility and alpha of the preview directly, and
 * each color dialog recolors its part together with its swatch card. The save button checks the
 * network and a stored login, then captures zxView as a bitmap. On confirmation it writes that
 * bitmap through Zxjl_Mode and, when FloatWindowService.indexShown is 1, pushes it into
 * View_Xfc_Index's image view.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DisplayUtils;
import app.util.NetworkUtils;

/**
 * Every view reference is a public static field, so it holds the views of the most recently
 * created instance and other classes can read it; onDestroy clears these fields only when they
 * still belong to the instance being destroyed.
 */
public class Activity_Zxdiy extends AppCompatActivity {
    // 视图组件
    public static CoordinatorLayout coordinatorLayout;
    public static Toolbar toolbar;

    // 准星视图组件
    public static RelativeLayout zxView;
    public static LinearLayout topView;
    public static LinearLayout leftView;
    public static LinearLayout rightView;
    public static LinearLayout bottomView;
    public static LinearLayout centerLayout;
    public static CardView centerView;
    public static MaterialSwitch centerModeSwitch;      // 中心点模式
    public static MaterialSwitch transparencyModeSwitch; // 隐藏上方线条

    // 控制滑块
    public static Slider outerSizeSlider;      // 外圈大小
    public static Slider innerSizeSlider;      // 内圈大小
    public static MaterialSwitch centerIndependentSwitch; // 中心独立开关
    public static Slider centerSizeSlider;     // 中心大小
    public static Slider centerLayoutSizeSlider; // 中心布局大小
    public static Slider opacitySlider;        // 透明度

    // 颜色选择卡片
    public static CardView centerColorCard;
    public static CardView topColorCard;
    public static CardView bottomColorCard;
    public static CardView leftColorCard;
    public static CardView rightColorCard;
    public static CardView allColorCard;

    // 操作按钮
    public static MaterialButton defaultButton;
    public static MaterialButton saveButton;

    /**
     * Opened in each onCreate on the private "preferences_index" file; the save flow reads the
     * login and image placement keys from it and writes zx_mod through the shared editor.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies to the activity is already in place
        // when the layout inflates.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_zxdiy);

        preferences = getSharedPreferences("preferences_index", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Order matters: bindListeners and resetDefaults dereference the fields that initViews
        // fills, and resetDefaults runs after binding, so its setValue calls also pass through the
        // slider listeners.
        initViews();
        bindListeners();
        resetDefaults();
    }


    private void initViews() {
        // 初始化主要视图
        coordinatorLayout = findViewById(R.id.zxdiy_snklay);
        toolbar = findViewById(R.id.zxdiy_toolbar);

        // 准星预览区域
        zxView = findViewById(R.id.zxdiy_zx_view);
        topView = findViewById(R.id.zxdiy_zx_top_view);
        leftView = findViewById(R.id.zxdiy_zx_left_view);
        rightView = findViewById(R.id.zxdiy_zx_right_view);
        bottomView = findViewById(R.id.zxdiy_zx_bottom_view);
        centerLayout = findViewById(R.id.zxdiy_zx_conter_layout);
        centerView = findViewById(R.id.zxdiy_zx_conter_view);

        // 开关控制
        centerModeSwitch = findViewById(R.id.zxdiy_zx_cmode_sw);
        transparencyModeSwitch = findViewById(R.id.zxdiy_zx_tmode_sw);
        outerSizeSlider = findViewById(R.id.zxdiy_zx_size_set);
        innerSizeSlider = findViewById(R.id.zxdiy_zx_size2_set);
        centerIndependentSwitch = findViewById(R.id.zxdiy_zx_center_indep_sw);
        centerSizeSlider = findViewById(R.id.zxdiy_zx_center_size_set);
        centerLayoutSizeSlider = findViewById(R.id.zxdiy_zx_size3_set);
        opacitySlider = findViewById(R.id.zxdiy_zx_size4_set);

        // 颜色选择
        centerColorCard = findViewById(R.id.zxdiy_zx_color_joystick_center);
        topColorCard = findViewById(R.id.zxdiy_zx_color_joystick_up);
        bottomColorCard = findViewById(R.id.zxdiy_zx_color_joystick_down);
        leftColorCard = findViewById(R.id.zxdiy_zx_color_joystick_left);
        rightColorCard = findViewById(R.id.zxdiy_zx_color_joystick_right);
        allColorCard = findViewById(R.id.zxdiy_zx_color_joystick_all);

        // 按钮
        defaultButton = findViewById(R.id.zxdiy_zx_default_set);
        saveButton = findViewById(R.id.zxdiy_zx_save);

        // Toolbar设置
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The navigation arrow just finishes the activity, and nothing edited in the preview is
        // saved on the way out.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Most sliders apply on every change, programmatic setValue included; centerSizeSlider and the
     * center sync inside innerSizeSlider act only on user drags, so the two sliders can set each
     * other without looping.
     */
    private void bindListeners() {
        // 中心独立开关
        centerIndependentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Independent mode only unlocks centerSizeSlider; turning it off snaps the center back
            // to the inner size, so an inner size of 5 gives a center of 5 with radius 2.5.
            centerSizeSlider.setEnabled(isChecked);
            if (!isChecked) {
                int progress = (int) innerSizeSlider.getValue();
                // setValue reports fromUser as false, so the centerSizeSlider listener ignores
                // this call, and the size is applied explicitly on the next line.
                centerSizeSlider.setValue(progress);
                applyCenterSize(progress);
                //刷新布局
                zxView.requestLayout();
            }
        });

        // 中心大小滑块
        centerSizeSlider.addOnChangeListener((slider, value, fromUser) -> {
            // Without independent mode the center follows innerSizeSlider, so drags here are
            // ignored; programmatic changes are ignored as well and are applied by their callers.
            if (centerIndependentSwitch.isChecked()&&fromUser) {
                applyCenterSize((int) value);
            }
        });

        //保存按钮
        saveButton.setOnClickListener(v -> {
            Context c = Activity_Zxdiy.this;
            // The save is refused without a connection or while a VPN or proxy is detected, before
            // any image is captured.
            if (!(NetworkUtils.isInternetAvailable(c))) {
                Zxjl_Mode.showNetworkDialog(c, "无网络，请打开网络后重试");
                return;
            }
            if (NetworkUtils.isVpnConnected(c) || NetworkUtils.isProxyEnabled(c)) {
                Zxjl_Mode.showNetworkDialog(c, "检测到VPN或者抓包，请修改网络设置后重试");
                return;
            }
            String user_name = preferences.getString("user_name", "v");
            String user_pass = preferences.getString("user_pass", "v");
            // "v" is the default for absent keys, so a missing credential, or one stored as "v",
            // counts as not logged in.
            if (user_name.equals("v") || user_pass.equals("v")) {
                Zxjl_Mode.showMessageDialog(c, "你还没有登陆账号");
                return;
            }
            BottomSheetMessage bsBottomSheet = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_chat_24, null, "确定", "SHOW_IMAGE");
            bsBottomSheet.show(getSupportFragmentManager(), bsBottomSheet.getTag());
            // show() commits the sheet's fragment asynchronously; posting the rest to the main
            // looper lets that commit run first, so the sheet's button and image view are reached
            // after it is shown.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // The preview is captured once here, and that same bitmap is both shown in the
                // sheet and saved on confirmation.
                Bitmap img = BitmapLoader.viewToBitmap(zxView);
                bsBottomSheet.getNegativeButton().setOnClickListener((view3) ->
                {
                    // Confirming writes the bitmap through Zxjl_Mode and sets zx_mod to "img"
                    // whatever the result; only the overlay update and the toast depend on b.
                    boolean b = Zxjl_Mode.saveWatermarkImage(v.getContext(), img, "del");
                    preferencesEditor.putString("zx_mod", "img");
                    preferencesEditor.apply();
                    preferencesEditor.commit();
                    if (b) {
                        // The floating overlay is updated only when indexShown is 1. Otherwise
                        // only the saved image and preference change.
                        if(FloatWindowService.indexShown == 1){
                            View_Xfc_Index.zxImageView.setImageBitmap(img);
                            View_Xfc_Index.zxImageView.setVisibility(View.VISIBLE);
                            View_Xfc_Index.zxTextView.setVisibility(View.GONE);
                            ViewGroup.LayoutParams xxx = View_Xfc_Index.zxImageView.getLayoutParams();
                            // Size and position come from zx_img_size, zx_img_x and zx_img_y,
                            // which default to a 100 by 100 square at 0,0, and the window layout
                            // is then re-applied with them.
                            xxx.height = preferences.getInt("zx_img_size",100);
                            xxx.width = preferences.getInt("zx_img_size",100);
                            View_Xfc_Index.zxImageView.setLayoutParams(xxx);
                            FloatWindowService.indexParams.x = preferences.getInt("zx_img_x",0);
                            FloatWindowService.indexParams.y = preferences.getInt("zx_img_y",0);
                            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView,FloatWindowService.indexParams);
                        }
                        Toast.makeText(coordinatorLayout.getContext(), "已设置准星图标", Toast.LENGTH_LONG).show();
                    }
                    // The sheet closes after confirmation whether or not the save succeeded.
                    bsBottomSheet.dismiss();
                });
                bsBottomSheet.getImageView().setImageBitmap(img);
            });
        });

        // 所有颜色（全局修改）
        allColorCard.setOnClickListener(v ->
                ColorPickerDialogBuilder.with(v.getContext())
                        .setTitle("设置全部颜色")
                        .initialColor(centerColorCard.getCardBackgroundColor().getDefaultColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> applyColor(5, color))
                        .setPositiveButton("确定", (dialog, selectedColor, allColors) ->{})
                        .build() // builds the dialog
                        .show()
        );

        // 中心颜色
        centerColorCard.setOnClickListener(v ->
                ColorPickerDialogBuilder.with(v.getContext())
                        .setTitle("设置中心颜色")
                        .initialColor(centerColorCard.getCardBackgroundColor().getDefaultColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> applyColor(4, color))
                        .setPositiveButton("确定", (dialog, selectedColor, allColors) -> {})
                        .build()
                        .show()
        );

        // 上方颜色
        topColorCard.setOnClickListener(v ->
                ColorPickerDialogBuilder.with(v.getContext())
                        .setTitle("设置上方颜色")
                        .initialColor(topColorCard.getCardBackgroundColor().getDefaultColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> applyColor(0, color))
                        .setPositiveButton("确定", (dialog, selectedColor, allColors) -> {})
                        .build()
                        .show()
        );

        // 下方颜色
        bottomColorCard.setOnClickListener(v ->
                ColorPickerDialogBuilder.with(v.getContext())
                        .setTitle("设置下方颜色")
                        .initialColor(bottomColorCard.getCardBackgroundColor().getDefaultColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> applyColor(1, color))
                        .setPositiveButton("确定", (dialog, selectedColor, allColors) -> { })
                        .build()
                        .show()
        );

        // 左侧颜色
        leftColorCard.setOnClickListener(v ->
                ColorPickerDialogBuilder.with(v.getContext())
                        .setTitle("设置左方颜色")
                        .initialColor(leftColorCard.getCardBackgroundColor().getDefaultColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> applyColor(2, color))
                        .setPositiveButton("确定", (dialog, selectedColor, allColors) -> { })
                        .build()
                        .show()
        );

        // 右侧颜色
        rightColorCard.setOnClickListener(v ->
                ColorPickerDialogBuilder.with(v.getContext())
                        .setTitle("设置右方颜色")
                        .initialColor(rightColorCard.getCardBackgroundColor().getDefaultColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .showAlphaSlider(false)
                        .density(12)
                        .setOnColorSelectedListener(color -> applyColor(3, color))
                        .setPositiveButton("确定", (dialog, selectedColor, allColors) -> { })
                        .build()
                        .show()
        );

        // 中心点模式切换
        centerModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // INVISIBLE rather than GONE keeps the center's space, so hiding it does not shift the
            // surrounding bars.
            if (isChecked) {
                centerView.setVisibility(View.VISIBLE);
            } else {
                centerView.setVisibility(View.INVISIBLE);
            }
        });

        // 上方线条隐藏切换
        transparencyModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Only the top bar is hidden, again with INVISIBLE, so the other bars keep their
                // positions.
                topView.setVisibility(View.INVISIBLE);
            } else {
                topView.setVisibility(View.VISIBLE);
            }
        });

        // 透明度调节
        opacitySlider.addOnChangeListener((slider, value, fromUser) -> {
            // The slider value is a percentage: 100 gives alpha 1.0 and 40 gives 0.4. It applies
            // to the four bars and the center card, not to their containers.
            float alpha = value / 100f;
            applyAlpha(alpha);
        });

        //中心layout大小调节
        centerLayoutSizeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            private void applyCenterLayoutSize(float value) {
                // Resizes the container around the center card rather than the card itself, on
                // every change, including the setValue(30) in resetDefaults.
                DisplayUtils.setViewSize(centerLayout, (int) value);
            }

            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                applyCenterLayoutSize(value);
            }
        });

        // 内圈大小调节
        innerSizeSlider.addOnChangeListener((slider, value, fromUser) -> {
            int size = (int) value;
                    // Inner size is applied on every change, while the center follows only on user
                    // drags and only when independent mode is off.
                    applyInnerSize(size);
            if (!centerIndependentSwitch.isChecked()) {
                if(fromUser) {
                    // 同步中心区域
                    applyCenterSize(size);
                    // fromUser is false for this call, so the listener on centerSizeSlider does
                    // not apply the size a second time.
                    centerSizeSlider.setValue(value);
                }
            }
        });

        // 外圈大小调节
        outerSizeSlider.addOnChangeListener((slider, value, fromUser) ->{
                    // Applied on every change, including the setValue(60) in resetDefaults.
                    applyOuterSize((int) value);
        });

        // 默认设置按钮
        defaultButton.setOnClickListener(v -> {
            // Resets the preview and the controls but writes nothing to preferences.
            resetDefaults();
            Toast.makeText(coordinatorLayout.getContext(), "已恢复默认设置", Toast.LENGTH_LONG).show();
        });
    }

    // 核心功能方法
    private void applyCenterSize(int size) {
        // A radius of half the size makes the card round, so a size of 3 gives a radius of 1.5.
        DisplayUtils.setViewSize(centerView, size);
        centerView.setRadius(size / 2f);
    }

    private void applyAlpha(float alpha) {
        // 实现透明度调节
        topView.setAlpha(alpha);
        leftView.setAlpha(alpha);
        bottomView.setAlpha(alpha);
        rightView.setAlpha(alpha);
        centerView.setAlpha(alpha);
    }

    /**
     * The color dialogs call this from setOnColorSelectedListener, so a color takes effect as soon
     * as it is picked, their confirm handlers add nothing, and closing a dialog does not undo the
     * change. Index 5 recolors every bar, the center and five swatches but leaves allColorCard as
     * it is; that card's dialog starts from the center card's color.
     */
    private void applyColor(int position, int color) {
        switch (position) {
            case 0: // 顶部
                topView.setBackgroundColor(color);
                topColorCard.setCardBackgroundColor(color);
                break;
            case 1: // 底部
                bottomView.setBackgroundColor(color);
                bottomColorCard.setCardBackgroundColor(color);
                break;
            case 2: // 左侧
                leftView.setBackgroundColor(color);
                leftColorCard.setCardBackgroundColor(color);
                break;
            case 3: // 右侧
                rightView.setBackgroundColor(color);
                rightColorCard.setCardBackgroundColor(color);
                break;
            case 4: // 中心
                centerView.setCardBackgroundColor(color);
                centerColorCard.setCardBackgroundColor(color);
                break;
            case 5: // 统一颜色
                topView.setBackgroundColor(color);
                leftView.setBackgroundColor(color);
                rightView.setBackgroundColor(color);
                bottomView.setBackgroundColor(color);
                centerView.setCardBackgroundColor(color);
                centerColorCard.setCardBackgroundColor(color);
                topColorCard.setCardBackgroundColor(color);
                bottomColorCard.setCardBackgroundColor(color);
                leftColorCard.setCardBackgroundColor(color);
                rightColorCard.setCardBackgroundColor(color);
                break;
            // Any index outside 0 to 5 is only logged and leaves every view unchanged.
            default:
                Log.e("ColorSetting", "Invalid position parameter: " + position);
        }
    }

    /**
     * Sets left and right widths and top and bottom heights, which applyInnerSize never touches,
     * so the two sliders never overwrite each other.
     */
    private void applyOuterSize(int size) {
        // 实现外圈尺寸调节
        DisplayUtils.setViewWidth(leftView, size);
        DisplayUtils.setViewWidth(rightView, size);
        DisplayUtils.setViewHeight(topView, size);
        DisplayUtils.setViewHeight(bottomView, size);
    }

    private void applyInnerSize(int size) {
        // 实现内圈尺寸调节
        DisplayUtils.setViewWidth(topView, size);
        DisplayUtils.setViewWidth(bottomView, size);
        DisplayUtils.setViewHeight(leftView, size);
        DisplayUtils.setViewHeight(rightView, size);
    }

    /**
     * The setValue calls fire the slider listeners with fromUser set to false, and those listeners
     * already apply the outer, inner, layout and alpha values. The explicit calls below set the
     * same values again and also cover the center size, whose slider listener ignores non-user
     * changes. The values used must lie within the slider ranges defined in the layout.
     */
    private void resetDefaults() {
        // 重置所有滑块和开关到默认值
        centerModeSwitch.setChecked(true);// 中心点模式
        transparencyModeSwitch.setChecked(false);// 隐藏上方线条
        outerSizeSlider.setValue(60);  // 外圈大小
        innerSizeSlider.setValue(3);  // 内圈大小
        centerLayoutSizeSlider.setValue(30); // 中心布局大小
        opacitySlider.setValue(100);    // 透明度
        DisplayUtils.setViewSize(centerLayout, 30);
        centerView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        // 重置中心独立开关
        centerIndependentSwitch.setChecked(false);
        // setChecked notifies its listener only when the state actually changes, so the slider is
        // disabled and the center size is set here explicitly either way.
        centerSizeSlider.setEnabled(false);
        centerSizeSlider.setValue(3);
        applyCenterSize(3);

        // 重置尺寸和颜色到默认值
        innerSizeSlider.setValue(3);
        applyInnerSize(3);
        applyOuterSize(60);
        applyColor(5, Color.GREEN);
        applyAlpha(1f);

        // 强制刷新界面
        zxView.post(() -> {
            // Posting defers the relayout and redraw until the current main-thread work ends,
            // after all the size changes above are in place.
            zxView.requestLayout();
            zxView.invalidate();
        });
    }


    @Override
    protected void onDestroy() {
        // The static fields are cleared only if they still point at this instance's toolbar; if a
        // newer instance has already replaced them in its own onCreate, they are left for it.
        if (toolbar == findViewById(R.id.zxdiy_toolbar)) {
            coordinatorLayout = null;
            toolbar = null;
            zxView = null;
            topView = leftView = rightView = bottomView = centerLayout = null;
            centerView = null;
            centerModeSwitch = transparencyModeSwitch = centerIndependentSwitch = null;
            outerSizeSlider = innerSizeSlider = centerSizeSlider = centerLayoutSizeSlider = opacitySlider = null;
            centerColorCard = topColorCard = bottomColorCard = leftColorCard = rightColorCard = allColorCard = null;
            defaultButton = saveButton = null;
        }
        super.onDestroy();
    }
}
