/*
 * Floating battery indicator that inflates xfc_battery, styles itself from the private
 * "preferences_index" file and registers a receiver that writes the battery percentage into either
 * a progress bar or a text label. The widgets, receiver and editor are kept in static fields, so
 * the receiver, moveOffScreen and removeWindow work on whichever instance initView ran last. The
 * window itself belongs to FloatWindowService: this class only moves it through batteryParams and
 * batteryWm, and removeWindow detaches it and clears batteryShown. When the text style is chosen
 * and the drag preference is on, touches centre the window on the finger and save that spot.
 */
package com.norvefen.zxzs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.widget.NumberProgressBar;

public class View_Xfc_Battery extends FrameLayout {
    /**
     * These fields are static so the receiver, moveOffScreen and removeWindow reach the current
     * widgets; each new view overwrites them in initView, and batteryBar and batteryText are plain
     * aliases of progressBar and percentText.
     */
    public static NumberProgressBar progressBar;
    public static TextView percentText;
    public static NumberProgressBar batteryBar;
    public static TextView batteryText;
    public static ImageView icon;
    public static MaterialCardView card;
    public static IntentFilter filter;
    public static BroadcastReceiver receiver;
    /**
     * Last raw screen coordinates of the finger, stored by updatePosition.
     */
    public static int lastX;
    public static int lastY;
    /**
     * Editor for "preferences_index", opened in initView; updatePosition writes the dragged
     * location through it.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public View_Xfc_Battery(Context context) {
        super(context);
        inflate(context, R.layout.xfc_battery, this);
        initView(context);
    }

    /**
     * Static entry used by the touch listener; it forwards the raw screen point so the window
     * centre follows the finger.
     */
    static void handleTouch(View_Xfc_Battery view, float rawX, float rawY) {
        view.updatePosition(rawX, rawY);

    }
    /**
     * Only acts while batteryShown is 1 and resets it to 0, so a second call does nothing.
     */
    public static void removeWindow(Context context) {
        // The receiver is unregistered first, through the context of the view held by
        // FloatWindowService; then the children are cleared and the window is detached
        // synchronously with removeViewImmediate.
        if (FloatWindowService.batteryShown == 1) {
            FloatWindowService.batteryView.getContext().unregisterReceiver(receiver);
            FloatWindowService.batteryView.removeAllViews();
            FloatWindowService.batteryWm.removeViewImmediate(FloatWindowService.batteryView);
            // 标记浮窗已隐藏
            FloatWindowService.batteryShown = 0;
        }
    }
    /**
     * Alias that only delegates to removeWindow.
     */
    public static void remove(Context context) { removeWindow(context); }
    private void initView(Context context) {
        // Display settings come from the private "preferences_index" file, while the drag switch
        // in the touch listener is read from the default preferences file.
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        progressBar = findViewById(R.id.battery_num_progressbar);
        percentText = findViewById(R.id.battery_num_txt);
        batteryBar = progressBar; batteryText = percentText;
        icon = findViewById(R.id.xfc_battery_icon);
        card = findViewById(R.id.xfc_battery_bg_card);

        // 设置图标是否显示
        boolean showBatteryIcon = prefs.getBoolean("prf_battery_icon_switch", true);

        ImageView batteryIcon = icon;

        if (batteryIcon != null) {
            batteryIcon.setVisibility(showBatteryIcon ? View.VISIBLE : View.GONE);
        }


        // Style 0 shows the progress bar; any other value shows the percentage text with its own
        // size, and the single colour and alpha go to whichever view is visible.
        int style = prefs.getInt("xfc_battery_style", 0);
        int color = prefs.getInt("xfc_battery_color", Color.GREEN);
        float alpha = prefs.getFloat("xfc_battery_alpha", 1f);

        if (style == 0) {
            progressBar.setVisibility(VISIBLE);
            percentText.setVisibility(GONE);
            progressBar.setColor(color);
            progressBar.setAlpha(alpha);
        } else {
            progressBar.setVisibility(GONE);
            percentText.setVisibility(VISIBLE);
            percentText.setTextColor(color);
            percentText.setAlpha(alpha);
            int textSize = prefs.getInt("xfc_battery_size", 15);
            percentText.setTextSize(textSize);

            // 同步图标大小（图标比文本稍大一点）
            ImageView batteryIconView = icon;
            if (batteryIconView != null) {
                // The icon side follows the text size: the default 15 sp gives 18, and at a
                // scaledDensity of 2.0 the width and height become 36 pixels, with the int cast
                // truncating any fraction.
                float iconTextSize = textSize * 1.2f; // 图标比文本大20%
                ViewGroup.LayoutParams layoutParams = batteryIconView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = (int)(iconTextSize * context.getResources().getDisplayMetrics().scaledDensity);
                    layoutParams.height = (int)(iconTextSize * context.getResources().getDisplayMetrics().scaledDensity);
                    batteryIconView.setLayoutParams(layoutParams);
                }
            }
        }

