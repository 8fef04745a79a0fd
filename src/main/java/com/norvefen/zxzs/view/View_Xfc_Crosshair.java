/*
 * Holds the live crosshair overlay view and its parts in static fields, and styles them through
 * static methods. The constructor inflates xfc_crosshair and publishes itself and its parts. Each
 * set_*_main and start*Free method returns early while crosshairView is null; otherwise it applies
 * the saved preferences_index values or a fixed trial style. The save and set methods write one
 * key, then update the live part only when its field is non-null, so they also work with no
 * overlay shown. The close methods hide a part by number through CrosshairOverlay and uncheck the
 * matching switches.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.IndexFragment;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.widget.CustomDashedCircleView;
import com.norvefen.zxzs.widget.CustomLineView;
import com.norvefen.zxzs.widget.CustomRulerView;

import app.crosshair.CrosshairOverlay;
import app.util.DeviceUtils;

/**
 * The full-screen view that CrosshairOverlay adds: a cross with two rulers (part 1), a circle
 * (part 2) and a laser line (part 3), each hidden until CrosshairOverlay shows it. The static
 * fields let the settings screens reach the live parts; the static setters persist their
 * preferences_index key and update the live part.
 */
public class View_Xfc_Crosshair extends FrameLayout {

    /**
     * This is the last constructed instance and is null until the first construction. The styling
     * methods use it as their guard.
     */
    public static View_Xfc_Crosshair crosshairView;

    // cross (part 1), styled from the xfc_all_zx_* keys like View_Xfc_Tenzx
    public static FrameLayout rootLayout;
    /**
     * rotateLayout turns the cross. crossLayout is assigned the same view in the constructor and
     * is the one moved by the position calls.
     */
    public static FrameLayout rotateLayout;
    public static FrameLayout crossLayout;
    public static LinearLayout verticalLine;
    public static LinearLayout horizontalLine;
    /**
     * The ruler containers are visible only when both the ruler flag and the horizontal-line flag
     * are on.
     */
    public static LinearLayout firstRulerLayout;
    public static LinearLayout secondRulerLayout;
    public static CustomRulerView firstRuler;
    public static CustomRulerView secondRuler;

    // circle (part 2), styled like View_Xfc_Ooo
    public static CustomDashedCircleView circleView;

    // laser (part 3)
    public static FrameLayout laserContainer;
    public static View laserCenter;
    public static CustomLineView laserLine;

    public View_Xfc_Crosshair(Context context) {
        super(context);
        inflate(context, R.layout.xfc_crosshair, this);
        // Set right after inflation, so the static fields always point at the newest view's parts.
        crosshairView = this;
        rootLayout = findViewById(R.id.layout_crosshair_cross);
        rotateLayout = findViewById(R.id.layout_crosshair_cross_relative);
        crossLayout = rotateLayout;
        verticalLine = findViewById(R.id.layout_crosshair_cross_vertical);
        horizontalLine = findViewById(R.id.layout_crosshair_cross_horizontal);
        firstRulerLayout = findViewById(R.id.layout_crosshair_cross_left_ruler);
        secondRulerLayout = findViewById(R.id.layout_crosshair_cross_right_ruler);
        firstRuler = findViewById(R.id.view_crosshair_left_ruler);
        secondRuler = findViewById(R.id.view_crosshair_right_ruler);
        circleView = findViewById(R.id.view_crosshair_circle);
        laserContainer = findViewById(R.id.layout_crosshair_laser_container);
        laserCenter = findViewById(R.id.layout_crosshair_laser_center);
        laserLine = findViewById(R.id.view_crosshair_laser_line);
    }

    /**
     * Every key this class reads or writes lives in preferences_index.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
    }

    /**
     * apply returns before the write reaches disk, and the callers update the live view without
     * waiting for it.
     */
    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // ---------------------------------------------------------------- cross

