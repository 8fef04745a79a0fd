/*
 * Floating clock that inflates xfc_clock, reads colour, size, type, alpha and background settings
 * from "preferences_index" and shows either an analog clock or a text clock, which a ClockUpdater
 * keeps current. Widgets and settings sit in static fields, so the static helpers, set_free_clock
 * and removeWindow act on the instance built last. The window is owned by FloatWindowService: this
 * class moves it through clockParams and clockWm, and removeWindow detaches it, clears clockShown
 * and stops the updater. When the drag preference is on, touches centre the window on the finger
 * and save the position.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.leondzn.simpleanalogclock.SimpleAnalogClock;
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.R;

import app.util.DisplayUtils;

import clock.ClockUpdater;

public class View_Xfc_Clock extends FrameLayout {
    /**
     * Static widgets shared with removeWindow and set_free_clock; each new view overwrites them in
     * initView.
     */
    public static TextView clockText;
    public static ImageView icon;
    /**
     * Built in initView with the analog clock and the text view, started there, and stopped in
     * removeWindow.
     */
    public static ClockUpdater clockHelper;
    public static int lastX;
    public static int lastY;
    public static SimpleAnalogClock analogClock;
    public static MaterialCardView card;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Filled in initView from preferences_index: the colour defaults to 0xFF4285F4, the size in sp
     * to 15 and the type to 0, which selects the text display.
     */
    public static int color;
    public static int size;
    public static int type;
    public View_Xfc_Clock(Context context) {
        super(context);
        inflate(context, R.layout.xfc_clock, this);
        initView(context);
    }

    /**
     * Static entry used by the touch listener and by its posted runnable.
     */
    static void handleTouch(View_Xfc_Clock view, float rawX, float rawY) {
        view.updatePosition(rawX, rawY);
    }

    private void updatePosition(float rawX, float rawY) {
        lastX = (int) rawX;
        lastY = (int) rawY;
        // 更新浮窗的位置参数
        int x = (int)lastX - getMeasuredWidth() / 2;
        int y = (int)lastY - getMeasuredHeight() / 2;

        FloatWindowService.clockParams.x = x;
        FloatWindowService.clockParams.y = y;
        String pointxy = x+","+y;

        // The position is stored as an "x,y" string with a synchronous commit on every handled
        // touch event.
        prefsEditor.putString("xfc_clock_loc", pointxy);
        prefsEditor.commit();
        // 执行更新
        FloatWindowService.clockWm.updateViewLayout(this, FloatWindowService.clockParams);
    }
    public static void removeWindow(Context context) {
        // Acts only while clockShown is 1: the children are cleared, the window is detached
        // synchronously, and the flag is reset so a repeated call skips the block; the updater is
        // stopped last.
        if (FloatWindowService.clockShown == 1) {

            // 从WindowManager中移除浮窗
            FloatWindowService.clockView.removeAllViews();
            FloatWindowService.clockWm.removeViewImmediate(FloatWindowService.clockView);
            // 标记浮窗已隐藏
            FloatWindowService.clockShown = 0;
            clockHelper.stop();
        }
    }
    /**
     * These static wrappers only forward to the style, size and display-type helpers below.
     */
    public static void remove(Context context) { removeWindow(context); }
    public static void setAnalogClockColor(SimpleAnalogClock clock, int color) { applyStyle(clock, color); }
    public static void setAnalogClockSize(SimpleAnalogClock clock, int size) { setClockSize(clock, size); }
    public static void setClockType(SimpleAnalogClock clock, TextView text, int type) { setDisplayType(clock, text, type); }
    private void initView(Context context) {
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Unlike the battery view, the clock always gets the listener; the preference decides on
        // each event whether the window moves.
        setOnTouchListener(touchListener);
        color = prefs.getInt("xfc_clock_color", 0xFF4285F4);
        size = prefs.getInt("xfc_clock_size", 15);
        type = prefs.getInt("xfc_clock_type", 0);

        clockText = findViewById(R.id.clock_txt);
        icon = findViewById(R.id.xfc_clock_icon);
        // The size preference is applied in sp, the default unit of TextView.setTextSize.
        clockText.setTextSize(size);
        clockText.setTextColor(color);

        // 同步图标大小（图标比文本稍大一点）
        ImageView clockIconView = icon;
        if (clockIconView != null) {
            // With the default size of 15 the icon side is 18 sp; at a scaledDensity of 3.0 that
            // becomes 54 pixels.
            float iconTextSize = size * 1.2f; // 图标比文本大20%
            ViewGroup.LayoutParams layoutParams = clockIconView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int)(iconTextSize * context.getResources().getDisplayMetrics().scaledDensity);
                layoutParams.height = (int)(iconTextSize * context.getResources().getDisplayMetrics().scaledDensity);
                clockIconView.setLayoutParams(layoutParams);
            }
        }

        // 设置图标是否显示
        boolean showClockIcon = prefs.getBoolean("prf_clock_icon_switch", true);
        ImageView clockIcon = icon;
        if (clockIcon != null) {
            clockIcon.setVisibility(showClockIcon ? View.VISIBLE : View.GONE);
        }


        float alpha = prefs.getFloat("xfc_clock_alpha", 1f);
        // Alpha is set on the whole frame, so the text, icon, analog clock and card fade together.
        setAlpha(alpha);

        // 时钟背景
        boolean clock_bg_switch = prefs.getBoolean("clock_bg_switch", false);
        card = findViewById(R.id.xfc_clock_bg_card);
        if(clock_bg_switch){
            // When the switch is on, the card gets a half-transparent grey fill and a 1 dp stroke;
            // otherwise 0x808080 has a zero alpha byte, so no fill or stroke shows.
            int backgroundColor   = 0x80808080;
            card.setCardBackgroundColor(backgroundColor);
            card.setStrokeWidth((int)(1.0f * context.getResources().getDisplayMetrics().density));
        }else{
            card.setCardBackgroundColor((int) 0x808080);
            card.setStrokeWidth(0);
        }

        // 设置图标颜色（在样式设置之后）
        ImageView colorIconView = icon;
        if (colorIconView != null) {
            // Tints the icon's opaque pixels in the same colour as the clock text.
            colorIconView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }



        analogClock = findViewById(R.id.Clock_Analog);
        // The face and all three hands get the text colour before the clock is sized.
        applyStyle(analogClock, color);

        setClockSize(analogClock, size);

        // The updater is started before setDisplayType hides one of its two views.
        clockHelper = new ClockUpdater(analogClock, clockText);
        clockHelper.start();

        // 设置指针或数字显示
        setDisplayType(analogClock, clockText, type);

    }
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 触摸下时，获取手指触摸位置
                    if(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_clock_mobile",true)){
                        handleTouch(View_Xfc_Clock.this, motionEvent.getRawX(), motionEvent.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 触摸离开时，获取手指触摸位置
                    if(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_clock_mobile",true)){
                        handleTouch(View_Xfc_Clock.this, motionEvent.getRawX(), motionEvent.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 当检测到触摸移动事件时，使用 post() 方法在 UI 线程上执行拖动操作
                    if(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_clock_mobile",true)) {
                        // The coordinates are copied out before posting, so the runnable never
                        // reads the MotionEvent after this callback returns; the framework may
                        // recycle that event.
                        final float moveRawX = motionEvent.getRawX();
                        final float moveRawY = motionEvent.getRawY();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // 在 UI 线程中更新浮窗位置
                                handleTouch(View_Xfc_Clock.this, moveRawX, moveRawY);
                            }
                        });
                    }
                    break;
            }
            // Consuming the down event is what makes the move and up events of the gesture arrive
            // here.
            return true;
        }
    };


    public static void applyStyle(SimpleAnalogClock clock, int color) {
        clock.setFaceTint(color);
        clock.setHourTint(color);
        clock.setMinuteTint(color);
        clock.setSecondTint(color);
    }

    public static void setDisplayType(SimpleAnalogClock clock, TextView text, int type) {
        // Type 1 shows only the analog clock; any other value, including the default 0, shows only
        // the text.
        if (type == 1) {
            text.setVisibility(View.GONE);
            clock.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.VISIBLE);
            clock.setVisibility(View.GONE);
        }
    }

    public static void setClockSize(SimpleAnalogClock clock, int size) {
        // The size preference is multiplied by 8 before it reaches DisplayUtils.setViewSize, so
        // the default 15 becomes 120.
        int dpSize = size * 8;
        DisplayUtils.setViewSize(clock , dpSize);
    }

    public static void set_free_clock(Context context) {
        // Forces the text display at 15 sp in red at full opacity and sets the shared params to x
        // 2000, y 0; initView must have run and FloatWindowService must have added the window
        // first.
        clockText.setTextSize(15);
        clockText.setTextColor(Color.RED);
        FloatWindowService.clockView.setAlpha(1f);

        FloatWindowService.clockParams.x = 2000;
        FloatWindowService.clockParams.y = 0;
        FloatWindowService.clockWm.updateViewLayout(FloatWindowService.clockView, FloatWindowService.clockParams);
        analogClock.setVisibility(View.GONE);
        clockText.setVisibility(View.VISIBLE);
    }


}
