package com.norvefen.zxzs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.crosshair.CrosshairOverlay;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

/**
 * Invisible activity that toggles the laser crosshair and finishes immediately.
 */
public class Activity_Laser extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Zxjl_Mode.applyTheme(this);
        super.onCreate(savedInstanceState);
        View gestureView = new View(this);
        setContentView(gestureView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overridePendingTransition(0, 0);

        Log.d("Activity_Laser", "开始处理激光准星切换");
        // Whether the laser is shown decides the direction. When it is shown it is closed, and when it
        // is hidden it is opened.
        boolean isLaserOpen = CrosshairOverlay.getInstance(this).isCrosshairVisible(3);
        if (isLaserOpen) {
            View_Xfc_Crosshair.set_laser_close(this);
        } else {
            FloatWindowService.toggleJgzx(getApplicationContext());
        }
        finish();
        // This runs after finish() so the exit is also not animated.
        overridePendingTransition(0, 0);
        Log.d("Activity_Laser", "激光准星切换完成");
    }
}
