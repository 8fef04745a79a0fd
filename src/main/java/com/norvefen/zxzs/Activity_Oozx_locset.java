/*
 * Lets the user position and size a circle crosshair overlay. Sliders and four arrow buttons write
 * signed offsets into the "preferences_index" store and pass the same values to
 * View_Xfc_Crosshair's save methods. onCreate opens the preferences before bindViews, because
 * bindViews calls loadSliderValues, which reads them; bindListeners then wires the sliders,
 * buttons and toolbar menu. Stored x/y offsets are signed while the sliders run 0..2000, so values
 * are shifted by centerOffset in each direction. Views live in public static fields that onDestroy
 * clears only while they still belong to this instance.
 */
package com.norvefen.zxzs;

import android.app.Dialog;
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lzy.okgo.OkGo;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.Focus;
import app.util.DisplayUtils;
import app.util.NetworkUtils;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import rom.RomUtils;

public class Activity_Oozx_locset extends AppCompatActivity {
    /**
     * Opens the content URI and decodes it in one pass; any IOException, including a URI that
     * cannot be opened, is printed and yields null, which onActivityResult treats as "keep the
     * current background".
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One preferences object and one editor, reused by every write in this class; assigned in
     * onCreate before any view code runs.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_ooozx_locset);
        // Must come before bindViews, whose loadSliderValues reads prefs; in the other order prefs
        // would be null on first launch.
        prefs = getSharedPreferences("preferences_index", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bindViews();
        bindListeners();
        // The tip is anchored on fabView, so it can only be shown after bindViews has assigned
        // that field.
        showIntroTip(fabView);
        applyWindowFlags();

        // Landscape is requested before the guard dialog is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // When the overlay reports the crosshair as not visible, positioning is pointless, and the
        // warning dialog closes the activity through its button or after ten seconds.
        if (!CrosshairOverlay.getInstance(this).isCrosshairVisible(2)) {
            showWarningDialog();
        }

    }

    /**
     * Sets the cutout mode on P and later and hides the status and navigation bars with sticky
     * immersive flags; it runs at startup and again after every toolbar menu click.
     */
    private void applyWindowFlags() {
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            WindowCutoutUtil.setCutoutMode(layoutParams, 1);
            getWindow().setAttributes(layoutParams);
        }

        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // Only on MIUI with Android O, Window.addExtraFlags is called by reflection; if the method
        // is absent, the exception is logged and the flags set above stay as they are.
        if (isMiui() && sdkVersion == Build.VERSION_CODES.O) {
            try {
                Class[] paramTypes = new Class[]{int.class};
                Window.class.getMethod("addExtraFlags", paramTypes)
                        .invoke(getWindow(), 1280);
            } catch (Exception e) {
                Log.i("TAG", "addExtraFlags not found.");
            }
        }
    }

    public static MaterialToolbar toolbar;
    public static RelativeLayout activityBgImg;
    public static ConstraintLayout fabView;
    public static FloatingActionButton fabTop;
    public static FloatingActionButton fabRight;
    public static FloatingActionButton fabRevert;
    public static FloatingActionButton fabBottom;
    public static FloatingActionButton fabLeft;
    public static LinearLayout dsbLayout;
    public static Slider sizeShuSlider;
    public static Slider sizeHenSlider;
    public static Slider sizeStrokeSlider;
    public static LinearLayout bgLayout;
    public static Slider xSlider;
    public static Slider ySlider;

    /**
     * Upper end of both position sliders; loadSliderValues clamps to the literal 2000, so the two
     * must change together.
     */
    public static int maxValue = 2000;

    private void bindViews() {
        toolbar = findViewById(R.id.ooozx_locset_toolbar);
        activityBgImg = findViewById(R.id.ooozx_locset_activity_bgimg);
        fabView = findViewById(R.id.ooozx_locset_fab_view);
        fabTop = findViewById(R.id.ooozx_locset_fab_top);
        fabRight = findViewById(R.id.ooozx_locset_fab_right);
        fabRevert = findViewById(R.id.ooozx_locset_fab_revert);
        fabBottom = findViewById(R.id.ooozx_locset_fab_bottom);
        fabLeft = findViewById(R.id.ooozx_locset_fab_left);
        bgLayout = findViewById(R.id.ooozx_locset_activity_bg);
        dsbLayout = findViewById(R.id.ooozx_locset_dsb_layout);
        sizeShuSlider = findViewById(R.id.ooozx_locset_size_shu_dsb);
        sizeHenSlider = findViewById(R.id.ooozx_locset_size_hen_dsb);
        sizeStrokeSlider = findViewById(R.id.ooozx_locset_size_stroke_dsb);
        xSlider = findViewById(R.id.ooozx_locset_x);
        ySlider = findViewById(R.id.ooozx_locset_y);

        toolbar.setNavigationOnClickListener(view -> finish());
        loadSliderValues();

        // Places the vertical slider at screen size "s" divided by 2.3 and makes it half plus a
        // third of sorted size "s" wide, using integer division: for 1080 that is 540 + 360 = 900.
        ySlider.setX(DisplayUtils.getScreenSize(getBaseContext(), "s") / 2.3f);
        ViewGroup.LayoutParams ySliderLayoutParams = ySlider.getLayoutParams();
        ySliderLayoutParams.width = DisplayUtils.getSortedScreenSize(getBaseContext(), "s") / 2
                + DisplayUtils.getSortedScreenSize(getBaseContext(), "s") / 3;
        ySlider.setLayoutParams(ySliderLayoutParams);

        ViewGroup.LayoutParams xSliderLayoutParams = xSlider.getLayoutParams();
        // Half of sorted size "h" minus 80; for 2400 this gives 1200 - 80 = 1120.
        xSliderLayoutParams.width = DisplayUtils.getSortedScreenSize(getBaseContext(), "h") / 2 - 80;
        xSlider.setLayoutParams(xSliderLayoutParams);
    }

    /**
     * Converts stored signed offsets to slider positions: add centerOffset, then clamp to 0..2000,
     * the range set just above. A stored x of -150 gives 850; a stored 1500 gives 2500, clamped to
     * 2000. Once bindListeners has run, these setValue calls also fire the change listeners, so a
     * clamped position is written back: 2000 - 1000 = 1000 replaces the stored 1500.
     */
    private void loadSliderValues() {
        xSlider.setValueTo(maxValue);
        ySlider.setValueTo(maxValue);

        int xValue = Math.max(0, Math.min(2000, prefs.getInt("ooozx_x", 0) + centerOffset));
        xSlider.setValue(xValue);

        int yValue = Math.max(0, Math.min(2000, prefs.getInt("ooozx_y", 0) + centerOffset));
        ySlider.setValue(yValue);

        sizeStrokeSlider.setValue(prefs.getInt("ooozx_size_stroke", 4));
        sizeHenSlider.setValue(prefs.getInt("ooozx_size_hen", 1000));
        // The height slider shows the small-circle height (default 650) when ooozx_or_minor is 1,
        // otherwise the main height (default 1000).
        sizeShuSlider.setValue(prefs.getInt("ooozx_or_minor", 0) == 1 ? prefs.getInt("ooozx_minor_size_shu", 650) : prefs.getInt("ooozx_size_shu", 1000));
    }

    /**
     * Half the slider range, 1000, so a stored offset of 0 sits at the slider's middle; as a
     * static initializer it is set at class load, before any instance code reads it.
     */
    public static int centerOffset = 2000 / 2;

    private void bindListeners() {
        toolbar.setOnMenuItemClickListener(item -> {
            // The request is sent only with internet access and no VPN; otherwise the click does
            // nothing. The result is handled by ShowDialogCallback.
            if (item.getItemId() == R.id.ooo_zx_set_loc_cut) {
                boolean isNetConnected = NetworkUtils.isInternetAvailable(this);
                boolean isVpnConnected = NetworkUtils.isVpnConnected(this);

                if (isNetConnected && !isVpnConnected) {
                    OkGo.get("https://service.example/iso/zxzs/new/main.php?tion=ooo_zx")
                            .tag(this)
                            .cacheTime(200L)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest")
                            .execute(new ShowDialogCallback(this));
                }
            } else if (item.getItemId() == R.id.ooo_zx_set_loc_setbg) {
                // Request code 19 is the one onActivityResult checks before it uses the picked
                // image.
                Intent selectIntent = new Intent(Intent.ACTION_PICK, (Uri) null);
                selectIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(selectIntent, 19);
            } else if (item.getItemId() == R.id.ooo_zx_set_loc_gone) {
                // Toggles the slider panel: it fades in when GONE and fades out in every other
                // state.
                if (dsbLayout.getVisibility() == View.GONE) {
                    DisplayUtils.fadeIn(dsbLayout);
                } else {
                    DisplayUtils.fadeOut(dsbLayout);
                }
            }

            applyWindowFlags();
            return false;
        });

        // Code 444 zeroes both offsets; reloading then moves both position sliders back to 1000.
        fabRevert.setOnClickListener(view -> {
            adjustPosition(444);
            loadSliderValues();
        });

        // Action codes as adjustPosition reads them: bottom adds 1 to y, top subtracts 1 from y,
        // right adds 1 to x, left subtracts 1 from x.
        setupRepeatButton(fabBottom, 0);
        setupRepeatButton(fabTop, 1);
        setupRepeatButton(fabRight, 2);
        setupRepeatButton(fabLeft, 3);

        // Slider position minus centerOffset gives the signed offset: 1240 becomes 240. That value
        // is sent to the overlay and stored under ooozx_x, so loadSliderValues later restores the
        // same position.
        xSlider.addOnChangeListener((slider, value, fromUser) -> {
            View_Xfc_Crosshair.saveCircleX(slider.getContext(), (int) (value - centerOffset));
            prefsEditor.putInt("ooozx_x", (int) (value - centerOffset));
            prefsEditor.apply();
            prefsEditor.commit();
        });

        ySlider.addOnChangeListener((slider, value, fromUser) -> {
            View_Xfc_Crosshair.saveCircleY(slider.getContext(), (int) (value - centerOffset));
            prefsEditor.putInt("ooozx_y", (int) (value - centerOffset));
            prefsEditor.apply();
            prefsEditor.commit();
        });

        // Stroke, width and height sliders pass their raw value with no offset and write nothing
        // to prefs in this class.
        sizeStrokeSlider.addOnChangeListener((slider, value, fromUser) -> {
            Slider sliderView = slider;
            View_Xfc_Crosshair.saveCircleThickness(sliderView.getContext(), (int) value);
        });

        sizeHenSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                View_Xfc_Crosshair.saveCircleWidth(slider.getContext(), (int) value);
            }
        });

        sizeShuSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // ooozx_or_minor is read again on every change, so the slider follows a switch
                // between main and small circle; values other than 0 or 1 send nothing.
                if (prefs.getInt("ooozx_or_minor", 0) == 0) {
                    View_Xfc_Crosshair.saveCircleHeight(slider.getContext(), (int) value);
                }
                if (prefs.getInt("ooozx_or_minor", 0) == 1) {
                    View_Xfc_Crosshair.saveSmallCircleHeight(slider.getContext(), (int) value);
                }
            }
        });
    }

    /**
     * Holds every repeat timer so onDestroy can cancel any that are still ticking.
     */
    private final List<CountDownTimer> repeatTimers = new ArrayList<>();

    /**
     * A click moves one step. A long press starts a timer that ticks every 100 ms for up to 100 s,
     * stepping once and reloading the sliders on each tick, so a 2 s hold moves about 20 units. UP
     * or CANCEL stops it. Both the touch and long-click listeners return false, so the normal
     * click still fires on release and adds one more step after a hold.
     */
    private void setupRepeatButton(FloatingActionButton button, int action) {
        CountDownTimer repeatTimer = new CountDownTimer(100000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                adjustPosition(action);
                loadSliderValues();
            }

            @Override
            public void onFinish() {
            }
        };

        repeatTimers.add(repeatTimer);
        button.setOnLongClickListener(view -> {
            repeatTimer.start();
            return false;
        });

        button.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                repeatTimer.cancel();
            }
            return false;
        });

        button.setOnClickListener(view -> {
            adjustPosition(action);
            loadSliderValues();
        });
    }

    /**
     * Shows a one-time hint on the button group; performClick lets a tap on the target both
     * dismiss the hint and act on the button.
     */
    private void showIntroTip(View fabView) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(100)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText("长按可快速调整\n提示：点击下面任意一个按键本提示即可消失")
                .setTarget(fabView)
                .setUsageId("ooozxc")
                .show();
    }

    public boolean isMiui() {
        return RomUtils.isRom("MIUI");
    }

    // 0/1 move along y, 2/3 along x, 444 resets both offsets
    private void adjustPosition(int action) {
        if (action == 0) {
            int newY = prefs.getInt("ooozx_y", 0) + 1;
            View_Xfc_Crosshair.saveCircleY(getBaseContext(), newY);
            prefsEditor.putInt("ooozx_y", newY);
            prefsEditor.apply();
            prefsEditor.commit();
        }

        if (action == 1) {
            int newY = prefs.getInt("ooozx_y", 0) - 1;
            View_Xfc_Crosshair.saveCircleY(getBaseContext(), newY);
            prefsEditor.putInt("ooozx_y", newY);
            prefsEditor.apply();
            prefsEditor.commit();
        }

        if (action == 2) {
            int newX = prefs.getInt("ooozx_x", 0) + 1;
            View_Xfc_Crosshair.saveCircleX(getBaseContext(), newX);
            prefsEditor.putInt("ooozx_x", newX);
            prefsEditor.apply();
            prefsEditor.commit();
        }

        if (action == 3) {
            int newX = prefs.getInt("ooozx_x", 0) - 1;
            View_Xfc_Crosshair.saveCircleX(getBaseContext(), newX);
            prefsEditor.putInt("ooozx_x", newX);
            prefsEditor.apply();
            prefsEditor.commit();
        }

        if (action == 444) {
            View_Xfc_Crosshair.saveCircleX(getBaseContext(), 0);
            View_Xfc_Crosshair.saveCircleY(getBaseContext(), 0);
            prefsEditor.putInt("ooozx_x", 0);
            prefsEditor.putInt("ooozx_y", 0);
            prefsEditor.apply();
            prefsEditor.commit();
        }
    }

    /**
     * The dialog cannot be cancelled, so only its button or the 10-second timer closes the
     * activity. The timer checks isFinishing and isDestroyed so it does not finish an activity
     * that is already gone.
     */
    public void showWarningDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("警告");
        builder.setMessage("圆圈准星未开启，无法调整位置，请开启后重试。");
        builder.setPositiveButton("关闭", (dialog, which) -> finish());

        Dialog dialog = builder.create();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();

            // The Handler is bound to the calling thread's looper, which here is the main thread,
            // because the call comes from onCreate.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (!this.isFinishing() && !this.isDestroyed()) {
                    this.finish();
                }
            }, 10000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19 && data != null) {
            Uri selectedImageUri = data.getData();
            Bitmap bitmap = loadBitmap(selectedImageUri);
            if (bitmap != null) {
                bgLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (CountDownTimer timer : repeatTimers) {
            timer.cancel();
        }
        if (toolbar == findViewById(R.id.ooozx_locset_toolbar)) {
            toolbar = null;
            activityBgImg = null;
            fabView = null;
            fabTop = fabRight = fabRevert = fabBottom = fabLeft = null;
            dsbLayout = bgLayout = null;
            sizeShuSlider = sizeHenSlider = sizeStrokeSlider = xSlider = ySlider = null;
        }
        super.onDestroy();
    }
}
