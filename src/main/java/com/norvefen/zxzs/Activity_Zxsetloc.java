package com.norvefen.zxzs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.crosshair.WindowCutoutUtil;
import app.util.DisplayUtils;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import ui.StatusBarHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import rom.RomUtils;

/**
 * Screen for positioning the crosshair overlay. Offsets are kept in preferences_index under
 * separate keys for text ("txt") and image mode, and for the main crosshair (index 0) versus
 * sub-crosshairs (index 1 and up). The preview lines are drawn relative to the centre of bgLayout.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class Activity_Zxsetloc extends AppCompatActivity {
    /**
     * These views are static, so each new instance of this activity reassigns them in bindViews.
     */
    public static RelativeLayout bgLayout;
    public static FloatingActionButton bottomButton;
    public static ConstraintLayout butLayout;
    public static LinearLayout henIndicator;
    public static LinearLayout henLayout;
    public static Slider henSlider;
    public static FloatingActionButton leftButton;
    public static FloatingActionButton revertButton;
    public static FloatingActionButton rightButton;
    public static LinearLayout shuIndicator;
    public static LinearLayout shuLayout;
    public static Slider shuSlider;
    public static MaterialToolbar toolbar;
    public static FloatingActionButton topButton;
    public Slider sizeSlider;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    public AutoCompleteTextView crosshairSelector;
    public List crosshairItems;
    public ArrayAdapter crosshairAdapter;
    /**
     * Matched in onActivityResult for the background image pick.
     */
    public int imageRequestCode = 2;
    /**
     * 0 is the main crosshair; n >= 1 is sub-crosshair n, which is also its position in the
     * selector list.
     */
    private int crosshairIndex = 0;
    private final List<CountDownTimer> nudgeTimers = new ArrayList<>();

    /**
     * Returns null if the stream cannot be opened or read. BitmapFactory also yields null for data
     * it cannot decode.
     */
    private Bitmap loadBitmap(Uri imageUri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return selectedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Main crosshair keys default to 0. Sub-crosshair n reads "<prefix>_x_<n>" and falls back to
     * its table offset. For example, index 2 in image mode reads "zx_img_multi_x_2" with default
     * 100.
     */
    private int getCurrentX() {
        if (crosshairIndex == 0) {
            if (prefs.getString("zx_mod","txt").equals("txt")) {
                return prefs.getInt("zx_txt_x", 0);
            } else {
                return prefs.getInt("zx_img_x", 0);
            }
        } else {
            String prefix = prefs.getString("zx_mod","txt").equals("txt") ? "zx_txt_multi" : "zx_img_multi";
            int defaultX = defaultXOffset(crosshairIndex);
            return prefs.getInt(prefix + "_x_" + crosshairIndex, defaultX);
        }
    }

    /**
     * Same key scheme as getCurrentX, for the vertical offset; positive y is downward.
     */
    private int getCurrentY() {
        if (crosshairIndex == 0) {
            if (prefs.getString("zx_mod","txt") .equals("txt")) {
                return prefs.getInt("zx_txt_y", 0);
            } else {
                return prefs.getInt("zx_img_y", 0);
            }
        } else {
            String prefix = prefs.getString("zx_mod","txt") .equals("txt") ? "zx_txt_multi" : "zx_img_multi";
            int defaultY = defaultYOffset(crosshairIndex);
            return prefs.getInt(prefix + "_y_" + crosshairIndex, defaultY);
        }
    }

    /**
     * Default spread for sub-crosshairs 1-9 in steps of 50: down-right for 1-3, down-left for 4-6,
     * up-left for 7-9. Any other index gets 0.
     */
    private int defaultXOffset(int index) {
        switch (index) {
            case 1: return 50;
            case 2: return 100;
            case 3: return 150;
            case 4: return -50;
            case 5: return -100;
            case 6: return -150;
            case 7: return -50;
            case 8: return -100;
            case 9: return -150;
            default: return 0;
        }
    }

    /**
     * Must stay paired with defaultXOffset, because reset (444) uses both to put a sub-crosshair
     * back.
     */
    private int defaultYOffset(int index) {
        switch (index) {
            case 1: return 50;
            case 2: return 100;
            case 3: return 150;
            case 4: return 50;
            case 5: return 100;
            case 6: return 150;
            case 7: return -50;
            case 8: return -100;
            case 9: return -150;
            default: return 0;
        }
    }

    private void applyFullscreenFlags() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Display cutout modes exist from API 28, so older versions skip this step.
        if (sdkVersion >= 28) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowCutoutUtil.setCutoutMode(lp, 1);
            getWindow().setAttributes(lp);
        }
        getWindow().getDecorView().setSystemUiVisibility(5638);
        // The reflective call only runs on MIUI with API 26. A missing method is logged and
        // ignored.
        if (isMiui() && sdkVersion == 26) {
            try {
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(getWindow(), 1280);
            } catch (Exception e) {
                Log.i("TAG", "addExtraFlags not found.");
            }
        }
    }

    /**
     * Entry 0 is the main crosshair, followed by one entry per sub-crosshair. If multi-crosshair
     * is disabled for the current mode, the list holds only entry 0. The count is clamped to 1..9
     * with default 1, as View_Xfc_Index builds the copies.
     */
    private void setupCrosshairSelector() {
        crosshairItems = new ArrayList<>();
        crosshairItems.add("\u4e3b\u51c6\u661f");
        int count = 0;
        if (prefs.getString("zx_mod","txt") .equals("txt")) {
            if (prefs.getBoolean("txt_multi_crosshair_enabled", false)) {
                count = Math.max(1, Math.min(9, prefs.getInt("txt_multi_crosshair_count", 1)));
            }
        } else {
            if (prefs.getBoolean("img_multi_crosshair_enabled", false)) {
                count = Math.max(1, Math.min(9, prefs.getInt("img_multi_crosshair_count", 1)));
            }
        }
        for (int idx = 1; idx <= count; ++idx) {
            crosshairItems.add("\u526f\u51c6\u661f " + idx);
        }
        crosshairAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, crosshairItems);
        crosshairSelector.setAdapter(crosshairAdapter);
        // crosshairIndex is still 0 on the first call. Passing false skips filtering, so the
        // dropdown keeps listing every entry.
        crosshairSelector.setText((CharSequence) crosshairItems.get(crosshairIndex), false);
        // The clicked position is used directly as crosshairIndex, which holds because list order
        // matches index order.
        crosshairSelector.setOnItemClickListener((parent, view, position, id) -> {
            crosshairIndex = position;
            refreshSliders();
        });
    }

    private void setupButtons() {
        setupNudgeButton(bottomButton, 0);
        setupNudgeButton(topButton, 1);
        setupNudgeButton(rightButton, 2);
        setupNudgeButton(leftButton, 3);
        revertButton.setOnClickListener(v -> {
            // 444 is the reset code handled in moveCrosshair.
            moveCrosshair(444);
        });
        toolbar.setOnMenuItemClickListener(item -> {
            String currentMode;
            if (item.getItemId() == R.id.zx_set_loc_setbg) {
                Intent dataIntent = new Intent("android.intent.action.PICK", (Uri) null);
                dataIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(dataIntent, imageRequestCode);
            } else if (item.getItemId() == R.id.zx_set_loc_cut) {
                // Cycles h → r → s → h. Each letter maps to the orientation that bindViews applies
                // on start: h is landscape (0), r is reverse landscape (8), s is portrait (1).
                currentMode = prefs.getString("zx_set_loc", "h");
                switch (currentMode) {
                    case "h":
                        setRequestedOrientation(8);
                        prefsEditor.putString("zx_set_loc", "r");
                        break;
                    case "r":
                        setRequestedOrientation(1);
                        prefsEditor.putString("zx_set_loc", "s");
                        break;
                    case "s":
                        setRequestedOrientation(0);
                        prefsEditor.putString("zx_set_loc", "h");
                        break;
                }
                prefsEditor.apply();
                applyFullscreenFlags();
            } else if (item.getItemId() == R.id.zx_set_loc_gone) {
                // View.INVISIBLE keeps the layout space. Only henLayout's state is checked;
                // shuLayout follows it.
                if (henLayout.getVisibility() == View.VISIBLE) {
                    shuLayout.setVisibility(View.INVISIBLE);
                    henLayout.setVisibility(View.INVISIBLE);
                } else {
                    shuLayout.setVisibility(View.VISIBLE);
                    henLayout.setVisibility(View.VISIBLE);
                }
            }
            applyFullscreenFlags();
            return false;
        });
        // Slider values are the offsets shifted by 1000
        henSlider.addOnChangeListener((slider, value, fromUser) -> {
            // For example, slider value 950 gives offset -50.
            int position = (int)(value - 1000.0f);
            if (crosshairIndex == 0) {
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_x", position);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_x", position);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                // The floating view is updated only when FloatWindowService.indexShown is 1. Otherwise the
                // offset is only saved.
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.x = position;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                }
            } else {
                // Sub-crosshairs are zero-based here, so selector entry 1 is index 0. The other
                // axis is read back from preferences.
                View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, position, this.getCurrentY());
            }
            updateCrosshairLines(position, getCurrentY());
        });
        shuSlider.addOnChangeListener((slider, value, fromUser) -> {
            int position = (int)(value - 1000.0f);
            if (crosshairIndex == 0) {
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_y", position);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_y", position);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.y = position;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                }
            } else {
                View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, getCurrentX(), position);
            }
            updateCrosshairLines(getCurrentX(), position);
        });
        // The raw slider value is passed as the size. Its upper bound (200 for text, 2000 for
        // image) is set in bindViews.
        sizeSlider.addOnChangeListener((slider, value, fromUser) -> {
            View_Xfc_Index.setSize(this.getApplicationContext(), (int) value);
        });
    }

    private void showIntro() {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.RIGHT)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(100)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText("\u957f\u6309\u53ef\u5feb\u901f\u8c03\n\u63d0\u793a\uff1a\u70b9\u51fb\u4e0b\u9762\u4efb\u610f\u4e00\u4e2a\u6309\u952e\u672c\u63d0\u793a\u5373\u53ef\u6d88\u5931")
                .setTarget(butLayout)
                .setUsageId("zx_loc")
                .show();
    }

    /**
     * Must run after prefs is assigned and before setupButtons. refreshSliders and the size
     * slider's setValue run here before any change listener is attached, so loading stored values
     * writes nothing back.
     */
    private void bindViews() {
        bgLayout = findViewById(R.id.zx_loc_bgLayout);
        butLayout = findViewById(R.id.zx_loc_butlay);
        henSlider = findViewById(R.id.zx_loc_hen);
        henLayout = findViewById(R.id.zx_loc_hen_layout);
        shuLayout = findViewById(R.id.zx_loc_shu_layout);
        shuIndicator = findViewById(R.id.zx_loc_shu_indicator);
        henIndicator = findViewById(R.id.zx_loc_hen_indicator);
        // 1 is View.LAYER_TYPE_SOFTWARE.
        shuIndicator.setLayerType(1, null);
        henIndicator.setLayerType(1, null);
        shuSlider = findViewById(R.id.zx_loc_shu);
        leftButton = findViewById(R.id.zx_loc_left);
        topButton = findViewById(R.id.zx_loc_top);
        rightButton = findViewById(R.id.zx_loc_right);
        bottomButton = findViewById(R.id.zx_loc_bottom);
        sizeSlider = findViewById(R.id.zx_loc_zx_size_seekbar);
        crosshairSelector = findViewById(R.id.zx_loc_current_crosshair);
        revertButton = findViewById(R.id.zx_loc_revert);
        toolbar = findViewById(R.id.zx_loc_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        StatusBarHelper.getInstance().apply(getWindow(), this);
        // Same letter-to-orientation mapping as the toolbar cycle. An unknown value leaves the
        // orientation unchanged.
        String cfgLoc = prefs.getString("zx_set_loc",  "h");
        switch (cfgLoc) {
            case "h":
                setRequestedOrientation(0);
                break;
            case "r":
                setRequestedOrientation(8);
                break;
            case "s":
                setRequestedOrientation(1);
                break;
        }
        refreshSliders();
        setupCrosshairSelector();
        shuSlider.setX(DisplayUtils.getScreenSize(getBaseContext(),"s") / 2.3F);
        ViewGroup.LayoutParams shuParams = shuSlider.getLayoutParams();
        // Each term uses integer division. For a size of 1080, this gives 540 + 216 = 756; the
        // horizontal slider below uses a third, giving 540 + 360 = 900.
        shuParams.width = (DisplayUtils.getSortedScreenSize(getBaseContext(),"s") / 2) + (DisplayUtils.getSortedScreenSize(getBaseContext(),"s") / 5);
        shuSlider.setLayoutParams(shuParams);
        ViewGroup.LayoutParams henParams = henSlider.getLayoutParams();
        henParams.width = (DisplayUtils.getSortedScreenSize(getBaseContext(),"s") / 2) + (DisplayUtils.getSortedScreenSize(getBaseContext(),"s") / 3);
        henSlider.setLayoutParams(henParams);
        if(prefs.getString("zx_mod","txt") .equals("txt")){
            int textSize = prefs.getInt("zx_txt_size", 15);
            // valueTo is set before the value so the stored size is measured against this mode's
            // range: up to 200 for text (default 15), up to 2000 for image (default 100).
            sizeSlider.setValueTo(200.0f);
            sizeSlider.setValue((float) textSize);
        }else{
            int imgSize = prefs.getInt("zx_img_size", 100);
            sizeSlider.setValueTo(2000.0f);
            sizeSlider.setValue((float) imgSize);
        }
    }

    private void setupNudgeButton(FloatingActionButton button, final int direction) {
        // Repeats the nudge every 100 ms while the button is held after a long click
        final CountDownTimer timer = new CountDownTimer(100000L, 100L) {
            @Override // android.os.CountDownTimer
            public void onTick(long millisUntilFinished) {
                Activity_Zxsetloc.this.moveCrosshair(direction);
            }

            @Override // android.os.CountDownTimer
            public void onFinish() {
            }
        };
        nudgeTimers.add(timer);
        // Returning true consumes the long click, so the release does not also fire the
        // single-step click. 100000 ms at 100 ms per tick caps one hold at about 1000 steps.
        button.setOnLongClickListener(v -> {
            timer.start();
            return true;
        });
        button.setOnTouchListener((v, event) -> {
            // Returning false in every case lets the click and long-click listeners still receive
            // the touch.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                timer.cancel();
                return false;
            }
            return false;
        });
        button.setOnClickListener(v -> {
            moveCrosshair(direction);
        });
    }

    /**
     * Offsets are added to half of bgLayout's size. For example, width 1080 with x = -50 puts the
     * vertical line's left margin at 490.
     */
    private void updateCrosshairLines(int crosshairX, int crosshairY) {
        int screenWidth = bgLayout.getWidth();
        int screenHeight = bgLayout.getHeight();
        // Sub-crosshair offsets are relative to the main crosshair, so its lines add the main position.
        boolean txtMode = prefs.getString("zx_mod", "txt").equals("txt");
        int lineX = crosshairX + (crosshairIndex == 0 ? 0 : prefs.getInt(txtMode ? "zx_txt_x" : "zx_img_x", 0));
        int lineY = crosshairY + (crosshairIndex == 0 ? 0 : prefs.getInt(txtMode ? "zx_txt_y" : "zx_img_y", 0));
        // Before bgLayout's first layout pass its size is 0, so the call is retried from the
        // view's message queue.
        if (screenWidth != 0 && screenHeight != 0) {
            int halfWidth = screenWidth / 2;
            int halfHeight = screenHeight / 2;
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) shuIndicator.getLayoutParams();
            // 14 is CENTER_HORIZONTAL and 10 is ALIGN_PARENT_TOP. The centring rule is removed so
            // that leftMargin takes effect.
            lineParams.removeRule(14);
            lineParams.leftMargin = halfWidth + lineX;
            lineParams.addRule(10);
            shuIndicator.setLayoutParams(lineParams);
            RelativeLayout.LayoutParams hLineParams = (RelativeLayout.LayoutParams) henIndicator.getLayoutParams();
            // 13 is CENTER_IN_PARENT and 9 is ALIGN_PARENT_LEFT, swapped for the same reason on
            // the other axis.
            hLineParams.removeRule(13);
            hLineParams.topMargin = halfHeight + lineY;
            hLineParams.addRule(9);
            henIndicator.setLayoutParams(hLineParams);
            shuIndicator.requestLayout();
            henIndicator.requestLayout();
        } else {
            bgLayout.post(() -> updateCrosshairLines(crosshairX, crosshairY));
        }
    }

    /**
     * Offsets map to slider values by adding 1000, clamped to 0..2000: -50 becomes 950, 1200
     * becomes 2000. Once listeners are attached, setValue fires them, so they pass on the offset
     * derived from the clamped value.
     */
    private void refreshSliders() {
        int x = getCurrentX();
        int y = getCurrentY();
        henSlider.setValue(Math.max(0, Math.min(2000, x + 1000)));
        shuSlider.setValue(Math.max(0, Math.min(2000, y + 1000)));
        updateCrosshairLines(x, y);
    }

    // direction: 0 = down, 1 = up, 2 = right, 3 = left, 444 = reset to the default position
    private void moveCrosshair(int direction) {
        // Main crosshair nudging (index 0)
        if (crosshairIndex == 0) {
            if (direction == 0) {
                int currentOffsetY = prefs.getString("zx_mod","txt")  .equals("txt")
                        ? prefs.getInt("zx_txt_y", 0)
                        : prefs.getInt("zx_img_y", 0);
                currentOffsetY += 1;
                // In all four directions, the slider only follows while the offset stays within
                // ±1000; the stored offset and the overlay keep moving past that. Setting the
                // slider fires its listener, which saves the same offset, so the explicit write
                // below is what covers steps outside that range.
                if (currentOffsetY <= 1000) {
                    shuSlider.setValue(Math.min(2000, Math.max(0, 1000 + currentOffsetY)));
                }
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_y", currentOffsetY);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_y", currentOffsetY);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.y = currentOffsetY;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                }
                updateCrosshairLines(getCurrentX(), currentOffsetY);
            }
            if (direction == 1) {
                int currentOffsetY = prefs.getString("zx_mod","txt") .equals("txt")
                        ? prefs.getInt("zx_txt_y", 0)
                        : prefs.getInt("zx_img_y", 0);
                currentOffsetY -= 1;
                if (currentOffsetY >= -1000) {
                    shuSlider.setValue(Math.min(2000, Math.max(0, 1000 + currentOffsetY)));
                }
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_y", currentOffsetY);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_y", currentOffsetY);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.y = currentOffsetY;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                }
                updateCrosshairLines(getCurrentX(), currentOffsetY);
            }
            if (direction == 2) {
                int currentOffsetX = prefs.getString("zx_mod","txt") .equals("txt")
                        ? prefs.getInt("zx_txt_x", 0)
                        : prefs.getInt("zx_img_x", 0);
                currentOffsetX += 1;
                if (currentOffsetX <= 1000) {
                    henSlider.setValue(Math.min(2000, Math.max(0, 1000 + currentOffsetX)));
                }
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_x", currentOffsetX);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_x", currentOffsetX);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.x = currentOffsetX;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                }
                updateCrosshairLines(currentOffsetX, getCurrentY());
            }
            if (direction == 3) {
                int currentOffsetX = prefs.getString("zx_mod","txt") .equals("txt")
                        ? prefs.getInt("zx_txt_x", 0)
                        : prefs.getInt("zx_img_x", 0);
                currentOffsetX -= 1;
                if (currentOffsetX >= -1000) {
                    henSlider.setValue(Math.min(2000, Math.max(0, 1000 + currentOffsetX)));
                }
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_x", currentOffsetX);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_x", currentOffsetX);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.x = currentOffsetX;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                }
                updateCrosshairLines(currentOffsetX, getCurrentY());
            }
            // Reset returns early. View_Xfc_Index.updatePositions and the toast run only when
            // FloatWindowService.indexShown is 1.
            if (direction == 444) {
                if (prefs.getString("zx_mod","txt") .equals("txt")) {
                    prefsEditor.putInt("zx_txt_x", 0);
                    prefsEditor.putInt("zx_txt_y", 0);
                    prefsEditor.apply();
                    prefsEditor.commit();
                } else {
                    prefsEditor.putInt("zx_img_x", 0);
                    prefsEditor.putInt("zx_img_y", 0);
                    prefsEditor.apply();
                    prefsEditor.commit();
                }
                // Slider value 1000 is offset 0.
                henSlider.setValue(1000.0f);
                shuSlider.setValue(1000.0f);
                if (FloatWindowService.indexShown == 1) {
                    FloatWindowService.indexParams.x = 0;
                    FloatWindowService.indexParams.y = 0;
                    FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                    View_Xfc_Index.updatePositions(this.getApplicationContext());
                    Toast.makeText(bgLayout.getContext(), "\u51c6\u661f\u4f4d\u7f6e\u5df2\u8fd8\u539f", Toast.LENGTH_LONG).show();
                }
                updateCrosshairLines(0, 0);
                return;
            }

            // Sub-crosshair nudging (index >= 1)
        } else {
            // A sub-crosshair step that would leave ±1000 is dropped entirely. setValue also fires
            // the slider listener, which calls movePosition again for this crosshair.
            int currentX = getCurrentX();
            int currentY = getCurrentY();
            if (direction == 0) {
                currentY += 1;
                if (currentY <= 1000) {
                    View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, currentX, currentY);
                    shuSlider.setValue(1000 + currentY);
                    updateCrosshairLines(currentX, currentY);
                }
            }
            if (direction == 1) {
                currentY -= 1;
                if (currentY >= -1000) {
                    View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, currentX, currentY);
                    shuSlider.setValue(1000 + currentY);
                    updateCrosshairLines(currentX, currentY);
                }
            }
            if (direction == 2) {
                currentX += 1;
                if (currentX <= 1000) {
                    View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, currentX, currentY);
                    henSlider.setValue(1000 + currentX);
                    updateCrosshairLines(currentX, currentY);
                }
            }
            if (direction == 3) {
                currentX -= 1;
                if (currentX >= -1000) {
                    View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, currentX, currentY);
                    henSlider.setValue(1000 + currentX);
                    updateCrosshairLines(currentX, currentY);
                }
            }
            if (direction == 444) {
                // Restores the table offsets. For example, sub-crosshair 4 goes to (-50, 50),
                // which is slider values 950 and 1050.
                int defaultX = defaultXOffset(crosshairIndex);
                int defaultY = defaultYOffset(crosshairIndex);
                View_Xfc_Index.movePosition(this.getApplicationContext(), crosshairIndex - 1, defaultX, defaultY);
                henSlider.setValue(1000 + defaultX);
                shuSlider.setValue(1000 + defaultY);
                Toast.makeText(bgLayout.getContext(), "\u526f\u51c6\u661f\u4f4d\u7f6e\u5df2\u8fd8\u539f", Toast.LENGTH_LONG).show();
                updateCrosshairLines(defaultX, defaultY);
            }
        }
    }


    /**
     * Any exception, or a missing or empty value, counts as not MIUI.
     */
    public boolean isMiui() {
        return RomUtils.isRom("MIUI");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent is skipped. An image that fails to load leaves the background
        // unchanged.
        if (requestCode == imageRequestCode && data != null) {
            Bitmap newBitmap = loadBitmap(data.getData());
            if (newBitmap != null) {
                bgLayout.setBackground(new BitmapDrawable(getResources(), newBitmap));
            }
        }
    }

    /**
     * prefs must be set before bindViews, which reads it. bindViews must run before setupButtons,
     * which uses the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept before setContentView, since views inflated earlier would not pick up a theme
        // change.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_zxsetloc);
        prefs = getSharedPreferences("preferences_index", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bindViews();
        setupButtons();
        showIntro();
        applyFullscreenFlags();
    }

    @Override
    protected void onDestroy() {
        for (CountDownTimer nudgeTimer : nudgeTimers) {
            nudgeTimer.cancel();
        }
        if (bgLayout == findViewById(R.id.zx_loc_bgLayout)) {
            bgLayout = null;
            bottomButton = null;
            butLayout = null;
            henIndicator = null;
            henLayout = null;
            henSlider = null;
            leftButton = null;
            revertButton = null;
            rightButton = null;
            shuIndicator = null;
            shuLayout = null;
            shuSlider = null;
            toolbar = null;
            topButton = null;
        }
        super.onDestroy();
    }
}