    /** Applies the saved cross style (the keys View_Xfc_Tenzx reads). */
    public static void set_cross_main(Context context) {
        if (crosshairView == null) return;
        SharedPreferences prefs = prefs(context);
        // The defaults are ARGB ints: opaque green lines, a red scale and blue ruler text.
        int color = prefs.getInt("xfc_all_zx_color", 0xFF00FF00);
        int rulerColor = prefs.getInt("xfc_all_zx_ruler_color", 0xFFFF0000);
        int rulerTextColor = prefs.getInt("xfc_all_ruler_txt_zx_color", 0xFF0000FF);
        verticalLine.setBackgroundColor(color);
        horizontalLine.setBackgroundColor(color);
        firstRuler.setScaleColor(rulerColor);
        secondRuler.setScaleColor(rulerColor);
        firstRuler.setTextColor(rulerTextColor);
        secondRuler.setTextColor(rulerTextColor);
        firstRuler.setScaleWidth(prefs.getInt("xfc_all_zx_ruler_size", 1));
        secondRuler.setScaleWidth(prefs.getInt("xfc_all_zx_ruler_size", 1));
        rootLayout.setAlpha(prefs.getFloat("xfc_all_zx_alpha", 1.0f));
        // One thickness sets the vertical line's width and the horizontal line's height, with -1
        // passed as the other dimension of each.
        int size = prefs.getInt("xfc_all_zx_size", 1);
        DeviceUtils.setSize(verticalLine, size, -1);
        DeviceUtils.setSize(horizontalLine, -1, size);
        rotateLayout.setRotation(prefs.getInt("xfc_all_zx_angle", 0));
        // xfc_all_zx_shu_size sets the left offset and xfc_all_zx_hen_size sets the top offset,
        // both defaulting to 0.
        DeviceUtils.setPosition("left", prefs.getInt("xfc_all_zx_shu_size", 0), crossLayout);
        DeviceUtils.setPosition("top", prefs.getInt("xfc_all_zx_hen_size", 0), crossLayout);
        boolean rulers = prefs.getBoolean("xfc_all_zx_rulerView_if", true);
        boolean hen = prefs.getBoolean("xfc_all_zx_henview_if", true);
        boolean shu = prefs.getBoolean("xfc_all_zx_shuview_if", true);
        // With rulers on but the horizontal line off, the rulers are GONE. Hidden lines use
        // INVISIBLE and keep their space.
        firstRulerLayout.setVisibility(rulers && hen ? View.VISIBLE : View.GONE);
        secondRulerLayout.setVisibility(rulers && hen ? View.VISIBLE : View.GONE);
        horizontalLine.setVisibility(hen ? View.VISIBLE : View.INVISIBLE);
        verticalLine.setVisibility(shu ? View.VISIBLE : View.INVISIBLE);
    }

    /** Trial style: red lines, 2 px, rulers shown, centred, no rotation. */
    public static void startCrossFree() {
        if (crosshairView == null) return;
        verticalLine.setBackgroundColor(Color.RED);
        horizontalLine.setBackgroundColor(Color.RED);
        firstRuler.setScaleColor(Color.RED);
        secondRuler.setScaleColor(Color.RED);
        firstRuler.setTextColor(Color.RED);
        secondRuler.setTextColor(Color.RED);
        rootLayout.setAlpha(1f);
        // Trial values are applied to the views only and nothing is written, so a later
        // set_cross_main brings back the saved style.
        DeviceUtils.setSize(verticalLine, 2, -1);
        DeviceUtils.setSize(horizontalLine, -1, 2);
        rotateLayout.setRotation(0);
        DeviceUtils.setPosition("left", 0, crossLayout);
        DeviceUtils.setPosition("top", 0, crossLayout);
        firstRulerLayout.setVisibility(View.VISIBLE);
        secondRulerLayout.setVisibility(View.VISIBLE);
        horizontalLine.setVisibility(View.VISIBLE);
        verticalLine.setVisibility(View.VISIBLE);
    }

    /** Hides the cross through CrosshairOverlay and unchecks the home and drawer switches. */
    public static void set_cross_close(Context context) {
        // Part numbers for hideCrosshair are 1 for the cross, 2 for the circle and 3 for the
        // laser, as the three close methods pass them.
        CrosshairOverlay.getInstance(context).hideCrosshair(1);
        // Each switch is null-checked because its screen may not have set the static field.
        if (IndexFragment.topItem2Switch != null) {
            IndexFragment.topItem2Switch.setChecked(false);
        }
        if (FloatWindowService.allSwitch != null) {
            FloatWindowService.allSwitch.setChecked(false);
        }
    }

    // ---------------------------------------------------------------- circle

