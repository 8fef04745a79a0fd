/*
 * Lets the user build a headshot-line crosshair from a left bar, a right bar and a round center
 * card inside counterLayout. Every change is previewed live and saved to the "preferences_index"
 * SharedPreferences. onCreate binds the views into static fields, then runs refreshSwitch,
 * setupClickListeners and loadSettings; onResume repeats refreshSwitch and loadSettings so stored
 * values are pushed back into the preview whenever the screen returns. The save button checks the
 * network, the stored credentials and the VPN state before posting a login. HeadshotVerifyCallback
 * handles the reply and reaches previewContainer and the editor through the statics.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.util.BottomSheetMessage;
import app.util.DisplayUtils;
import app.util.NetworkUtils;

import com.lzy.okgo.OkGo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

import java.io.File;

/**
 * Views are held in public static fields so HeadshotVerifyCallback can reach previewContainer and
 * coordinatorLayout without a reference to them; onDestroy nulls them.
 */
public class Activity_Zxbtdiy extends AppCompatActivity {

    /**
     * Shared by every handler here and exposed through getEditor and getPrefs; both are assigned
     * in onCreate, so they are null until an instance has been created.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public static CoordinatorLayout coordinatorLayout;
    public static Toolbar toolbar;
    public static RelativeLayout previewContainer;
    public static LinearLayout leftView, rightView, counterLayout;
    public static CardView counterView;
    public static Slider lengthSlider, sizeSlider, widthSlider, layoutHeightSlider, layoutSpacingSlider;
    public static MaterialCardView colorCard1, colorCard2, colorCard3;
    public static MaterialButton defaultButton, saveButton,aboutButton;
    public static ImageView counterImage;
    public static TextView counterText;
    public static MaterialSwitch mySwitch;
    public static CardView mySettingsCard, modeCard, checkCard;
    public static TextView modeSubtitle;

    /**
     * Package-level access to the single editor; every write in this class and in the callback
     * does put, then apply, then commit on this same object.
     */
    static SharedPreferences.Editor getEditor() {
        return prefsEditor;
    }

    static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * The "length" value is applied as the width of both bars through DisplayUtils.setViewWidth,
     * so the left and right bars always match.
     */
    private void setSideViewsLength(int length) {
        DisplayUtils.setViewWidth(leftView, length);
        DisplayUtils.setViewWidth(rightView, length);
    }

    private void applyCardColors(int color) {
        colorCard1.setCardBackgroundColor(color);
        colorCard2.setCardBackgroundColor(color);
        colorCard3.setCardBackgroundColor(color);
        leftView.setBackgroundColor(color);
        rightView.setBackgroundColor(color);
        counterView.setCardBackgroundColor(color);
    }

    /**
     * One number scales the center card, its image and its text together. The card radius is half
     * the size so the card renders as a circle: a size of 15 gives a radius of 7.5.
     */
    private void setCounterSize(int size) {
        DisplayUtils.setViewSize(counterView, size);
        DisplayUtils.setViewSize(counterImage, size);
        counterText.setTextSize((float) size);
        counterView.setRadius((float) size / 2);
    }

    /**
     * Counterpart of setSideViewsLength: the "width" value becomes the height of both bars, which
     * sets their thickness.
     */
    private void setSideViewsWidth(int width) {
        DisplayUtils.setViewHeight(leftView, width);
        DisplayUtils.setViewHeight(rightView, width);
    }

