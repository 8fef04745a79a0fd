/*
 * Moves and resizes the main crosshair one step per tap from a floating d-pad. Each arrow reads
 * the stored offset for the current crosshair mode, adds the step and writes it back. The new
 * offset is pushed into FloatWindowService's index window only while that window is shown.
 * Resizing is handed to View_Xfc_Index.setSize with the new value.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.R;

/**
 * Floating d-pad shown with the crosshair while "prf_locset_switch" is on: the arrows move the
 * main crosshair by one pixel (zx_txt_x/y or zx_img_x/y, by mode), max/mini grow or shrink it by
 * one, revert puts it back at 0,0 and close removes the pad.
 */
public class View_Xfc_Locset extends FrameLayout {
    /**
     * Static like the preferences, so each new pad replaces the references held here.
     */
    public static MaterialButton fabTop;
    public static MaterialButton fabBottom;
    public static MaterialButton fabLeft;
    public static MaterialButton fabRight;
    public static MaterialButton fabMax;
    public static MaterialButton fabMini;
    public static MaterialButton fabRevert;
    public static MaterialButton fabClose;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public View_Xfc_Locset(Context context) {
        super(context);
        inflate(context, R.layout.xfc_locset, this);
        initView(context);
    }

    private void initView(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        fabTop = findViewById(R.id.xfc_locset_fab_top);
        fabBottom = findViewById(R.id.xfc_locset_fab_bottom);
        fabLeft = findViewById(R.id.xfc_locset_fab_left);
        fabRight = findViewById(R.id.xfc_locset_fab_right);
        fabMax = findViewById(R.id.xfc_locset_fab_max);
        fabMini = findViewById(R.id.xfc_locset_fab_mini);
        fabRevert = findViewById(R.id.xfc_locset_fab_revert);
        fabClose = findViewById(R.id.xfc_locset_fab_close);

        // Up is y - 1 and down is y + 1, matching screen coordinates where y grows downward.
        fabTop.setOnClickListener(v -> move(v.getContext(), 0, -1));
        fabBottom.setOnClickListener(v -> move(v.getContext(), 0, 1));
        fabLeft.setOnClickListener(v -> move(v.getContext(), -1, 0));
        fabRight.setOnClickListener(v -> move(v.getContext(), 1, 0));
        fabMax.setOnClickListener(v -> resize(v.getContext(), 1));
        fabMini.setOnClickListener(v -> resize(v.getContext(), -1));
        fabRevert.setOnClickListener(v -> revert(v.getContext()));
        fabClose.setOnClickListener(v -> remove(v.getContext()));
    }

    private static String mode() {
        // Any zx_mod value other than "txt", including an unknown one, is treated as image mode.
        return prefs.getString("zx_mod", "txt").equals("txt") ? "txt" : "img";
    }

    private static void move(Context context, int dx, int dy) {
        String mode = mode();
        // Offsets default to 0, so the first tap right on an unset text crosshair stores zx_txt_x
        // = 1; at zx_txt_x = 10, a tap left stores 9.
        int x = prefs.getInt("zx_" + mode + "_x", 0) + dx;
        int y = prefs.getInt("zx_" + mode + "_y", 0) + dy;
        setPosition(context, mode, x, y);
    }

    private static void revert(Context context) {
        setPosition(context, mode(), 0, 0);
    }

    private static void setPosition(Context context, String mode, int x, int y) {
        // Keys are built from the mode, so text and image modes keep separate offsets and revert
        // clears only the current one.
        prefsEditor.putInt("zx_" + mode + "_x", x);
        prefsEditor.putInt("zx_" + mode + "_y", y);
        prefsEditor.apply();
        // When the crosshair window is not shown, the offset is only stored and is picked up the
        // next time that window is shown.
        if (FloatWindowService.indexShown == 1) {
            FloatWindowService.indexParams.x = x;
            FloatWindowService.indexParams.y = y;
            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
            // Called after the window layout update so View_Xfc_Index works from the new params.
            View_Xfc_Index.updatePositions(context);
        }
    }

    /** Text size defaults to 15, image size to 100; neither goes below 1. */
    private static void resize(Context context, int step) {
        int size = mode().equals("txt") ? prefs.getInt("zx_txt_size", 15) : prefs.getInt("zx_img_size", 100);
        View_Xfc_Index.setSize(context, Math.max(1, size + step));
    }

    /** Acts only while locsetShown is 1 and resets it to 0, so a second call does nothing. */
    public static void remove(Context context) {
        if (FloatWindowService.locsetShown == 1) {
            FloatWindowService.locsetView.removeAllViews();
            FloatWindowService.locsetWm.removeView(FloatWindowService.locsetView);
            FloatWindowService.locsetShown = 0;
        }
    }
}