    /** Applies the saved circle style (View_Xfc_Ooo's keys), size, thickness and position. */
    public static void set_circle_main(Context context) {
        if (crosshairView == null) return;
        SharedPreferences prefs = prefs(context);
        // Colour and alpha styling come from View_Xfc_Ooo.applyStyle. The saved stroke overrides
        // the thickness only when ooozx_size_stroke is present.
        View_Xfc_Ooo.applyStyle(context, circleView);
        if (prefs.contains("ooozx_size_stroke")) {
            circleView.setCircleThickness(prefs.getInt("ooozx_size_stroke", 4));
        }
        // When nothing is saved, the outer circle is 1000 by 1000 and the inner one is 650 by 650.
        DeviceUtils.setSize(circleView, prefs.getInt("ooozx_size_hen", 1000), prefs.getInt("ooozx_size_shu", 1000));
        circleView.setSmallCircleWidth(prefs.getInt("ooozx_minor_size_hen", 650));
        circleView.setSmallCircleHeight(prefs.getInt("ooozx_minor_size_shu", 650));
        DeviceUtils.setPosition("left", prefs.getInt("ooozx_x", 0), circleView);
        DeviceUtils.setPosition("top", prefs.getInt("ooozx_y", 0), circleView);
    }

    /** Trial style: red circle of the default size, centred. */
    public static void startCircleFree() {
        if (crosshairView == null) return;
        circleView.setCircleColor(Color.RED);
        circleView.setCircleThickness(4);
        circleView.setCircleAlpha(255);
        DeviceUtils.setSize(circleView, 1000, 1000);
        DeviceUtils.setPosition("left", 0, circleView);
        // These trial values equal set_circle_main's defaults apart from the red colour and full
        // alpha.
        DeviceUtils.setPosition("top", 0, circleView);
    }

    /** Hides the circle through CrosshairOverlay and unchecks the home and drawer switches. */
    public static void set_circle_close(Context context) {
        CrosshairOverlay.getInstance(context).hideCrosshair(2);
        if (IndexFragment.topItem3Switch != null) {
            IndexFragment.topItem3Switch.setChecked(false);
        }
        if (FloatWindowService.ooSwitch != null) {
            FloatWindowService.ooSwitch.setChecked(false);
        }
    }

    /**
     * Each circle save writes its key first, then moves or resizes the live circle if there is
     * one.
     */
    public static void saveCircleX(Context context, int x) {
        putInt(context, "ooozx_x", x);
        if (circleView != null) DeviceUtils.setPosition("left", x, circleView);
    }

    public static void saveCircleY(Context context, int y) {
        putInt(context, "ooozx_y", y);
        if (circleView != null) DeviceUtils.setPosition("top", y, circleView);
    }

    public static void saveCircleWidth(Context context, int width) {
        putInt(context, "ooozx_size_hen", width);
        // Only one dimension is given, so the other is read back from preferences, with 1000 as
        // its default, to keep the pair intact.
        if (circleView != null) DeviceUtils.setSize(circleView, width, prefs(context).getInt("ooozx_size_shu", 1000));
    }

    public static void saveCircleHeight(Context context, int height) {
        putInt(context, "ooozx_size_shu", height);
        if (circleView != null) DeviceUtils.setSize(circleView, prefs(context).getInt("ooozx_size_hen", 1000), height);
    }

    public static void saveCircleThickness(Context context, int thickness) {
        putInt(context, "ooozx_size_stroke", thickness);
        if (circleView != null) circleView.setCircleThickness(thickness);
    }

    public static void saveSmallCircleHeight(Context context, int height) {
        putInt(context, "ooozx_minor_size_shu", height);
        if (circleView != null) circleView.setSmallCircleHeight(height);
    }

    // ---------------------------------------------------------------- laser

    /** Applies the saved laser style (jgzx_* keys). */
    public static void set_jgzx_main(Context context) {
        if (crosshairView == null) return;
        SharedPreferences prefs = prefs(context);
        laserLine.setLineColor(prefs.getInt("jgzx_color", -12417548));
        laserLine.setLineAlpha(prefs.getInt("jgzx_alphas", 255));
        // Laser defaults are length 900, thickness 2, dash 100, gap 30, angle 25 and alpha 255.
        applyLaserLength(prefs.getInt("jgzx_width", 900));
        laserLine.setLineThickness(prefs.getInt("jgzx_size_stroke", 2));
        laserLine.setDashLength(prefs.getInt("jgzx_stroke_asize", 100));
        laserLine.setGapLength(prefs.getInt("jgzx_stroke_bsize", 30));
        laserContainer.setRotation(prefs.getInt("jgzx_angle", 25));
        DeviceUtils.setPosition("left", prefs.getInt("jgzx_x", 0), laserContainer);
        DeviceUtils.setPosition("top", prefs.getInt("jgzx_y", 0), laserContainer);
    }

