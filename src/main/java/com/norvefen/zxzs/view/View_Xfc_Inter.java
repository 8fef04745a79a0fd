/*
 * Shows live network speed in a floating window. When the view is attached, a sampler reads the
 * device's total received and sent bytes and reposts itself every second. It turns each one-second
 * difference into a KB/s or MB/s label. Text size, colour, alpha, icons and background come from
 * preferences_index when the view is built. Dragging moves the window through FloatWindowService's
 * window manager and params and saves the position.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.TrafficStats;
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

/**
 * Floating network speed: download (and, in mode 1, upload) in KB/s or MB/s, sampled from
 * TrafficStats once a second the way NetWorkSpeedUtils computes it. Styled from the net_* keys of
 * preferences_index; the static fields hold the last view built, for OtherSettingsFragment.
 */
public class View_Xfc_Inter extends FrameLayout {
    /**
     * Each new instance overwrites these statics, so static callers such as setFree always act on
     * the views of the most recently built window.
     */
    public static TextView uploadText;
    public static TextView downloadText;
    public static ImageView uploadIcon;
    public static ImageView downloadIcon;
    public static MaterialCardView card;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Baseline totals in KB and the wall-clock time they were read; each sample differences
     * against them.
     */
    private long lastRxKb;
    private long lastTxKb;
    private long lastTime;
    /**
     * Set on attach and cleared on detach, so a run that has already started stops rescheduling
     * itself once the view leaves the window.
     */
    private boolean running;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            // Totals are counted since boot, so only the difference from the previous sample is
            // meaningful.
            long rx = TrafficStats.getTotalRxBytes() / 1024;
            long tx = TrafficStats.getTotalTxBytes() / 1024;
            long now = System.currentTimeMillis();
            long ms = now - lastTime;
            // The labels change only when time has advanced, which also keeps formatSpeed from
            // dividing by zero, and both totals are non-negative.
            if (ms > 0 && rx >= 0 && tx >= 0) {
                downloadText.setText(formatSpeed(rx - lastRxKb, ms));
                uploadText.setText(formatSpeed(tx - lastTxKb, ms));
            }
            // The baseline advances even when the labels were not updated, so the next sample
            // covers only the last interval.
            lastRxKb = rx;
            lastTxKb = tx;
            lastTime = now;
            postDelayed(this, 1000);
        }
    };

    public View_Xfc_Inter(Context context) {
        super(context);
        inflate(context, R.layout.xfc_inter, this);
        initView(context);
    }

    /** Kilobytes over milliseconds, one decimal: 300 KB over 1500 ms gives "200.0 KB/s". */
    public static String formatSpeed(long kb, long ms) {
        // Integer part and first decimal come from the same quotient and are truncated, not
        // rounded: 1000 KB over 1500 ms gives 666 remainder 1000, so "666.6 KB/s". ms must be
        // positive.
        long speed = kb * 1000 / ms;
        long decimal = kb * 1000 % ms * 10 / ms;
        if (speed < 1024) {
            return speed + "." + decimal + " KB/s";
        }
        // At 1024 KB/s or more the value is re-expressed in MB with a truncated decimal: speed
        // 1536 gives 1536 / 1024 = 1 and 512 * 10 / 1024 = 5, so "1.5 MB/s".
        return (speed / 1024) + "." + (speed % 1024 * 10 / 1024) + " MB/s";
    }

    private void initView(Context context) {
        // Every preference read below uses the named file "preferences_index", not the default
        // shared preferences that the touch listener reads.
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        uploadText = findViewById(R.id.xfc_inter_upload_view);
        downloadText = findViewById(R.id.xfc_inter_download_view);
        uploadIcon = findViewById(R.id.xfc_inter_upload_icon);
        downloadIcon = findViewById(R.id.xfc_inter_download_icon);
        card = findViewById(R.id.xfc_inter_bg_card);

        // Mode 0 shows the download only; 1 (default) shows upload and download.
        int mode = prefs.getInt("net_txt_mode", 1);
        int size = prefs.getInt("net_txt_size", 15);
        int color = prefs.getInt("net_txt_color", 0xFF00FF00);
        boolean showIcon = prefs.getBoolean("prf_net_icon_switch", true);

        uploadText.setTextSize(size);
        downloadText.setTextSize(size);
        uploadText.setTextColor(color);
        downloadText.setTextColor(color);
        // In download-only mode the upload icon is hidden together with its text, even when icons
        // are enabled.
        uploadText.setVisibility(mode == 0 ? GONE : VISIBLE);
        uploadIcon.setVisibility(showIcon && mode != 0 ? VISIBLE : GONE);
        downloadIcon.setVisibility(showIcon ? VISIBLE : GONE);
        applyIconStyle(uploadIcon, size, color);
        applyIconStyle(downloadIcon, size, color);

        // Alpha applies to the whole frame, so background, icons and text fade together.
        setAlpha(prefs.getFloat("net_txt_alpha", 1.0f));

        // With the background on, the card is half-transparent grey (alpha byte 0x80) with a 1 dp
        // stroke; otherwise the same grey has alpha 0 and no stroke, so nothing shows behind the
        // text.
        if (prefs.getBoolean("net_bg_switch", false)) {
            card.setCardBackgroundColor(0x80808080);
            card.setStrokeWidth((int) (1.0f * context.getResources().getDisplayMetrics().density));
        } else {
            card.setCardBackgroundColor(0x808080);
            card.setStrokeWidth(0);
        }

        setOnTouchListener(touchListener);
    }

    /** The icon is tinted like the text and is 1.2 times the text size. */
    private static void applyIconStyle(ImageView iconView, int size, int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        // setTextSize(int) is in sp, so scaledDensity keeps the icon in step with the text: size
        // 15 at scaledDensity 2 gives 15 * 1.2 * 2 = 36 px square.
        float scaled = iconView.getContext().getResources().getDisplayMetrics().scaledDensity;
        lp.width = (int) (size * 1.2f * scaled);
        lp.height = (int) (size * 1.2f * scaled);
        iconView.setLayoutParams(lp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taking the baseline on attach makes the first label cover the first second after
        // showing, not all traffic since boot.
        lastRxKb = TrafficStats.getTotalRxBytes() / 1024;
        lastTxKb = TrafficStats.getTotalTxBytes() / 1024;
        lastTime = System.currentTimeMillis();
        running = true;
        postDelayed(sampler, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag and removing the pending callback together stop the loop whether or
        // not a run is queued.
        running = false;
        removeCallbacks(sampler);
    }

    /** Acts only while interShown is 1 and resets it to 0, so a second call does nothing. */
    public static void remove(Context context) {
        if (FloatWindowService.interShown == 1) {
            FloatWindowService.interView.removeAllViews();
            FloatWindowService.interWm.removeView(FloatWindowService.interView);
            FloatWindowService.interShown = 0;
        }
    }

    /** Trial style: red, size 15, opaque, moved to x = 2000. Preferences are untouched. */
    public static void setFree() {
        uploadText.setTextColor(Color.RED);
        downloadText.setTextColor(Color.RED);
        uploadText.setTextSize(15);
        downloadText.setTextSize(15);
        uploadIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        downloadIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        FloatWindowService.interView.setAlpha(1f);
        FloatWindowService.interParams.x = 2000;
        FloatWindowService.interParams.y = 30;
        FloatWindowService.interWm.updateViewLayout(FloatWindowService.interView, FloatWindowService.interParams);
    }

    /** Drags while "prf_net_mobile" is on (default on); the window is centred on the finger. */
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Down, move and up all reposition the window, so even a plain tap recentres it on the
            // finger.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prf_net_mobile", true)) {
                        updatePosition(event.getRawX(), event.getRawY());
                    }
                    break;
            }
            // Returning true consumes the down event, which is what keeps move and up events
            // arriving for this gesture.
            return true;
        }
    };

    /** Saved as "x,y" under xfc_inter_loc, which showInter reads. */
    private void updatePosition(float rawX, float rawY) {
        // Centring uses the measured size: a finger at 500,300 on a 200 by 80 view gives x = 400,
        // y = 260.
        int x = (int) rawX - getMeasuredWidth() / 2;
        int y = (int) rawY - getMeasuredHeight() / 2;
        FloatWindowService.interParams.x = x;
        FloatWindowService.interParams.y = y;
        // Saved on every move event; apply writes asynchronously, so frequent drags do not block
        // the UI thread.
        prefsEditor.putString("xfc_inter_loc", x + "," + y);
        prefsEditor.apply();
        FloatWindowService.interWm.updateViewLayout(this, FloatWindowService.interParams);
    }
}
