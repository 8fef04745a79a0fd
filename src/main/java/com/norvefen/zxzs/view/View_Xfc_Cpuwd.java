/*
 * Shows the battery temperature in a floating overlay window and keeps its look and position in
 * preferences. The constructor inflates the layout, and initViews then reads the
 * "preferences_index" preferences, styles the text, icon and background card, registers a battery
 * broadcast receiver and attaches a drag listener. The views, the editor and the receiver are kept
 * in static fields, which the static setters and removeFromWindow use together with the window
 * state held in FloatWindowService (cpuView, cpuWm, cpuParams, cpuShown). So an instance must be
 * built, and for moves also attached, before those static methods are called.
 */
package com.norvefen.zxzs.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.FloatWindowService;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class View_Xfc_Cpuwd extends FrameLayout {

    /**
     * Inflates the layout into this frame before initViews, so the findViewById lookups there can
     * find the text, icon and card. Each new instance overwrites the static fields that the
     * setters below share.
     */
    public View_Xfc_Cpuwd(Context context) {
        super(context);
        View.inflate(context, R.layout.xfc_cpuwd_view, this);
        initViews(context);
    }

    /**
     * Opened on the "preferences_index" file by initViews and shared by the static setters and
     * savePosition, so none of them can write until an instance has been built.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    // 触碰/拖动
    public static int posX;
    public static int posY;

    // 视图组件
    public static TextView tempText = null;
    public static ImageView iconView = null;
    public static MaterialCardView bgCard = null;
    public static ImageView icon;
    public static MaterialCardView card;
    /**
     * Only the receiver of the most recently built instance is kept, and that is the one
     * removeFromWindow unregisters.
     */
    private static BroadcastReceiver receiver;

    // 移除window
    public static void removeFromWindow(Context context) {
		// cpuShown serves as the shown flag, and clearing it at the end makes a second call do
		// nothing.
		if (FloatWindowService.cpuShown == 1) {
			// Unregisters through cpuView's context, which is the same context
			// registerBatteryReceiver used through getContext(). This has to run before cpuView is
			// set to null below.
			FloatWindowService.cpuView.getContext().unregisterReceiver(receiver);
			FloatWindowService.cpuView.removeAllViews();
			FloatWindowService.cpuWm.removeView(FloatWindowService.cpuView);

			FloatWindowService.cpuView = null;
			FloatWindowService.cpuShown = 0;
		}
	}
	
	
    public static void remove(Context context) { removeFromWindow(context); }

    // 视图初始化
    private void initViews(Context context) {

        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // 温度
        tempText = findViewById(R.id.xfc_cupwd_mTextView);
        // 图标
        iconView = findViewById(R.id.xfc_battery_wd_icon);
        icon = iconView;

        // GONE rather than INVISIBLE frees the icon's space in the layout when the switch is off.
        boolean showIcon = prefs.getBoolean("prf_battery_wd_icon_switch", true);
        if (iconView != null) {
            iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        }

        // 注册接收器
        registerBatteryReceiver();

        this.setOnTouchListener(touchListener);


        // 属性
        int color = prefs.getInt("xfc_battery_wd_color", Color.GREEN);
        int size = prefs.getInt("xfc_battery_wd_size", 15);
        int alpha = prefs.getInt("xfc_battery_wd_alpha", 100);

        tempText.setTextColor(color);
        tempText.setTextSize(size);
        // Alpha is stored from 0 to 100 and scaled here, so 80 becomes 0.8.
        tempText.setAlpha(alpha / 100f);

        if (iconView != null) {
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            float iconSize = size * 1.2f; // 图标比文字稍大
            android.view.ViewGroup.LayoutParams iconLp = iconView.getLayoutParams();
            if (iconLp != null) {
                // The icon side is 1.2 times the text size in sp, converted to pixels with
                // scaledDensity. Size 15 gives 18 sp, which is 36 px at a scaledDensity of 2.0.
                iconLp.width = (int) (iconSize * context.getResources().getDisplayMetrics().scaledDensity);
                iconLp.height = (int) (iconSize * context.getResources().getDisplayMetrics().scaledDensity);
                iconView.setLayoutParams(iconLp);
            }
        }

        // 背景
        boolean showBg = prefs.getBoolean("battery_wd_bg_switch", false);
        bgCard = findViewById(R.id.xfc_battery_wd_bg_card);
        card = bgCard;
        if (showBg) {
            // With the switch on, the card gets a half-opaque grey fill (alpha byte 0x80) and a 1
            // dp outline. With it off, the same grey has alpha 0, so the card is fully transparent
            // and has no border.
            bgCard.setCardBackgroundColor(0x80808080);
            bgCard.setStrokeWidth((int) (1 * context.getResources().getDisplayMetrics().density));
        } else {
            bgCard.setCardBackgroundColor(0x00808080);
            bgCard.setStrokeWidth(0);
        }

    }

    // 自由移动 - 初始化位置
    public static void set_free_xfc_Cpuwd(Context context) {
        // Resets the look to red, size 15 and full opacity and puts the window at x 0, y 50.
        // Nothing is written to preferences, so the next initViews brings back the saved look. It
        // uses tempText, cpuParams, cpuWm and cpuView directly, so the overlay must be shown.
        tempText.setTextColor(Color.RED);
        tempText.setTextSize(15);
        tempText.setAlpha(1f);

        FloatWindowService.cpuParams.x = 0;
        FloatWindowService.cpuParams.y = 50;
        FloatWindowService.cpuWm.updateViewLayout(FloatWindowService.cpuView, FloatWindowService.cpuParams);
    }

    // 颜色
    public static void set_battery_wd_color(int color) {
        tempText.setTextColor(color);
        // Saves under the key initViews reads. The SRC_ATOP filter tints the icon only where it is
        // drawn, so its shape keeps its own transparency.
        prefsEditor.putInt("xfc_battery_wd_color", color);
        prefsEditor.apply();
        prefsEditor.commit();
        if (iconView != null) {
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // 大小
    public static void set_battery_wd_size(int size) {
        tempText.setTextSize(size);
        prefsEditor.putInt("xfc_battery_wd_size", size);
        prefsEditor.apply();
        prefsEditor.commit();
        if (iconView != null) {
            // Uses the same 1.2 factor and scaledDensity conversion as initViews, so both paths
            // give the icon the same size.
            float iconSize = size * 1.2f; // 图标比文字稍大
            android.view.ViewGroup.LayoutParams iconLp = iconView.getLayoutParams();
            if (iconLp != null) {
                iconLp.width = (int) (iconSize * iconView.getContext().getResources().getDisplayMetrics().scaledDensity);
                iconLp.height = (int) (iconSize * iconView.getContext().getResources().getDisplayMetrics().scaledDensity);
                iconView.setLayoutParams(iconLp);
            }
        }
    }

    // 透明度
    public static void set_battery_wd_alpha(int a) {
        // a is a percentage, so 50 gives half opacity. Only the text fades; the icon's alpha is
        // left alone.
        float f = a / 100f;
        tempText.setAlpha(f);
        prefsEditor.putInt("xfc_battery_wd_alpha", a);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    // 移动方案
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (view, event) -> {
        // Moving is allowed only when "prf_battery_wd_ontonch" is true in the default preferences,
        // a different file from "preferences_index". Down, move and up each place the window under
        // the finger. Every path returns true, so the view takes all touches even while moving is
        // off.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_battery_wd_ontonch", false)) {
                    savePosition(event.getRawX(), event.getRawY());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_battery_wd_ontonch", false)) {
                    savePosition(event.getRawX(), event.getRawY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_battery_wd_ontonch", false)) {
                    savePosition(event.getRawX(), event.getRawY());
                    return true;
                }
                break;
        }
        return true;
    };

    // 记录位置和参数
    private void savePosition(float x, float y) {
        posX = (int) x;
        posY = (int) y;

        // Subtracting half the measured size keeps the view centred under the finger. A touch at
        // 500,800 on a 100 by 40 view gives x 450, y 780.
        int rawX = posX - (getMeasuredWidth() / 2);
        int rawY = posY - (getMeasuredHeight() / 2);

        FloatWindowService.cpuParams.x = rawX;
        FloatWindowService.cpuParams.y = rawY;
        // Written on every event, so the last point of a drag is the one left stored.
        prefsEditor.putInt("xfc_battery_wd_x", rawX);
        prefsEditor.putInt("xfc_battery_wd_y", rawY);
        prefsEditor.apply();
        prefsEditor.commit();
        FloatWindowService.cpuWm.updateViewLayout(this, FloatWindowService.cpuParams);
    }

    // 监听电池数据
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division drops
                // the fraction. 372 shows as 37℃, and a missing extra shows as 0℃.
                tempText.setText((temperature / 10) + "℃");
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current value at once and
        // the text is filled without waiting for the next change.
        getContext().registerReceiver(receiver, filter);
    }
}
