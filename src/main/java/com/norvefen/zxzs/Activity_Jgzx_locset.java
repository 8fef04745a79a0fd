package com.norvefen.zxzs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.crosshair.CrosshairOverlay;
import app.crosshair.WindowCutoutUtil;
import screen.ScreenHelper;
import app.util.DisplayUtils;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Method;
import rom.RomUtils;

/**
 * Landscape, fullscreen screen for positioning the crosshair. The arrow buttons nudge the stored
 * X/Y by one step, the sliders set them directly, and the revert button resets both to 0.
 */
public class Activity_Jgzx_locset extends AppCompatActivity {
    /**
     * Every onCreate reassigns these statics, so they always refer to the views and preferences of
     * the most recently created instance.
     */
    public static MaterialToolbar toolbar;
    public static ConstraintLayout fabContainer;
    public static FloatingActionButton fabTop, fabRight, fabRevert, fabBottom, fabLeft;
    public static Slider xSlider, ySlider, angleSlider;
    public static LinearLayout dsbLayout, bgLayout;
    public static RelativeLayout bgImageLayout;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * This is the upper end of both position sliders. With offset = 1000, a slider range of
     * 0..2000 maps to stored values -1000..1000.
     */
    public static int maxValue = 2000;
    // Stored offsets are centred on the middle of the slider range.
    public static int offset = maxValue / 2;

    /**
     * The repeat timer uses these static entry points; each one only forwards to the given
     * activity.
     */
    static void refreshSliders(Activity_Jgzx_locset activity) {
        activity.loadSliderValues();
    }

