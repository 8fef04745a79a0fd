/*
 * Shows a draggable overlay panel with network receive speed, a clock, a repaint-rate counter, CPU
 * temperature and battery level. Its widgets sit in static fields, so static setters can restyle
 * whichever panel was built last. The constructor inflates the layout, and initViews looks up the
 * widgets and applies the saved color, size, alpha, background, visibility, order and orientation.
 * It then starts self-reposting runnables on this view's queue and a battery broadcast receiver.
 * Touch events, while prf_merge_mobile is on, center the window on the finger, save the position
 * and push it to FloatWindowService's window manager.
 */
package com.norvefen.zxzs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.FloatWindowService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class View_Xfc_Merge_Float extends LinearLayout {
    // UI组件
    public static TextView netText;
    public static TextView clockText;
    public static TextView fpsText;
    public static TextView cpuText;
    public static TextView batteryText;
    public static MaterialCardView cardBackground;
    public static LinearLayout netLayout;
    public static LinearLayout clockLayout;
    public static LinearLayout fpsLayout;
    public static LinearLayout cpuLayout;
    public static LinearLayout batteryLayout;
    public static LinearLayout container;
    /**
     * Last raw touch position in screen pixels, truncated to int by saveLocation.
     */
    public static int lastTouchX;
    public static int lastTouchY;
    /**
     * Receive-byte total from the previous traffic tick, paired with lastTimeMillis; zero means no
     * sample yet, so the first tick only records a baseline.
     */
    private static long lastRxBytes = 0;
    /**
     * Points at the private preferences_index file once initViews has run; applyPreferences and
     * saveLocation read or write through it, so initViews must run before them.
     */
    private static SharedPreferences prefs;
    // 配置相关
    private static SharedPreferences.Editor editor;
    private static IntentFilter batteryFilter;
    private static BroadcastReceiver batteryReceiver;
    /**
     * Set to true only after registerReceiver returns normally; removeFloatView checks it before
     * unregistering.
     */
    private static boolean receiverRegistered = false;
    // 网速统计
    private static long lastTimeMillis = 0;
    /**
     * Kept in a field so removeFloatView can cancel the traffic loop; the clock, FPS and CPU
     * runnables are anonymous and are not stored.
     */
    private static Runnable trafficRunnable;

    public View_Xfc_Merge_Float(Context context) {
        super(context);
        // Attaches the layout as children of this LinearLayout, so the findViewById calls in
        // initViews resolve against it.
        inflate(context, R.layout.xfc_merge_float, this);
        initViews(context);
    }

    /**
     * Recolors only direct children: TextViews get a text color and ImageViews a color filter,
     * while nested views and other types are left alone.
     */
    private void tintLayoutChildren(LinearLayout layout, int color) {
        if (layout == null) return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            }
        }
    }

    /**
     * Same loop as tintLayoutChildren but static, so the static setTextColor can use it without an
     * instance.
     */
    private static void tintLayoutChildrenStatic(LinearLayout layout, int color) {
        if (layout == null) return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            }
        }
    }

    /**
     * Defaults are white, 14 sp, full opacity, no background and every section shown; it runs in
     * initViews before any update loop starts.
     */
    private void applyPreferences(Context context) {
        int color = prefs.getInt("merge_color", Color.WHITE);
        float size = prefs.getFloat("merge_size", 14f);
        float alpha = prefs.getFloat("merge_alpha", 1.0f);
        boolean bgSwitch = prefs.getBoolean("merge_bg_switch", false);

        // 应用颜色
        tintLayoutChildren(netLayout, color);
        tintLayoutChildren(clockLayout, color);
        tintLayoutChildren(fpsLayout, color);
        tintLayoutChildren(cpuLayout, color);
        tintLayoutChildren(batteryLayout, color);

        // 应用字体大小
        if (netText != null) netText.setTextSize(size);
        if (clockText != null) clockText.setTextSize(size);
        if (fpsText != null) fpsText.setTextSize(size);
        if (cpuText != null) cpuText.setTextSize(size);
        if (batteryText != null) batteryText.setTextSize(size);

        // 应用透明度
        setAlpha(alpha);

        // 应用背景开关
        if (bgSwitch) cardBackground.setCardBackgroundColor(0x80808080);
        else cardBackground.setCardBackgroundColor(Color.TRANSPARENT);

        // 应用显示隐藏
        if (netLayout != null) {
            // GONE rather than INVISIBLE, so a hidden section takes no space in the row or column.
            netLayout.setVisibility(prefs.getBoolean("merge_show_net", true) ? VISIBLE : GONE);
        }
        if (clockLayout != null) {
            clockLayout.setVisibility(prefs.getBoolean("merge_show_clock", true) ? VISIBLE : GONE);
        }
        if (fpsLayout != null) {
            fpsLayout.setVisibility(prefs.getBoolean("merge_show_fps", true) ? VISIBLE : GONE);
        }
        if (cpuLayout != null) {
            cpuLayout.setVisibility(prefs.getBoolean("merge_show_cpuwd", true) ? VISIBLE : GONE);
        }
        if (batteryLayout != null) {
            batteryLayout.setVisibility(prefs.getBoolean("merge_show_battery", true) ? VISIBLE : GONE);
        }

        // 应用排序和布局方式
        applySortOrder();
    }

    /**
     * merge_sort_order is a comma-separated list of section indices 0 to 4, e.g. "4,1" shows
     * battery then clock and leaves the other sections out of the container even if their
     * visibility is on. An empty string falls back to clock, net, FPS, CPU, battery.
     */
    private void applySortOrder() {
        // 获取排序顺序
        String sortOrder = prefs.getString("merge_sort_order", "");
        // 创建映射
        Map<Integer, LinearLayout> map = new HashMap<>();
        map.put(0, netLayout);       // 网速
        map.put(1, clockLayout);     // 时间
        map.put(2, fpsLayout);       // 帧率
        map.put(3, cpuLayout);       // CPU温度
        map.put(4, batteryLayout);   // 电池
        // 清空容器
        if (container != null) {
            // Detaches every section first so the chosen ones can be re-added in the new order.
            container.removeAllViews();
            // 按照排序顺序添加视图
            if (!sortOrder.isEmpty()) {
                String[] parts = sortOrder.split(",");
                for (String part : parts) {
                    try {
                        // Non-integer entries are logged and skipped, and integers outside 0 to 4
                        // map to null and are skipped too.
                        int index = Integer.parseInt(part);
                        LinearLayout layout = map.get(index);
                        if (layout != null) {
                            container.addView(layout);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                int[] defaultOrder = {1, 0, 2, 3, 4};
                for (int orderIndex : defaultOrder) {
                    LinearLayout layout = map.get(orderIndex);
                    if (layout != null) {
                        container.addView(layout);
                    }
                }
            }
        }
        // 应用布局方式
        int layoutStyle = prefs.getInt("merge_layout_style", 1);
        // A merge_layout_style of 0 stacks sections vertically; any other value, including the
        // default 1, lays them out in a row.
        if (container != null) {
            if (layoutStyle == 0) {
                container.setOrientation(LinearLayout.VERTICAL);
            } else {
                container.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    }

    /**
     * Acts only while mergeShown is 1 and resets it to 0, so a second call does nothing. If
     * the receiver turns out not to be registered, IllegalArgumentException is caught and the flag
     * is still cleared.
     */
    public static void removeFloatView(Context context) {
        if (FloatWindowService.mergeShown == 1) {
            // 停止网速统计
            if (trafficRunnable != null) {
                FloatWindowService.mergeView.removeCallbacks(trafficRunnable);
            }
            // 取消广播接收器
            if (receiverRegistered && batteryReceiver != null) {
                try {
                    context.unregisterReceiver(batteryReceiver);
                    receiverRegistered = false;
                    batteryReceiver = null;
                } catch (IllegalArgumentException e) {
                    // 未注册
                    receiverRegistered = false;
                }
            }
            // 移除视图
            FloatWindowService.mergeView.removeAllViews();
            // Children are cleared first, then removeViewImmediate detaches the panel from the
            // window manager synchronously.
            FloatWindowService.mergeWm.removeViewImmediate(FloatWindowService.mergeView);
            FloatWindowService.mergeShown = 0;
        }
    }

    /**
     * Uses 1024-based units: 500 gives "500B/s", 1536 gives "1.5KB/s" and 3145728 gives "3.0MB/s".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private String formatSpeed(long speed) {
        if (speed < 1024) {
            return speed + "B/s";
        } else if (speed < 1024 * 1024) {
            return String.format("%.1fKB/s", speed / 1024.0);
        } else {
            return String.format("%.1fMB/s", speed / (1024.0 * 1024.0));
        }
    }

    private void registerBatteryReceiver(Context context) {
        batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // Percent is level divided by scale times 100, truncated, e.g. level 45 with scale
                // 50 gives 90.
                int batteryLevel = (int) ((level / (float) scale) * 100);
                if (batteryText != null) {
                    batteryText.setText(batteryLevel + "%");
                    // 强制更新布局
                    if (container != null) {
                        container.requestLayout();
                    }
                }
            }
        };
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
            // current battery state to onReceive right away.
            context.registerReceiver(batteryReceiver, batteryFilter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startClockUpdates(Context context) {
        // Runs on this view's message queue and reposts itself every second; if the view is not
        // yet attached, View.post holds the runnable until it is.
        post(new Runnable() {
            @Override
            public void run() {
                if (clockText != null) {
                    SimpleDateFormat sdf;
                    sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String time = sdf.format(new Date());
                    clockText.setText(time);
                    // 强制更新布局
                    if (container != null) {
                        container.requestLayout();
                    }
                }
                // Reposts even when clockText is null, so the loop never stops by itself.
                postDelayed(this, 1000);
            }
        });
    }

    private void startCpuTempUpdates(Context context) {
        // Same self-reposting pattern as the clock, but the sysfs file is read every two seconds.
        post(new Runnable() {
            @Override
            public void run() {
                if (cpuText != null) {
                    String temp = readCpuTemperature();
                    cpuText.setText(temp);
                    // 强制更新布局
                    if (container != null) {
                        container.requestLayout();
                    }
                }
                postDelayed(this, 2000);
            }
        });
    }

    private void startFpsUpdates(Context context) {
        // Reposts itself every 16 ms and counts its own runs, so the figure reflects how often
        // this runnable actually executes on the UI thread.
        post(new Runnable() {
            private long frameStartTime = System.currentTimeMillis();
            private int frameCount = 0;
            @Override
            public void run() {
                frameCount++;
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - frameStartTime;
                if (elapsedTime >= 1000) {
                    // Integer math over a window of at least 1000 ms, e.g. 58 runs in 1012 ms
                    // gives 57; the count and start time then reset for the next window.
                    int fps = (int) (frameCount * 1000 / elapsedTime);
                    if (fpsText != null) {
                        fpsText.setText(String.valueOf(fps));
                        // 强制更新布局
                        if (container != null) {
                            container.requestLayout();
                        }
                    }
                    frameCount = 0;
                    frameStartTime = currentTime;
                }
                postDelayed(this, 16);
            }
        });
    }

    private void startTrafficUpdates(Context context) {
        trafficRunnable = new Runnable() {
            @Override
            public void run() {
                long rxBytes = TrafficStats.getTotalRxBytes();
                TrafficStats.getTotalTxBytes();
                long currentTimeMillis = System.currentTimeMillis();
                // Both previous values must be positive, so the first tick only stores a baseline.
                if (lastRxBytes > 0 && lastTimeMillis > 0) {
                    long timeDiff = currentTimeMillis - lastTimeMillis;
                    long rxDiff = rxBytes - lastRxBytes;
                    // Bytes per second from the deltas, e.g. 2,048,000 bytes over 1000 ms gives
                    // 2048000, shown as "2.0MB/s".
                    long speed = (rxDiff * 1000) / timeDiff;
                    if (netText != null) {
                        netText.setText(formatSpeed(speed));
                        // 强制更新布局
                        if (container != null) {
                            container.requestLayout();
                        }
                    }
                }
                // The baseline moves every tick, so each reading covers only the last interval.
                lastRxBytes = rxBytes;
                lastTimeMillis = currentTimeMillis;
                postDelayed(this, 1000);
            }
        };
        post(trafficRunnable);
    }

    private void initViews(Context context) {
        // Overwrites the static prefs and editor; building another panel also replaces every
        // static widget reference, so the static setters act on the newest panel.
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // 初始化文本视图
        netText = findViewById(R.id.xfc_merge_net_txt);
        clockText = findViewById(R.id.xfc_merge_clock_txt);
        fpsText = findViewById(R.id.xfc_merge_fps_txt);
        cpuText = findViewById(R.id.xfc_merge_cpuwd_txt);
        batteryText = findViewById(R.id.xfc_merge_battery_txt);
        cardBackground = findViewById(R.id.xfc_merge_float_bg_card);
        // 初始化布局组
        netLayout = findViewById(R.id.xfc_merge_net_layout);
        clockLayout = findViewById(R.id.xfc_merge_clock_layout);
        fpsLayout = findViewById(R.id.xfc_merge_fps_layout);
        cpuLayout = findViewById(R.id.xfc_merge_cpuwd_layout);
        batteryLayout = findViewById(R.id.xfc_merge_battery_layout);
        container = findViewById(R.id.xfc_merge_float_container);
        // 应用偏好设置
        applyPreferences(context);
        // 设置触摸监听器
            setOnTouchListener(touchListener);
        // 启动所有更新
        startTrafficUpdates(context);
        startClockUpdates(context);
        startFpsUpdates(context);
        startCpuTempUpdates(context);
        registerBatteryReceiver(context);
    }

    /**
     * Uses the same 50% alpha grey as applyPreferences but does not store the choice.
     */
    public static void setBackground(boolean hasBackground) {
        if (cardBackground != null) {
            if (hasBackground) {
                cardBackground.setCardBackgroundColor(0x80808080);     //设置半透明背景
            } else {
                cardBackground.setCardBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Does not write merge_color, so a newly built panel takes its color from preferences again.
     */
    public static void setTextColor(int color) {
        tintLayoutChildrenStatic(netLayout, color);
        tintLayoutChildrenStatic(clockLayout, color);
        tintLayoutChildrenStatic(fpsLayout, color);
        tintLayoutChildrenStatic(cpuLayout, color);
        tintLayoutChildrenStatic(batteryLayout, color);
    }

    public static void setTextSize(float size) {
        if (netText != null) netText.setTextSize(size);
        if (clockText != null) clockText.setTextSize(size);
        if (fpsText != null) fpsText.setTextSize(size);
        if (cpuText != null) cpuText.setTextSize(size);
        if (batteryText != null) batteryText.setTextSize(size);
    }

    /**
     * Changes FloatWindowService.mergeView, not the instance this is called on. It does nothing
     * while that field is null.
     */
    public static void setViewAlpha(float alpha) {
        if (FloatWindowService.mergeView != null) {
            FloatWindowService.mergeView.setAlpha(alpha);
        }
    }

    /**
     * Reads the first line of thermal_zone0, which Linux reports in millidegrees Celsius, so 45230
     * becomes "45°C" by integer division. A missing file, an empty file or a non-numeric value
     * leaves "N/A".
     */
    private String readCpuTemperature() {
        String temp = "N/A";
        String path = "/sys/class/thermal/thermal_zone0/temp";

        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            String line = br.readLine();
            br.close();

            if (line != null) {
                int tempValue = Integer.parseInt(line);
                temp = (tempValue / 1000) + "°C";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Returns true for every event, so the panel consumes all touches and stays still when
     * prf_merge_mobile is off. DOWN, MOVE and UP each recenter the window while the preference is
     * on, and the default preferences are read on each event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prf_merge_mobile", false)) {
                        updateLocation(event.getRawX(), event.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prf_merge_mobile", false)) {
                        updateLocation(event.getRawX(), event.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prf_merge_mobile", false)) {
                        updateLocation(event.getRawX(), event.getRawY());
                    }
                    break;
            }
            return true;
        }
    };

    private void updateLocation(float rawX, float rawY) {
        saveLocation(rawX, rawY);
    }

    private void saveLocation(float x, float y) {
        // 更新触摸位置
        lastTouchX = (int) x;
        lastTouchY = (int) y;
        // 计算新的位置
        int newX = lastTouchX - getMeasuredWidth() / 2;
        int newY = lastTouchY - getMeasuredHeight() / 2;
        // 更新布局参数
        FloatWindowService.mergeParams.x = newX;
        FloatWindowService.mergeParams.y = newY;
        // 保存位置到SharedPreferences
        editor.putString("xfc_merge_float_loc", newX + "," + newY);
        // The position is saved as "x,y" under xfc_merge_float_loc, and commit writes to disk
        // synchronously on every move event.
        editor.commit();
        // 更新视图位置
        FloatWindowService.mergeWm.updateViewLayout(this, FloatWindowService.mergeParams);
    }
}
