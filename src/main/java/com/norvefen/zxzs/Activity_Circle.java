package com.norvefen.zxzs;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norvefen.zxzs.mods.Zxjl_Mode;
import app.crosshair.CrosshairOverlay;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

/**
 * Invisible pass-through screen that toggles the circle crosshair from whether it is shown and then
 * finishes at once.
 */
public class Activity_Circle extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Zxjl_Mode.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(new android.view.View(this));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overridePendingTransition(0,0);

        Log.d("Activity_Circle", "开始处理圆圈准星切换");
        boolean isCircleClose = CrosshairOverlay.getInstance(this).isCrosshairVisible(2);
        if(isCircleClose) {
            View_Xfc_Crosshair.set_circle_close(this);
        } else {
            FloatWindowService.toggleCircle(getApplicationContext());
        }
        finish();
        // Repeated after finish() so the closing transition also runs without animation.
        overridePendingTransition(0, 0);
        Log.d("Activity_Circle", "圆圈准星切换完成");
    }
}
