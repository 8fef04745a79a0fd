/*
 * Builds a crosshair overlay from layout xfc_all_zx: a vertical line, a horizontal line and two
 * ruler panels, all styled from the "preferences_index" store when the view is constructed. init
 * reads colours, thickness, opacity, rotation, offsets and visibility switches and applies them to
 * the children. The child views and the preferences are static, so each construction replaces
 * them, and outside code that reaches them gets the latest overlay. hide removes the window held
 * by FloatWindowService and clears its shown flag.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.IndexFragment;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.widget.CustomRulerView;

public class View_Xfc_Tenzx extends FrameLayout {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static LinearLayout shuLayout;
    public static LinearLayout henLayout;
    public static LinearLayout cmLeftLayout;
    public static LinearLayout cmRightLayout;

    public static CustomRulerView leftRuler;
    public static CustomRulerView rightRuler;


    public View_Xfc_Tenzx(Context context) {
        super(context);

        inflate(context, R.layout.xfc_all_zx, this);

        init(context);

    }

    /**
     * The switch is unchecked even when the overlay is not shown. The view is removed only when
     * tenzxShown is 1, and the state is then reset to 0.
     */
    public static void hide(Context context){
        IndexFragment.topItem2Switch.setChecked(false);
        if (FloatWindowService.tenzxShown == 1) {
            FloatWindowService.tenzxWm.removeView(FloatWindowService.tenzxView);
            FloatWindowService.tenzxShown = 0;
        }
    }
    private void init(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        shuLayout = findViewById(R.id.xfc_all_zx_shu);
        henLayout = findViewById(R.id.xfc_all_zx_hen);
        cmLeftLayout = findViewById(R.id.xfc_all_zx_cm_left);
        cmRightLayout = findViewById(R.id.xfc_all_zx_cm_right);
        leftRuler = findViewById(R.id.xfc_all_zx_cm_left_ruler);
        rightRuler = findViewById(R.id.xfc_all_zx_cm_right_ruler);


        // Defaults: green lines, red ruler ticks and blue ruler text.
        int xfc_all_zx_color = prefs.getInt("xfc_all_zx_color", 0xFF00FF00);
        int xfc_all_zx_ruler_color = prefs.getInt("xfc_all_zx_ruler_color", 0xFFFF0000);

        int xfc_all_ruler_txt_zx_color = prefs.getInt("xfc_all_ruler_txt_zx_color", 0xFF0000FF);

        shuLayout.setBackgroundColor(xfc_all_zx_color);
        henLayout.setBackgroundColor(xfc_all_zx_color);

        leftRuler.setScaleColor(xfc_all_zx_ruler_color);
        rightRuler.setScaleColor(xfc_all_zx_ruler_color);

        leftRuler.setTextColor(xfc_all_ruler_txt_zx_color);
        rightRuler.setTextColor(xfc_all_ruler_txt_zx_color);
        //刻度粗细

        leftRuler.setScaleWidth(prefs.getInt("xfc_all_zx_ruler_size", 1));
        // Both rulers get the same tick width, which is 1 when the key is unset.
        rightRuler.setScaleWidth(prefs.getInt("xfc_all_zx_ruler_size", 1));

        // Opacity is kept here as a float from 0 to 1, not as a percentage, and it applies to the
        // whole overlay, rulers included.
        float xfc_all_zx_alpha = prefs.getFloat("xfc_all_zx_alpha", 1.0f);
        Log.d("TAG", String.valueOf(FloatWindowService.tenzxView));
        setAlpha(xfc_all_zx_alpha);


        // One size sets the thickness of both lines: the width of the vertical line and the height
        // of the horizontal one.
        int xfc_all_zx_size = prefs.getInt("xfc_all_zx_size", 1);
        ViewGroup.LayoutParams layoutParams = shuLayout.getLayoutParams();
        layoutParams.width = xfc_all_zx_size;
        shuLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = henLayout.getLayoutParams();
        layoutParams2.height = xfc_all_zx_size;
        henLayout.setLayoutParams(layoutParams2);

        int xfc_all_zx_angle = prefs.getInt("xfc_all_zx_angle", 0); // 角度
        // Rotation in degrees turns the lines and the rulers together.
        setRotation(xfc_all_zx_angle);

        int xfc_all_zx_hen_size = prefs.getInt("xfc_all_zx_hen_size", 0);
        int xfc_all_zx_shu_size = prefs.getInt("xfc_all_zx_shu_size", 0);


        // The cast requires the lines to sit inside a RelativeLayout. The vertical line is shifted
        // right by leftMargin pixels and the horizontal line down by topMargin pixels, both 0 when
        // unset.
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) shuLayout.getLayoutParams();

        p1.leftMargin = xfc_all_zx_shu_size;
        shuLayout.setLayoutParams(p1);


        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) henLayout.getLayoutParams();

        p.topMargin = xfc_all_zx_hen_size;
        henLayout.setLayoutParams(p);

        // Order matters: the horizontal-line check below runs after this one, so turning off the
        // horizontal line hides the rulers even when the ruler switch is on.
        if (prefs.getBoolean("xfc_all_zx_rulerView_if", true)) {
            cmLeftLayout.setVisibility(View.VISIBLE);
            cmRightLayout.setVisibility(View.VISIBLE);
        }

        if (!prefs.getBoolean("xfc_all_zx_henview_if", true)) {
            // INVISIBLE keeps the line's space in the layout, while the rulers are removed with
            // GONE.
            henLayout.setVisibility(View.INVISIBLE);
            cmLeftLayout.setVisibility(View.GONE);
            cmRightLayout.setVisibility(View.GONE);
        }

        if (!prefs.getBoolean("xfc_all_zx_shuview_if", true)) {
            shuLayout.setVisibility(View.INVISIBLE);
        }


    }


}