    static void nudgeCrosshair(Activity_Jgzx_locset activity, int key) {
        activity.moveCrosshair(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107 must match the request code used when the image picker is launched below. resultCode
        // is not checked, and a result without data leaves the background unchanged.
        if (requestCode == 107 && data != null) {
            Bitmap bitmap = loadBitmap(data.getData());
            if (bitmap != null) {
                bgLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    /**
     * Returns null when opening or closing the stream throws IOException. BitmapFactory also
     * returns null for content it cannot decode, and the caller skips null.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. On API 28+ the cutout mode is
     * set first.
     */
    private void applyWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowCutoutUtil.setCutoutMode(lp, 1);
            getWindow().setAttributes(lp);
        }
        int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(visibility);

        // The call goes through reflection so that a missing addExtraFlags only logs instead of
        // crashing. It is limited to API 26 on devices that isMiuiDevice accepts.
        if (isMiuiDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                Method m = Window.class.getMethod("addExtraFlags", Integer.TYPE);
                m.invoke(getWindow(), 1280);
            } catch (Exception e) {
                Log.i("TAG", "addExtraFlags not found.");
            }
        }
    }

    private void bindListeners() {
        Activity_Jgzx_locset activity = this;

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.jg_zx_set_loc_setbg) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 107);
            } else if (menuItem.getItemId() == R.id.jg_zx_set_loc_gone) {
                if (dsbLayout.getVisibility() == View.GONE) {
                    DisplayUtils.fadeIn(dsbLayout);
                } else {
                    DisplayUtils.fadeOut(dsbLayout);
                }
            }
            // Runs after every menu item, whichever one was picked. Returning false leaves the
            // item unconsumed.
            activity.applyWindowFlags();
            return false;
        });

        fabRevert.setOnClickListener(v -> {
            // 444 is the reset key in moveCrosshair. The sliders are reloaded afterwards so they
            // show the centre again.
            activity.moveCrosshair(444);
            activity.loadSliderValues();
        });

        bindRepeatButton(fabBottom, 0);
        bindRepeatButton(fabTop, 1);
        bindRepeatButton(fabRight, 2);
        bindRepeatButton(fabLeft, 3);

        // The slider value minus offset is saved: 1500 saves 500, and 970 saves -30. The angle is
        // saved unshifted. These listeners ignore fromUser, so programmatic setValue calls also
        // save.
        xSlider.addOnChangeListener((slider, value, fromUser) -> View_Xfc_Crosshair.saveLaserX(getApplicationContext(), (int) (value - offset)));
        ySlider.addOnChangeListener((slider, value, fromUser) -> View_Xfc_Crosshair.saveLaserY(getApplicationContext(), (int) (value - offset)));
        angleSlider.addOnChangeListener((slider, value, fromUser) -> View_Xfc_Crosshair.saveLaserAngle(getApplicationContext(), (int) value));
    }

    /**
     * setValueTo runs first so that values up to 2000 fall inside the range. Stored values are
     * shifted by offset and clamped to 0..2000: stored -30 gives 970, and stored 1500 gives 2000.
     * Once the listeners are bound, the clamped value is saved back, so 1500 becomes 1000. A
     * missing angle defaults to 25.
     */
    private void loadSliderValues() {
        xSlider.setValueTo(maxValue);
        ySlider.setValueTo(maxValue);
        xSlider.setValue(Math.max(0, Math.min(2000, prefs.getInt("jgzx_x", 0) + offset)));
        ySlider.setValue(Math.max(0, Math.min(2000, prefs.getInt("jgzx_y", 0) + offset)));
        angleSlider.setValue(prefs.getInt("jgzx_angle", 25));
    }

    private void showIntroTip(View anchor) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false).enableIcon(false).setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM).setDelayMillis(100).enableFadeAnimation(true).performClick(true)
                .setInfoText("长按可快速调整\n提示：点击下面任意一个按键本提示即可消失")
                .setTarget(anchor).setUsageId("jgzxc").show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_jgzx_locset);
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // bindViews loads the sliders before bindListeners attaches the listeners, so this first
        // load saves nothing.
        bindViews();
        bindListeners();
        showIntroTip(fabContainer);
        applyWindowFlags();

        // When the overlay reports the crosshair as not visible, a non-cancelable dialog closes
        // this screen.
        if (!CrosshairOverlay.getInstance(this).isCrosshairVisible(3)) {
            showCalibrationDialog();
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.jgzx_locset_toolbar);
        bgImageLayout = findViewById(R.id.jgzx_locset_activity_bgimg);
        fabContainer = findViewById(R.id.jgzx_locset_fab_view);
        fabTop = findViewById(R.id.jgzx_locset_fab_top);
        fabRight = findViewById(R.id.jgzx_locset_fab_right);
        fabRevert = findViewById(R.id.jgzx_locset_fab_revert);
        fabBottom = findViewById(R.id.jgzx_locset_fab_bottom);
        fabLeft = findViewById(R.id.jgzx_locset_fab_left);
        dsbLayout = findViewById(R.id.jgzx_locset_dsb_layout);
        angleSlider = findViewById(R.id.jgzx_locset_size_angle_dsb);
        bgLayout = findViewById(R.id.jgzx_locset_activity_bg);
        xSlider = findViewById(R.id.jgzx_locset_x);
        ySlider = findViewById(R.id.jgzx_locset_y);

        Activity_Jgzx_locset activity = this;
        // Switches back to portrait before finishing, undoing the landscape lock set in onCreate.
        toolbar.setNavigationOnClickListener(v -> {
            ScreenHelper.getInstance().adaptWindow(activity.getWindow(), v.getContext());
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.finish();
        });

        ScreenHelper.getInstance().adaptWindow(getWindow(), this);
        // Positioning is done in landscape; the toolbar's navigation button switches back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowCutoutUtil.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }

        // Below API 28 the cutout mode is not available, so a reflective addExtraFlags call is
        // tried instead; a failure is only logged.
        if (sdkInt < Build.VERSION_CODES.P) {
            ScreenHelper.getInstance().adaptWindow(getWindow(), this);
            try {
                Method m = Window.class.getMethod("addExtraFlags", Integer.TYPE);
                m.invoke(getWindow(), 768);
            } catch (Exception e) {
                Log.i("TAG", "addExtraFlags not found.");
            }
        }

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.systemUiVisibility = 2050;
        win.setAttributes(winParams);

        loadSliderValues();
        // Both sizes come from DisplayUtils. If the "s" value is 1080, X is about 469.6 and the
        // width is 540 + 360 = 900, with the half and the third each rounded down separately.
        ySlider.setX(DisplayUtils.getScreenSize(getBaseContext(), "s") / 2.3f);
        ViewGroup.LayoutParams sliderParams = ySlider.getLayoutParams();
        sliderParams.width = (DisplayUtils.getSortedScreenSize(getBaseContext(), "s") / 2)
                + (DisplayUtils.getSortedScreenSize(getBaseContext(), "s") / 3);
        ySlider.setLayoutParams(sliderParams);

        // The width is half of the "h" size minus 80 px, so 2400 gives 1120.
        ViewGroup.LayoutParams hParams = xSlider.getLayoutParams();
        hParams.width = (DisplayUtils.getSortedScreenSize(getBaseContext(), "h") / 2) - 80;
        xSlider.setLayoutParams(hParams);
    }

    /**
     * A tap moves one step and reloads the sliders. The timer runs for at most 100 s (1000 ticks) and stops on ACTION_UP
     * or ACTION_CANCEL, or when the screen is destroyed.
     */
    private final List<CountDownTimer> repeatTimers = new ArrayList<>();

    private void bindRepeatButton(FloatingActionButton fab, int add) {
        // Repeats the nudge every 100 ms while the button is held after a long press.
        CountDownTimer timer = new CountDownTimer(100000L, 100L) {
            public void onTick(long millisUntilFinished) {
                nudgeCrosshair(Activity_Jgzx_locset.this, add);
                refreshSliders(Activity_Jgzx_locset.this);
            }

            public void onFinish() {
            }
        };

        repeatTimers.add(timer);
        // Returning false means that releasing after a long press still delivers a click, which
        // adds one more step.
        fab.setOnLongClickListener(v -> {
            timer.start();
            return false;
        });

        // This only cancels the timer; returning false keeps the button's normal click and
        // long-press handling.
        fab.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                timer.cancel();
            }
            return false;
        });

        fab.setOnClickListener(v -> { moveCrosshair(add); loadSliderValues(); });
    }

    /**
     * Key 0 is y+1, 1 is y-1, 2 is x+1, 3 is x-1, and 444 resets both to 0; any other key does
     * nothing. Each step reads the same preference keys that loadSliderValues reads.
     */
    private void moveCrosshair(int key) {
        if (key == 0) {
            int y = prefs.getInt("jgzx_y", 0) + 1;
            View_Xfc_Crosshair.saveLaserY(getApplicationContext(), y);
        }
        if (key == 1) {
            int y = prefs.getInt("jgzx_y", 0) - 1;
            View_Xfc_Crosshair.saveLaserY(getApplicationContext(), y);
        }
        if (key == 2) {
            int x = prefs.getInt("jgzx_x", 0) + 1;
            View_Xfc_Crosshair.saveLaserX(getApplicationContext(), x);
        }
        if (key == 3) {
            int x = prefs.getInt("jgzx_x", 0) - 1;
            View_Xfc_Crosshair.saveLaserX(getApplicationContext(), x);
        }
        if (key == 444) {
            View_Xfc_Crosshair.saveLaserX(getApplicationContext(), 0);
            View_Xfc_Crosshair.saveLaserY(getApplicationContext(), 0);
        }
    }

    /**
     * True only when the property exists and is non-empty; any exception counts as false.
     */
    public boolean isMiuiDevice() {
        return RomUtils.isRom("MIUI");
    }

    /**
     * The dialog cannot be cancelled. Either its button or a 10 s timer finishes the activity, and
     * the timer skips finish if the activity is already finishing or destroyed.
     */
    public void showCalibrationDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("警告");
        builder.setMessage("激光准星未开启，无法调整位置，请开启后重试。");
        Activity_Jgzx_locset activity = this;
        builder.setPositiveButton("关闭", (dialog, which) -> activity.finish());
        Dialog dialog = builder.create();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();
            new Handler().postDelayed(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }, 10000);
        }
    }


    @Override
    protected void onDestroy() {
        for (CountDownTimer timer : repeatTimers) {
            timer.cancel();
        }
        if (toolbar == findViewById(R.id.jgzx_locset_toolbar)) {
            toolbar = null;
            fabContainer = null;
            fabTop = fabRight = fabRevert = fabBottom = fabLeft = null;
            xSlider = ySlider = angleSlider = null;
            dsbLayout = bgLayout = null;
            bgImageLayout = null;
        }
        super.onDestroy();
    }
}