    /**
     * Wires every control. It is called once from onCreate after bindViews, because every handler
     * dereferences the static views and prefs.
     */
    private void setupClickListeners() {

        // Opens the editor for the current center mode. Any stored value other than "txt" counts
        // as image mode, so the icon screen opens.
        checkCard.setOnClickListener(view -> {
            if (prefs.getString("zxdiy_btzx_my_switch_mode", "txt").equals("txt")) {
                startActivity(new Intent(Activity_Zxbtdiy.this, Activity_Gxzx.class));
            } else {
                startActivity(new Intent(Activity_Zxbtdiy.this, Activity_Imgset.class));
            }
        });

        modeCard.setOnClickListener(view -> {
            // Index 0 is text and 1 is icon, and the checked item reflects the stored mode.
            // Picking an item stores "txt" or "img", closes the dialog, then lets updateModeLabel
            // switch the preview and the subtitle.
            int selectedIndex = prefs.getString("zxdiy_btzx_my_switch_mode", "txt").equals("txt") ? 0 : 1;
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(Activity_Zxbtdiy.this);
            dialogBuilder.setTitle("模式");
            dialogBuilder.setSingleChoiceItems(new String[]{"文本", "图标"}, selectedIndex, (dialog, which) -> {
                if (which == 0) {
                    prefsEditor.putString("zxdiy_btzx_my_switch_mode", "txt");
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("zxdiy_btzx_my_switch_mode", "img");
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                dialog.dismiss();
                updateModeLabel();
            });
            dialogBuilder.show();
        });

        // The whole card acts as the switch, flipping the stored flag through toggleMySwitch
        // rather than through the switch's own listener.
        mySettingsCard.setOnClickListener(view -> toggleMySwitch());

        saveButton.setOnClickListener(
                v -> {
                    // Each guard shows a dialog and returns, so the request is only sent with a
                    // network connection, stored credentials and no VPN detected.
                    Context context = Activity_Zxbtdiy.this;
                    if (!NetworkUtils.isInternetAvailable(context)) {
                        Zxjl_Mode.showNetworkDialog(context, "无网络，请打开网络后重试");
                        return;
                    }
                    // "v" is the fallback for a missing key, so either value equal to "v" is
                    // treated as not logged in.
                    String user = prefs.getString("user_name", "v");
                    String pass = prefs.getString("user_pass", "v");
                    if (user.equals("v") || pass.equals("v")) {
                        Zxjl_Mode.showMessageDialog(context, "你还没有登陆账号");
                        return;
                    }
                    if (NetworkUtils.isVpnConnected(context)) {
                        Zxjl_Mode.showNetworkDialog(context, "检测到VPN或者抓包，请修改网络设置后重试");
                        return;
                    }
                    // The stored credentials are posted as form parameters; HeadshotVerifyCallback
                    // receives this activity and the clicked button to act on the reply.
                    OkGo.<String>post("https://auth.example/user/new_api.php?type=d_login")
                            .isMultipart(true)
                            .params("user", user, new boolean[0])
                            .params("pass", pass, new boolean[0])
                            .cacheTime(200L)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest")
                            .execute(new HeadshotVerifyCallback(this, v, context));
                }
        );

        colorCard3.setOnClickListener(new View.OnClickListener() {
            // The picker starts from the card's current color. Its selected listener applies and
            // stores each color as soon as it is picked, so the positive button has nothing left
            // to do. Card 3 colors the center card, its text and, through an SRC_ATOP filter, its
            // image.
            private void pickColor(View view) {
                ColorPickerDialogBuilder colorPickerBuilder = ColorPickerDialogBuilder.with(view.getContext()).setTitle("设置准星颜色").initialColor(colorCard3.getCardBackgroundColor().getDefaultColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).showAlphaSlider(false).density(12);
                colorPickerBuilder.setOnColorSelectedListener(color -> {
                    colorCard3.setCardBackgroundColor(color);
                    counterView.setCardBackgroundColor(color);
                    counterText.setTextColor(color);
                    counterImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    getEditor().putInt("zxdiy_btzx_color_set3", color);
                    getEditor().apply();
                    getEditor().commit();
                });
                colorPickerBuilder.setPositiveButton("确定", (dialog, selectedColor, allColors) -> {
                });
                colorPickerBuilder.build().show();
            }

            @Override
            public void onClick(View param1View) {
                pickColor(param1View);
            }
        });
        colorCard2.setOnClickListener(new View.OnClickListener() {
            private void pickColor(View view) {
                // Same flow as card 3, but it only colors the right bar and stores under
                // zxdiy_btzx_color_set2.
                ColorPickerDialogBuilder colorPickerBuilder = ColorPickerDialogBuilder.with(view.getContext()).setTitle("设置准星颜色").initialColor(colorCard2.getCardBackgroundColor().getDefaultColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).showAlphaSlider(false).density(12);
                colorPickerBuilder.setOnColorSelectedListener(color -> {
                    colorCard2.setCardBackgroundColor(color);
                    rightView.setBackgroundColor(color);
                    getEditor().putInt("zxdiy_btzx_color_set2", color);
                    getEditor().apply();
                    getEditor().commit();
                });
                colorPickerBuilder.setPositiveButton("确定", (dialog, selectedColor, allColors) -> {
                });
                colorPickerBuilder.build().show();
            }

            @Override
            public void onClick(View param1View) {
                pickColor(param1View);
            }
        });
        colorCard1.setOnClickListener(new View.OnClickListener() {
            private void pickColor(View view) {
                // Same flow again, coloring only the left bar and storing under
                // zxdiy_btzx_color_set1.
                ColorPickerDialogBuilder colorPickerBuilder = ColorPickerDialogBuilder.with(view.getContext()).setTitle("设置准星颜色").initialColor(colorCard1.getCardBackgroundColor().getDefaultColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).showAlphaSlider(false).density(12);
                colorPickerBuilder.setOnColorSelectedListener(color -> {
                    colorCard1.setCardBackgroundColor(color);
                    leftView.setBackgroundColor(color);
                    getEditor().putInt("zxdiy_btzx_color_set1", color);
                    getEditor().apply();
                    getEditor().commit();
                });
                colorPickerBuilder.setPositiveButton("确定", (dialog, selectedColor, allColors) -> {
                });
                colorPickerBuilder.build().show();
            }

            @Override
            public void onClick(View param1View) {
                pickColor(param1View);
            }
        });

        // Each slider listener truncates the float value to int, applies it to the preview and
        // stores it under its own key. fromUser is ignored, so the same work runs however the
        // value changed.
        layoutSpacingSlider.addOnChangeListener((Slider.OnChangeListener) (slider, value, fromUser) -> {
            int layoutHeight = (int) value;
            // layoutSpacingSlider drives counterLayout's height and key zxdiy_btzx_clayout_s,
            // while layoutHeightSlider below drives its width and zxdiy_btzx_clayout_h.
            DisplayUtils.setViewHeight(counterLayout, layoutHeight);
            getEditor().putInt("zxdiy_btzx_clayout_s", layoutHeight);
            getEditor().apply();
            getEditor().commit();
        });
        layoutHeightSlider.addOnChangeListener((Slider.OnChangeListener) (slider, value, fromUser) -> {
            int layoutWidth = (int) value;
            DisplayUtils.setViewWidth(counterLayout, layoutWidth);
            getEditor().putInt("zxdiy_btzx_clayout_h", layoutWidth);
            getEditor().apply();
            getEditor().commit();
        });
        widthSlider.addOnChangeListener((Slider.OnChangeListener) (slider, value, fromUser) -> {
            int viewWidth = (int) value;
            setSideViewsWidth(viewWidth);
            getEditor().putInt("zxdiy_btzx_kuan", viewWidth);
            getEditor().apply();
            getEditor().commit();
        });
        sizeSlider.addOnChangeListener((Slider.OnChangeListener) (slider, value, fromUser) -> {
            int viewSize = (int) value;
            setCounterSize(viewSize);
            getEditor().putInt("zxdiy_btzx_cview_size", viewSize);
            getEditor().apply();
            getEditor().commit();
        });
        lengthSlider.addOnChangeListener((Slider.OnChangeListener) (slider, value, fromUser) -> {
            int viewLength = (int) value;
            setSideViewsLength(viewLength);
            getEditor().putInt("zxdiy_btzx_chang", viewLength);
            getEditor().apply();
            getEditor().commit();
        });

        // Restores the built-in values, which equal the fallbacks in loadSettings: length 80,
        // center size 15, width 6, layout 60 wide by 150 high, all three colors green, and the
        // switch off.
        defaultButton.setOnClickListener(view -> {
            int defaultSize = 80;
            int defaultWidth = 6;
            int defaultSize2 = 15;
            int defaultHeight = 60;
            int defaultSpacing = 150;
            int defaultColor = Color.GREEN;
            int defaultColor2 = Color.GREEN;
            int defaultColor3 = Color.GREEN;

            lengthSlider.setValue((float) defaultSize);
            sizeSlider.setValue((float) defaultSize2);
            widthSlider.setValue((float) defaultWidth);
            layoutHeightSlider.setValue((float) defaultHeight);
            layoutSpacingSlider.setValue((float) defaultSpacing);

            // Preview sizes and keys are also set directly, not only through the sliders, so the
            // outcome does not depend on what the slider listeners do.
            DisplayUtils.setViewWidth(counterLayout, defaultHeight);
            DisplayUtils.setViewHeight(counterLayout, defaultSpacing);

            setSideViewsLength(defaultSize);
            setSideViewsWidth(defaultWidth);
            setCounterSize(defaultSize2);
            applyCardColors(defaultColor);

            getEditor().putInt("zxdiy_btzx_chang", defaultSize);
            getEditor().putInt("zxdiy_btzx_cview_size", defaultSize2);
            getEditor().putInt("zxdiy_btzx_kuan", defaultWidth);
            getEditor().putInt("zxdiy_btzx_clayout_h", defaultHeight);
            getEditor().putInt("zxdiy_btzx_clayout_s", defaultSpacing);
            getEditor().putInt("zxdiy_btzx_color_set1", defaultColor);
            getEditor().putInt("zxdiy_btzx_color_set2", defaultColor2);
            getEditor().putInt("zxdiy_btzx_color_set3", defaultColor3);
            getEditor().putBoolean("zxdiy_btzx_my_switch", false);
            getEditor().apply();
            getEditor().commit();
            // Reapplies the switch state just stored as false, which shows the plain center card
            // and hides the mode and check cards.
            refreshSwitch();
        });

        aboutButton.setOnClickListener(view -> {
            final BottomSheetMessage bottomSheet = new BottomSheetMessage(
                        "爆头线说明",
                        R.drawable.ic_comment_black_24dp,
                        null,
                        "关闭",
            "SHOW_TEXT");

            // The sheet's button and text view are reached in a runnable posted to the main
            // looper, after show has queued the fragment, rather than straight after show returns.
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());

            new Handler(Looper.getMainLooper()).post(() -> {
                bottomSheet.getNegativeButton().setOnClickListener(v -> bottomSheet.dismiss());
                bottomSheet.getTextView().setText("爆头线：\nFPS游戏的武器都会有一些后坐力，表现为扫射时枪口往上抬，子弹往上面飘。但是毕竟是游戏，还是有一定的规律。\n简单地说，爆头线的用法即为你在扫射时，尽量把爆头线准星上面的横杠靠近敌人头部位置即可！（由于大家擅长的武器不同，所以大家可以多多DIY，找到适合自己、适合自己武器的爆头线）");
            });
        });

        // Intro overlay focused on counterLayout with a 100 ms delay; the usage id lets the
        // library track whether this intro has already been shown.
        new MaterialIntroView.Builder(this).enableDotAnimation(false).enableIcon(false).setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.ALL).setDelayMillis(100).enableFadeAnimation(true).performClick(true).setInfoText("这里是预览~\n点击下面三个色块可以修改不同颜色~\n根据你的需要，依次设置横竖方向的间距！\n爆头线：\nFPS游戏的武器都会有一些后坐力，表现为扫射时枪口往上抬，子弹往上面飘。但是毕竟是游戏，还是有一定的规律。\n简单地说，爆头线的用法即为你在扫射时，尽量把爆头线准星上面的横杠靠近敌人头部位置即可！（由于大家擅长的武器不同，所以大家可以多多DIY，找到适合自己、适合自己武器的爆头线）\n提示：点击框内任意地方本提示即可消失").setTarget(counterLayout).setUsageId("diy-bt-title").show();
    }

    /**
     * Pushes each stored value into its slider and the preview, using the same defaults the
     * defaults button writes. It runs on every onResume, so changes stored by other screens appear
     * on return.
     */
    private void loadSettings() {
        int lengthValue = prefs.getInt("zxdiy_btzx_chang", 80);
        lengthSlider.setValue((float) lengthValue);
        setSideViewsLength(lengthValue);
        int sizeValue = prefs.getInt("zxdiy_btzx_cview_size", 15);
        sizeSlider.setValue((float) sizeValue);
        setCounterSize(sizeValue);
        int widthValue = prefs.getInt("zxdiy_btzx_kuan", 6);
        widthSlider.setValue((float) widthValue);
        setSideViewsWidth(widthValue);
        int layoutHeightValue = prefs.getInt("zxdiy_btzx_clayout_h", 60);
        DisplayUtils.setViewWidth(counterLayout, layoutHeightValue);
        layoutHeightSlider.setValue((float) layoutHeightValue);
        int layoutSpacingValue = prefs.getInt("zxdiy_btzx_clayout_s", 150);
        DisplayUtils.setViewHeight(counterLayout, layoutSpacingValue);
        layoutSpacingSlider.setValue((float) layoutSpacingValue);
        int colorSet1 = prefs.getInt("zxdiy_btzx_color_set1", Color.GREEN);
        colorCard1.setCardBackgroundColor(colorSet1);
        leftView.setBackgroundColor(colorSet1);
        int colorSet2 = prefs.getInt("zxdiy_btzx_color_set2", Color.GREEN);
        colorCard2.setCardBackgroundColor(colorSet2);
        rightView.setBackgroundColor(colorSet2);
        int colorSet3 = prefs.getInt("zxdiy_btzx_color_set3", Color.GREEN);
        colorCard3.setCardBackgroundColor(colorSet3);
        counterView.setCardBackgroundColor(colorSet3);
        counterText.setTextColor(colorSet3);
        counterImage.setColorFilter(colorSet3, PorterDuff.Mode.SRC_ATOP);
        // The center text comes from the "txt_style" key and the image from imgzx.png in the app's
        // files directory. decodeFile returns null when that file is missing or cannot be decoded,
        // which leaves the image view empty.
        counterText.setText(prefs.getString("txt_style", "\u22b9"));
        File imgFile = new File(getFilesDir() + File.separator + "imgzx.png");
        String imgPath = String.valueOf(imgFile);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        counterImage.setImageBitmap(bitmap);
    }

    /**
     * Must run before any other setup, because every other method uses these static references. It
     * also installs the toolbar as the action bar, with an up arrow that finishes the activity.
     */
    private void bindViews() {
        coordinatorLayout = findViewById(R.id.btzxdiy_snklay);
        toolbar = findViewById(R.id.btzxdiy_toolbar);
        previewContainer = findViewById(R.id.zxdiy_btzx_zx_view);
        leftView = findViewById(R.id.zxdiy_btzx_left_view);
        rightView = findViewById(R.id.zxdiy_btzx_right_view);
        counterView = findViewById(R.id.zxdiy_btzx_conter_view);
        counterLayout = findViewById(R.id.zxdiy_btzx_conter_layout);
        lengthSlider = findViewById(R.id.zxdiy_btzx_size1_set);
        sizeSlider = findViewById(R.id.zxdiy_btzx_size2_set);
        widthSlider = findViewById(R.id.zxdiy_btzx_size3_set);
        layoutHeightSlider = findViewById(R.id.zxdiy_btzx_size4_set);
        layoutSpacingSlider = findViewById(R.id.zxdiy_btzx_size5_set);
        colorCard1 = findViewById(R.id.zxdiy_btzx_color_set1_card);
        colorCard2 = findViewById(R.id.zxdiy_btzx_color_set2_card);
        colorCard3 = findViewById(R.id.zxdiy_btzx_color_set3_card);
        defaultButton = findViewById(R.id.zxdiy_btzx_default_set);
        saveButton = findViewById(R.id.zxdiy_btzx_save);
        aboutButton = findViewById(R.id.zxdiy_btzx_about);
        counterImage = findViewById(R.id.zxdiy_btzx_conter_view_img);
        counterText = findViewById(R.id.zxdiy_btzx_conter_view_txt);
        mySwitch = findViewById(R.id.btzxdiy_zx_my_set_switch);
        mySettingsCard = findViewById(R.id.zxdiy_btzx_my_set);
        modeCard = findViewById(R.id.zxdiy_btzx_txtorimg_set);
        modeSubtitle = findViewById(R.id.zxdiy_btzx_txtorimg_set_subtitle);
        checkCard = findViewById(R.id.zxdiy_btzx_checkzx_set);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * Syncs the switch with the stored flag (default false), then applies the matching visibility.
     */
    private void refreshSwitch() {
        if (prefs.getBoolean("zxdiy_btzx_my_switch", false)) {
            mySwitch.setChecked(true);
        } else {
            mySwitch.setChecked(false);
        }
        updateVisibility();
    }

    /**
     * Decides from the switch's current checked state, stores the opposite value, then mirrors it
     * on the switch and the views, keeping the stored flag and the switch in step.
     */
    private void toggleMySwitch() {
        if (mySwitch.isChecked()) {
            prefsEditor.putBoolean("zxdiy_btzx_my_switch", false);
            prefsEditor.apply();
            prefsEditor.commit();
            mySwitch.setChecked(false);
            updateVisibility();
        } else {
            prefsEditor.putBoolean("zxdiy_btzx_my_switch", true);
            prefsEditor.apply();
            prefsEditor.commit();
            mySwitch.setChecked(true);
            updateVisibility();
        }
    }

    /**
     * With the flag on, the center card is hidden, the mode and check cards are shown, and
     * updateModeLabel picks text or image. With it off, the center card is shown with both its
     * text and image hidden.
     */
    private void updateVisibility() {
        if (prefs.getBoolean("zxdiy_btzx_my_switch", false)) {
            counterView.setVisibility(View.GONE);
            checkCard.setVisibility(View.VISIBLE);
            modeCard.setVisibility(View.VISIBLE);
            updateModeLabel();
        } else {
            counterView.setVisibility(View.VISIBLE);
            counterImage.setVisibility(View.GONE);
            counterText.setVisibility(View.GONE);
            checkCard.setVisibility(View.GONE);
            modeCard.setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the text or the image according to the stored mode, never both, and labels the
     * mode card to match.
     */
    private void updateModeLabel() {
        if (prefs.getString("zxdiy_btzx_my_switch_mode", "txt").equals("txt")) {
            counterText.setVisibility(View.VISIBLE);
            counterImage.setVisibility(View.GONE);
            modeSubtitle.setText("文本");
        } else {
            counterText.setVisibility(View.GONE);
            counterImage.setVisibility(View.VISIBLE);
            modeSubtitle.setText("图标");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_zxbtdiy);
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bindViews();
        refreshSwitch();
        setupClickListeners();
        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitch();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        // Clears the statics only if they still hold this instance's views. Otherwise an older
        // instance being destroyed would wipe references that a newer instance has already bound.
        if (toolbar == findViewById(R.id.btzxdiy_toolbar)) {
            coordinatorLayout = null;
            toolbar = null;
            previewContainer = null;
            leftView = rightView = counterLayout = null;
            counterView = null;
            lengthSlider = sizeSlider = widthSlider = layoutHeightSlider = layoutSpacingSlider = null;
            colorCard1 = colorCard2 = colorCard3 = null;
            defaultButton = saveButton = aboutButton = null;
            counterImage = null;
            counterText = null;
            mySwitch = null;
            mySettingsCard = modeCard = checkCard = null;
            modeSubtitle = null;
        }
        super.onDestroy();
    }

}
