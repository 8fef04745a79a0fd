package com.norvefen.zxzs;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norvefen.zxzs.mods.Zxjl_Mode;
import app.crosshair.CrosshairOverlay;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

/**
 * Invisible pass-through screen that toggles the cross crosshair from whether it is shown and then
 * finishes at once.
 */
public class Activity_Cross extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Zxjl_Mode.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(new android.view.View(this));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overridePendingTransition(0,0);

        Log.d("Activity_Cross", "开始处理十字准星切换");
        boolean isAllCrossClose = CrosshairOverlay.getInstance(this).isCrosshairVisible(1);
        if(isAllCrossClose) {
            View_Xfc_Crosshair.set_cross_close(this);
        } else {
            FloatWindowService.toggleAllZx(getApplicationContext());
        }
        finish();
        // Repeated after finish() so the closing transition also runs without animation.
        overridePendingTransition(0, 0);
        Log.d("Activity_Cross", "十字准星切换完成");
    }
}