    /** Trial style: solid red laser of the default length and angle, from the centre. */
    public static void startJgzxFree() {
        if (crosshairView == null) return;
        laserLine.setLineColor(Color.RED);
        laserLine.setLineAlpha(255);
        applyLaserLength(900);
        laserLine.setLineThickness(2);
        laserLine.setDashLength(100);
        laserLine.setGapLength(30);
        laserContainer.setRotation(25);
        DeviceUtils.setPosition("left", 0, laserContainer);
        // Matches set_jgzx_main's defaults in every value except the colour, which is red here.
        DeviceUtils.setPosition("top", 0, laserContainer);
    }

    /** The line starts at the screen centre: a spacer of the same length balances it. */
    private static void applyLaserLength(int length) {
        laserLine.setLineLength(length);
        ViewGroup.LayoutParams lp = laserCenter.getLayoutParams();
        // The line and the spacer are set together: length 900 also gives laserCenter a width of
        // 900. setWidth goes through this method to keep them paired.
        lp.width = length;
        laserCenter.setLayoutParams(lp);
    }

    /** Hides the laser through CrosshairOverlay and unchecks the home switch. */
    public static void set_laser_close(Context context) {
        CrosshairOverlay.getInstance(context).hideCrosshair(3);
        if (IndexFragment.topItem4Switch != null) {
            IndexFragment.topItem4Switch.setChecked(false);
        }
    }

    /**
     * With a live view, it hides part 3 using that view's context. Without one, it only unchecks
     * the home laser switch.
     */
    public static void closeJgzx() {
        if (crosshairView != null) {
            set_laser_close(crosshairView.getContext());
        } else if (IndexFragment.topItem4Switch != null) {
            IndexFragment.topItem4Switch.setChecked(false);
        }
    }

    /**
     * This only delegates to closeJgzx.
     */
    public static void closeLaser() {
        closeJgzx();
    }

    /**
     * These setters act on the laser part: each writes a jgzx_* key, then updates laserLine or
     * laserContainer when set.
     */
    public static void setCrosshairColor(Context context, int color) {
        putInt(context, "jgzx_color", color);
        if (laserLine != null) laserLine.setLineColor(color);
    }

    /** alpha 0..255 */
    public static void setCrosshairAlpha(Context context, int alpha) {
        putInt(context, "jgzx_alphas", alpha);
        if (laserLine != null) laserLine.setLineAlpha(alpha);
    }

    public static void setAngle(Context context, int angle) {
        putInt(context, "jgzx_angle", angle);
        if (laserContainer != null) laserContainer.setRotation(angle);
    }

    public static void setWidth(Context context, int width) {
        putInt(context, "jgzx_width", width);
        // The guard checks laserLine, while applyLaserLength also uses laserCenter; the
        // constructor assigns both together.
        if (laserLine != null) applyLaserLength(width);
    }

    public static void setStrokeSize(Context context, int size) {
        putInt(context, "jgzx_size_stroke", size);
        if (laserLine != null) laserLine.setLineThickness(size);
    }

    public static void setDashLength(Context context, int length) {
        putInt(context, "jgzx_stroke_asize", length);
        if (laserLine != null) laserLine.setDashLength(length);
    }

    public static void setDashGap(Context context, int gap) {
        putInt(context, "jgzx_stroke_bsize", gap);
        if (laserLine != null) laserLine.setGapLength(gap);
    }

    public static void saveLaserX(Context context, int x) {
        putInt(context, "jgzx_x", x);
        if (laserContainer != null) DeviceUtils.setPosition("left", x, laserContainer);
    }

    public static void saveLaserY(Context context, int y) {
        putInt(context, "jgzx_y", y);
        if (laserContainer != null) DeviceUtils.setPosition("top", y, laserContainer);
    }

    public static void saveLaserAngle(Context context, int angle) {
        // Same as setAngle: it writes jgzx_angle and rotates the laser container.
        setAngle(context, angle);
    }
}
