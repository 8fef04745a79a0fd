package com.norvefen.zxzs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.crosshair.CrosshairOverlay;
import app.crosshair.WindowCutoutUtil;
import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.ThemeUtils;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

import ui.WindowHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Method;
import rom.RomUtils;

/**
 * Landscape screen for nudging the floating crosshair. Offsets live in "preferences_index" as
 * xfc_all_zx_hen_size (moved with "top") and xfc_all_zx_shu_size (moved with "left"). Each slider
 * shows offset + 500, clamped to 0..1000.
 */
public class Activity_Allten_locset extends AppCompatActivity {

    /**
     * Static, so each onCreate overwrites these with the newest instance's views and editors.
     */
    private static MaterialToolbar toolbar;
    private static FloatingActionButton backButton;
    private static ConstraintLayout buttonLayout;
    private static FloatingActionButton leftButton;
    private static FloatingActionButton topButton;
    private static FloatingActionButton rightButton;
    private static FloatingActionButton bottomButton;
    private static FloatingActionButton revertButton;
    private static Slider leftSlider;
    private static Slider topSlider;
    private static RelativeLayout background;

    private static SharedPreferences settingsPrefs;
    private static SharedPreferences.Editor settingsEditor;

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Returns null when the stream cannot be opened or read. decodeStream also yields null for
     * data it cannot decode.
     */
    private Bitmap loadBitmapFromUri(final Uri imageUri) {
        try {
            final InputStream imageStream = getContentResolver().openInputStream(imageUri);
            final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            return bitmap;
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Hides status and navigation bars with sticky immersive mode. Called again from onResume,
     * focus gain and landscape changes so the flags are set whenever the screen returns.
     */
    private void applyFullscreenFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            WindowCutoutUtil.setCutoutMode(layoutParams, 1);
            getWindow().setAttributes(layoutParams);
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Extra window flags are set by reflection only on MIUI with API 26. If the method is
        // missing, the failure is just logged.
        if (isMiui() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                Class[] arrayOfClass = new Class[1];
                arrayOfClass[0] = Integer.TYPE;
                Method localMethod = Window.class.getMethod("addExtraFlags", arrayOfClass);
                Object[] arrayOfObject = new Object[1];
                arrayOfObject[0] = Integer.valueOf(1280);
                localMethod.invoke(getWindow(), arrayOfObject);
                return;
            } catch (Exception e) {
                Log.i("TAG", "addExtraFlags not found.");
            }
        }
    }

    private void setupListeners() {
        // Unlike the toolbar navigation, this button restores the window and switches to portrait
        // before finishing.
        backButton.setOnClickListener(view -> {
            WindowHelper.getInstance().restoreWindow(getWindow(), view.getContext());
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
        });
        leftSlider.addOnChangeListener((slider, value, fromUser) -> {
            // Slider value maps to an offset by subtracting 500, e.g. 620 gives 120.
            int horizontalPos = (int) (value - 500);
            DeviceUtils.setPosition("left", horizontalPos, View_Xfc_Crosshair.crossLayout);
            // apply() updates the in-memory prefs at once; commit() then also writes to disk
            // synchronously.
            settingsEditor.putInt("xfc_all_zx_shu_size", horizontalPos);
            settingsEditor.apply();
            settingsEditor.commit();
        });
        topSlider.addOnChangeListener((slider, value, fromUser) -> {
            final int verticalPos = (int) (value - 500);
            DeviceUtils.setPosition("top", verticalPos, View_Xfc_Crosshair.crossLayout);
            settingsEditor.putInt("xfc_all_zx_hen_size", verticalPos);
            settingsEditor.apply();
            settingsEditor.commit();
        });
        // Direction codes match adjustCrosshair: 0 down, 1 up, 2 right, 3 left.
        bindRepeatButton(bottomButton, 0);
        bindRepeatButton(topButton, 1);
        bindRepeatButton(rightButton, 2);
        bindRepeatButton(leftButton, 3);
        revertButton.setOnClickListener(view -> adjustCrosshair(444));
    }

    private void showIntroTip() {
        MaterialIntroView.Builder introView = new MaterialIntroView.Builder(this);
        introView.enableDotAnimation(false);
        introView.enableIcon(false);
        introView.setFocusGravity(FocusGravity.CENTER);
        introView.setFocusType(Focus.MINIMUM);
        introView.setDelayMillis(100);
        introView.enableFadeAnimation(true);
        introView.performClick(true);
        introView.setInfoText("长按可快速调整\n提示：点击下面任意一个按键本提示即可消失");
        introView.setTarget(buttonLayout);
        introView.setUsageId("allten");
        introView.show();
    }