        // 设置图标颜色（在样式设置之后）
        ImageView colorIconView = icon;
        if (colorIconView != null) {
            // SRC_ATOP tints the icon's opaque pixels in the same colour as the bar or text, for
            // both styles.
            colorIconView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // 电池背景
        boolean battery_bg_switch = prefs.getBoolean("battery_bg_switch", false);
        if(battery_bg_switch){
            // With the switch on, the card gets a half-transparent grey fill and a 1 dp stroke
            // converted to pixels; otherwise the colour int 0x808080 has a zero alpha byte, so the
            // fill is fully transparent and no stroke is drawn.
            int backgroundColor   = 0x80808080;
            card.setCardBackgroundColor(backgroundColor);
            card.setStrokeWidth((int)(1.0f * context.getResources().getDisplayMetrics().density));
        }else{
            card.setCardBackgroundColor((int) 0x808080);
            card.setStrokeWidth(0);
        }

        // Dragging is wired only for style 1; in the bar style this listener is never attached.
        if (style == 1) {
            setOnTouchListener(touchListener);
        }

        filter  =  new  IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        receiver =new BroadcastReceiver () {
            @Override
            public void onReceive(Context context ,Intent intent) {
                // The percentage is level*100/scale in integer math: level 37 with scale 100 gives
                // 37, and level 180 with scale 200 gives 90. The style captured from initView
                // decides whether the bar or the text is updated.
                int level =intent.getIntExtra("level" ,0);
                int scale =intent.getIntExtra("scale" ,0);
                int percent  = level * 100 / scale;
                if (style == 0) {
                    progressBar.setProgress(percent);
                } else {
                    percentText.setText(percent + "%");
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver normally gets the current
        // level right after registering instead of waiting for the next change.
        context.registerReceiver(receiver, filter);
    }
    /**
     * Turns the bar red at full opacity, sets the shared layout params to x 2000, y 0 and
     * reapplies them to the window manager; initView must already have set progressBar, and
     * FloatWindowService must already have added the window.
     */
    public static void moveOffScreen() {
        progressBar.setColor(Color.RED);
        progressBar.setAlpha(1f);

        FloatWindowService.batteryParams.x = 2000;
        FloatWindowService.batteryParams.y = 0;
        FloatWindowService.batteryWm.updateViewLayout(FloatWindowService.batteryView, FloatWindowService.batteryParams);
    }
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Down, up and move are handled alike: each repositions the window only while
            // "prf_battery_mobile" (default false) is on in the default preferences.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 触摸下时，获取手指触摸位置
                    if(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_battery_mobile",false)){
                        handleTouch(View_Xfc_Battery.this, motionEvent.getRawX(), motionEvent.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 触摸离开时，获取手指触摸位置
                    if(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_battery_mobile",false)){
                        handleTouch(View_Xfc_Battery.this, motionEvent.getRawX(), motionEvent.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_battery_mobile",false)) {
                        // 触摸拖动时，更新浮窗位置
                        handleTouch(View_Xfc_Battery.this, motionEvent.getRawX(), motionEvent.getRawY());
                    }
                    break;
            }
            // Returning true consumes the down event, which lets the move and up events of the
            // same gesture reach this listener.
            return true;
        }
    };
    private void updatePosition(float rawX, float rawY) {
        lastX = (int) rawX;
        lastY = (int) rawY;
        // 更新浮窗的位置参数
        int x = (int)lastX - getMeasuredWidth() / 2;
        int y = (int)lastY - getMeasuredHeight() / 2;

        FloatWindowService.batteryParams.x = x;
        FloatWindowService.batteryParams.y = y;
        String pointxy = x+","+y;

        // The location is saved as an "x,y" string with commit, a synchronous write made on every
        // handled touch event, before the window layout is updated.
        prefsEditor.putString("xfc_battery_loc", pointxy);
        prefsEditor.commit();
        // 执行更新
        FloatWindowService.batteryWm.updateViewLayout(this, FloatWindowService.batteryParams);
    }
}
