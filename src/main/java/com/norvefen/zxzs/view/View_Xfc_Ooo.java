/*
 * Shows a dashed-circle overlay and provides static helpers that read style, size and position
 * values from preferences_index and push them onto the CustomDashedCircleView kept in a static
 * field. The constructor inflates the layout and styles the view found by id. The size and
 * position setters change the view only while FloatWindowService.ooShown is 1. set_hen_shu_size
 * replays the stored size, margins and inner-circle size in one call, and removeOooView detaches
 * the window and unchecks IndexFragment.topItem3Switch.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.norvefen.zxzs.R;
import com.norvefen.zxzs.IndexFragment;
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.widget.CustomDashedCircleView;

import app.util.DeviceUtils;

public class View_Xfc_Ooo extends FrameLayout {
    public static SharedPreferences prefs;
    /**
     * Set by applyStyle, so a panel must have been constructed before the setters touch it while
     * ooShown is 1.
     */
    public static CustomDashedCircleView dashedCircleView;
    public static SharedPreferences.Editor editor;

    public View_Xfc_Ooo(Context context) {
        super(context);
        inflate(context, R.layout.xfc_ooo, this);
        // Passes the found view straight to applyStyle, so the layout's xfc_ozx_img must be a
        // CustomDashedCircleView.
        applyStyle(context, findViewById(R.id.xfc_ozx_img));
    }
    /**
     * 移除OOO悬浮窗并更新开关状态
     * @param context 上下文
     */
    public static void removeOooView(Context context) {
        // Acts only while ooShown is 1, so calls after the first removal do nothing.
        if (FloatWindowService.ooShown == 1) {
            FloatWindowService.ooWm.removeView(FloatWindowService.ooView);
            FloatWindowService.ooShown = 0;
            // 通知IndexFragment更新开关状态
            SwitchCompat topItem3Switch = IndexFragment.topItem3Switch;
            if (topItem3Switch != null) {
                topItem3Switch.setChecked(false);
            }
        }
    }

    /**
     * Style values come from preferences_index, while the three show toggles come from the default
     * shared preferences, so the settings live in two different files.
     */
    static void applyStyle(Context context, CustomDashedCircleView circleView) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        dashedCircleView = circleView;

        int ooozx_circle_color = prefs.getInt("ooo_circle_color", 0xFF00FF00);  //大环
        float ooozx_circle_thickness = prefs.getFloat("ooo_circle_thickness", 4);
        float ooozx_dash_length = prefs.getFloat("ooo_dash_length", 20);
        float ooozx_gap_length = prefs.getFloat("ooo_gap_length", 10);
        int ooozx_scale_color = prefs.getInt("ooo_scale_color", 0xFF0000FF);  //刻度颜色
        // This key and the three scale keys below it are read with getInt and widened to float, so
        // they must be stored as ints; SharedPreferences throws ClassCastException when a key
        // holds another type.
        float ooozx_scale_thickness = prefs.getInt("ooo_scale_thickness", 3);
        float ooozx_scale_length = prefs.getInt("ooo_scale_length", 15);
        float ooozx_scale_spacing = prefs.getInt("ooo_scale_spacing", 20);
        int ooozx_scale_style = prefs.getInt("ooo_scale_style", 0);
        int ooozx_small_circle_color = prefs.getInt("ooo_small_circle_color", 0xFFFF0000);  //小环
        int ooozx_small_circle_thickness = prefs.getInt("ooo_small_circle_thickness", 3);
        float ooozx_small_dash_length = prefs.getFloat("ooo_small_dash_length", 15);
        float ooozx_small_gap_length = prefs.getFloat("ooo_small_gap_length", 5);
        float ooozx_small_circle_width = prefs.getFloat("ooo_small_circle_width", 300);   //小环宽
        float ooozx_small_circle_height = prefs.getFloat("ooo_small_circle_height", 300);
        int ooozx_circle_alpha = prefs.getInt("ooo_circle_alpha", 255);   //透明度
        int ooozx_scale_alpha = prefs.getInt("ooo_scale_alpha", 255);
        int ooozx_small_circle_alpha = prefs.getInt("ooo_small_circle_alpha", 255);
        int ooozx_scale_start_mode = prefs.getInt("ooo_scale_start_mode", 0);  //刻度位置
        float ooozx_scale_start_offset = prefs.getInt("ooo_scale_start_offset", 20);

        boolean show_minor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefer_ooozx_minor_switch", true);
        dashedCircleView.setShowScales(show_minor);

        boolean show_cross = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefer_ooo_show_cross", true);
        dashedCircleView.setShowCross(show_cross);

        boolean show_small_circle = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefer_ooo_show_small_circle", false);
        dashedCircleView.setShowSmallCircle(show_small_circle);

        dashedCircleView.setCircleColor(ooozx_circle_color);
        dashedCircleView.setCircleThickness(ooozx_circle_thickness);
        dashedCircleView.setDashLength(ooozx_dash_length);
        dashedCircleView.setGapLength(ooozx_gap_length);
        dashedCircleView.setScaleColor(ooozx_scale_color);
        dashedCircleView.setScaleThickness(ooozx_scale_thickness);
        dashedCircleView.setScaleLength(ooozx_scale_length);
        dashedCircleView.setScaleSpacing(ooozx_scale_spacing);

        // 设置刻度样式
        CustomDashedCircleView.ScaleStyle[] styles = CustomDashedCircleView.ScaleStyle.values();
        // Stored ordinals index the enum constants, e.g. 0 picks the first ScaleStyle;
        // out-of-range values leave the view's current style unchanged.
        if (ooozx_scale_style >= 0 && ooozx_scale_style < styles.length) {
            dashedCircleView.setScaleStyle(styles[ooozx_scale_style]);
        }
        CustomDashedCircleView.ScaleStartMode[] modes = CustomDashedCircleView.ScaleStartMode.values();
        if (ooozx_scale_start_mode >= 0 && ooozx_scale_start_mode < modes.length) {
            dashedCircleView.setScaleStartMode(modes[ooozx_scale_start_mode]);
        }
        dashedCircleView.setScaleStartOffset(ooozx_scale_start_offset);

        dashedCircleView.setSmallCircleColor(ooozx_small_circle_color);
        dashedCircleView.setSmallCircleThickness(ooozx_small_circle_thickness);
        dashedCircleView.setSmallDashLength(ooozx_small_dash_length);
        dashedCircleView.setSmallGapLength(ooozx_small_gap_length);

        dashedCircleView.setSmallCircleWidth(ooozx_small_circle_width);
        dashedCircleView.setSmallCircleHeight(ooozx_small_circle_height);
        dashedCircleView.setCircleAlpha(ooozx_circle_alpha);
        dashedCircleView.setScaleAlpha(ooozx_scale_alpha);
        dashedCircleView.setSmallCircleAlpha(ooozx_small_circle_alpha);
    }

    /**
     * Stores the width under ooozx_size_hen, then resizes the circle only while it is shown,
     * pairing the width with the stored height, which defaults to 1000.
     */
    public static void setHenSize(Context context, int henSize) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt("ooozx_size_hen", henSize);
        editor.apply();
        editor.commit();

        if (FloatWindowService.ooShown == 1) {
            int shuSize = prefs.getInt("ooozx_size_shu", 1000);
            DeviceUtils.setViewSize(dashedCircleView, henSize, shuSize);
        }
    }

    /**
     * Mirror of setHenSize: saves the height and pairs it with the stored width, which defaults to
     * 1000.
     */
    public static void setShuSize(Context context, int shuSize) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt("ooozx_size_shu", shuSize);
        editor.apply();
        editor.commit();
        if (FloatWindowService.ooShown == 1) {
            int henSize = prefs.getInt("ooozx_size_hen", 1000);
            DeviceUtils.setViewSize(dashedCircleView, henSize, shuSize);
        }
    }

    public static void setSmallCircleHeight(Context context, float height) {
        // Uses a local prefs and editor, so the static ones keep their current values.
        SharedPreferences prefs2 = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();
        editor2.putFloat("ooo_small_circle_height", height);
        editor2.apply();
        editor2.commit();
        if (FloatWindowService.ooShown == 1) {
            dashedCircleView.setSmallCircleHeight(height);
        }
    }

    public static void setSmallCircleWidth(Context context, float width) {
        SharedPreferences prefs2 = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();
        editor2.putFloat("ooo_small_circle_width", width);
        editor2.apply();
        editor2.commit();
        if (FloatWindowService.ooShown == 1) {
            dashedCircleView.setSmallCircleWidth(width);
        }
    }

    /**
     * Re-saves each stored value through its setter and applies it if the circle is shown.
     * Defaults are 1000 by 1000, margins (0, 0) and an inner circle of 650 by 650. The inner size
     * is read from the int keys ooozx_minor_size_* but written to the float keys
     * ooo_small_circle_*, which applyStyle reads on the next construction.
     */
    public static void set_hen_shu_size(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        setHenSize(context, prefs.getInt("ooozx_size_hen", 1000));
        setShuSize(context, prefs.getInt("ooozx_size_shu", 1000));
        set_ooozx_loc_x(prefs.getInt("ooozx_x", 0));
        set_ooozx_loc_y(prefs.getInt("ooozx_y", 0));
        setSmallCircleWidth(context, prefs.getInt("ooozx_minor_size_hen", 650));
        setSmallCircleHeight(context, prefs.getInt("ooozx_minor_size_shu", 650));
    }

    public static void set_ooozx_loc_x(int x) {
        if (FloatWindowService.ooShown == 1) {
            // The cast requires the view's parent to be a LinearLayout; x becomes the left margin,
            // moving the circle right by x pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dashedCircleView.getLayoutParams();
            params.leftMargin = x;
            dashedCircleView.setLayoutParams(params);
        }
    }

    public static void set_ooozx_loc_y(int y) {
        if (FloatWindowService.ooShown == 1) {
            // Same cast as the x setter; y becomes the top margin, moving the circle down by y
            // pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dashedCircleView.getLayoutParams();
            params.topMargin = y;
            dashedCircleView.setLayoutParams(params);
        }
    }
}