    private void initViews() {
        prefs = getApplication().getSharedPreferences("index_sharedpreferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        settingsPrefs = getApplication().getSharedPreferences("preferences_index", MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        toolbar = findViewById(R.id.allten_toolbar);
        background = findViewById(R.id.allten_loc_bg);
        backButton = findViewById(R.id.allten_back);
        buttonLayout = findViewById(R.id.allten_butlay);
        leftButton = findViewById(R.id.allten_left);
        topButton = findViewById(R.id.allten_top);
        rightButton = findViewById(R.id.allten_right);
        bottomButton = findViewById(R.id.allten_bottom);
        revertButton = findViewById(R.id.allten_revert);
        leftSlider = findViewById(R.id.allten_zx_loc_hen);
        topSlider = findViewById(R.id.allten_zx_loc_shu);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The hen offset drives topSlider and the shu offset drives leftSlider, the same pairing
        // the listeners write back.
        int crossx = settingsPrefs.getInt("xfc_all_zx_hen_size", 0);
        int crossy = settingsPrefs.getInt("xfc_all_zx_shu_size", 0);
        // Offset + 500 clamped to 0..1000: stored 700 shows as 1000, stored -20 as 480.
        crossy = Math.max(0, Math.min(1000, crossy + 500));
        leftSlider.setValue((crossy));
        crossx = Math.max(0, Math.min(1000, crossx + 500));
        topSlider.setValue((crossx));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //设置左边的小竖线位置
        topSlider.setX(DisplayUtils.getScreenSize(getBaseContext(),"s")/2.3f);
        ViewGroup.LayoutParams topSliderlp = topSlider.getLayoutParams();
        // Integer half plus integer third of the same size, e.g. 1080 gives 540 + 360 = 900.
        topSliderlp.width = DisplayUtils.getSortedScreenSize(getBaseContext(),"s")/2+(DisplayUtils.getSortedScreenSize(getBaseContext(),"s")/3);
        topSlider.setLayoutParams(topSliderlp);
        //设置小横线长度
        ViewGroup.LayoutParams leftSliderlp = leftSlider.getLayoutParams();
        leftSliderlp.width=DisplayUtils.getSortedScreenSize(getBaseContext(),"s")/2+(DisplayUtils.getSortedScreenSize(getBaseContext(),"s")/3);
        leftSlider.setLayoutParams(leftSliderlp);
        //修改菜单按钮
        toolbar.getOverflowIcon().setColorFilter(ThemeUtils.getPrimaryColor(Activity_Allten_locset.this), PorterDuff.Mode.SRC_ATOP);
        MenuItem menuItem = toolbar.getMenu().add("导入图片");
        menuItem.setIcon(R.drawable.ic_baseline_image_search_24);
        boolean isNot15 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        final Drawable backIcon = toolbar.getNavigationIcon();
        // A LightingColorFilter of 0, 0 paints the icon black. Below Q it always applies; from Q
        // on it applies only outside night mode.
        if (isNot15) {
            if (Zxjl_Mode.isNightMode(this)) {
            } else {
                LightingColorFilter lcf = new LightingColorFilter(0, 0);
                menuItem.getIcon().setColorFilter(lcf);
                if (backIcon != null) {
                    backIcon.setColorFilter(lcf);
                }
            }
        } else {
            LightingColorFilter lcf = new LightingColorFilter(0, 0);
            menuItem.getIcon().setColorFilter(lcf);
            if (backIcon != null) {
                backIcon.setColorFilter(lcf);
            }
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setOnMenuItemClickListener((item) -> {
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            // Request code 10085 must match the check in onActivityResult.
            startActivityForResult(galleryIntent, 10085);
            return true;
        });
    }

    private final List<CountDownTimer> repeatTimers = new ArrayList<>();

    private void bindRepeatButton(FloatingActionButton button, int adjustmentDirection) { // 0 下, 1上，2右，3左
        // While held, ticks every 100 ms for up to 100 s, so one press can move about 1000 steps.
        CountDownTimer timer = new CountDownTimer(100000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                performAdjust(Activity_Allten_locset.this, adjustmentDirection);
            }

            @Override
            public void onFinish() {
            }
        };

        repeatTimers.add(timer);
        // Returning false leaves the long press unconsumed, so the click listener still fires once
        // on release and adds one more step.
        button.setOnLongClickListener(view -> {
            timer.start();
            return false;
        });

        button.setOnTouchListener((view, event) -> {
            // ACTION_UP or a cancelled gesture stops the timer.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                timer.cancel();
            }
            return false;
        });

        button.setOnClickListener(view -> adjustCrosshair(adjustmentDirection));
    }

    static void performAdjust(Activity_Allten_locset activity, int data) {
        activity.adjustCrosshair(data);
    }

    /**
     * Each step reads the stored offset, moves it by 1 and writes it back. apply() updates memory
     * at once, so timer ticks build on each other. Stored offsets are not clamped, only the slider
     * value is.
     */
    private void adjustCrosshair(int dir) { //0 下, 1上，2右，3左
        if (dir == 0) {//top
            int crossx = settingsPrefs.getInt("xfc_all_zx_hen_size", 0);
            crossx += 1;
            DeviceUtils.setPosition("top", crossx, View_Xfc_Crosshair.crossLayout);
            topSlider.setValue(Math.max(0, Math.min(1000, crossx + 500)));
            settingsEditor.putInt("xfc_all_zx_hen_size", crossx);
            settingsEditor.apply();
            settingsEditor.commit();
        }
        if (dir == 1) {//top
            int crossx = settingsPrefs.getInt("xfc_all_zx_hen_size", 0);
            crossx -= 1;
            DeviceUtils.setPosition("top", crossx, View_Xfc_Crosshair.crossLayout);
            topSlider.setValue(Math.max(0, Math.min(1000, crossx + 500)));
            settingsEditor.putInt("xfc_all_zx_hen_size", crossx);
            settingsEditor.apply();
            settingsEditor.commit();
        }
        if (dir == 2) {//left
            int crossy = settingsPrefs.getInt("xfc_all_zx_shu_size", 0);
            crossy += 1;
            DeviceUtils.setPosition("left", crossy, View_Xfc_Crosshair.crossLayout);
            leftSlider.setValue(Math.max(0, Math.min(1000, crossy + 500)));
            settingsEditor.putInt("xfc_all_zx_shu_size", crossy);
            settingsEditor.apply();
            settingsEditor.commit();
        }
        if (dir == 3) {//left
            int crossy = settingsPrefs.getInt("xfc_all_zx_shu_size", 0);
            crossy -= 1;
            DeviceUtils.setPosition("left", crossy, View_Xfc_Crosshair.crossLayout);
            leftSlider.setValue(Math.max(0, Math.min(1000, crossy + 500)));
            settingsEditor.putInt("xfc_all_zx_shu_size", crossy);
            settingsEditor.apply();
            settingsEditor.commit();
        }
        // Reset puts both offsets at 0 and both sliders at their centre, 500.
        if (dir == 444) {
            final int hPosition = 0;
            final int vPosition = 0;
            DeviceUtils.setPosition("top", hPosition, View_Xfc_Crosshair.crossLayout);
            DeviceUtils.setPosition("left", vPosition, View_Xfc_Crosshair.crossLayout);
            topSlider.setValue(500);
            leftSlider.setValue(500);
            settingsEditor.putInt("xfc_all_zx_shu_size", vPosition);
            settingsEditor.putInt("xfc_all_zx_hen_size", hPosition);
            settingsEditor.apply();
            settingsEditor.commit();
        }
    }

    /**
     * True only when the property is present and non-empty; any exception gives false.
     */
    public boolean isMiui() {
        return RomUtils.isRom("MIUI");
    }

    /**
     * Cannot be dismissed by back or outside taps. The screen closes itself after 10 s unless it
     * is already finishing or destroyed.
     */
    public void showCalibrationDialog() {
        final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle("警告");
        dialogBuilder.setMessage("十字准星未开启，无法调整位置，请开启后重试。");
        dialogBuilder.setPositiveButton("关闭", (dialogInterface, i) -> finish());
        final Dialog simpleDialog = dialogBuilder.create();
        if (simpleDialog != null) {
            simpleDialog.setCancelable(false);
            simpleDialog.show();
            new Handler().postDelayed(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }, 10000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted. A pick with no returned Intent is skipped, and an
        // unreadable image leaves the background unchanged.
        if (requestCode == 10085 && data != null) {
            final Bitmap picture = loadBitmapFromUri(data.getData());
            if (picture != null) {
                background.setBackground(new BitmapDrawable(getResources(), picture));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyFullscreenFlags();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupListeners, which uses the views and editors it assigns.
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(Activity_Allten_locset.this);
        setContentView(R.layout.activity_allten_locset);
        initViews();
        setupListeners();
        showIntroTip();
        applyFullscreenFlags();
        final CrosshairOverlay overlay = CrosshairOverlay.getInstance(this);
        // When crosshair 1 is not visible, there is nothing to move, so the warning dialog is
        // shown.
        if (!overlay.isCrosshairVisible(1)) {
            showCalibrationDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyFullscreenFlags();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyFullscreenFlags();
        }
    }


    @Override
    protected void onDestroy() {
        for (CountDownTimer timer : repeatTimers) {
            timer.cancel();
        }
        if (toolbar == findViewById(R.id.allten_toolbar)) {
            toolbar = null;
            backButton = null;
            buttonLayout = null;
            leftButton = topButton = rightButton = bottomButton = revertButton = null;
            leftSlider = topSlider = null;
            background = null;
        }
        super.onDestroy();
    }
}
