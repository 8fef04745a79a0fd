/*
 * Shows a splash screen with the installed app version, makes the window full screen, then after a
 * half-second countdown opens MainActivity and closes itself. onCreate applies the theme before
 * inflating the layout, fills in the version text, then sets the window flags. onResume restarts
 * the shared timer and onStop cancels it, so leaving the screen before it fires stops the jump to
 * MainActivity, and coming back restarts the full wait.
 */
package com.norvefen.zxzs.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;

import app.crosshair.WindowCutoutUtil;
import com.norvefen.zxzs.MainActivity;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import rom.RomUtils;

public class StartActivity extends BaseActivity {
    /**
     * One-shot timer: the interval equals the total of 500 ms, so only onFinish does any work.
     */
    CountDownTimer splashTimer = new CountDownTimer(500, 500) {
        @Override
        public void onFinish() {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so pressing Back in MainActivity
            // does not return here.
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /***
     * 设置窗口使用刘海区域
     */
    private void setupWindowFlags() {
        int systemVersion = Build.VERSION.SDK_INT;
        // Cutout attributes are applied only from API 28; older versions go straight to the
        // immersive flags.
        if (systemVersion >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowCutoutUtil.setCutoutMode(lp, 1);
            getWindow().setAttributes(lp);
        }
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode plus the layout flags let content draw under the hidden status and
        // navigation bars, and bars swiped into view hide again by themselves.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        //MIUI 且 Android 8.0 时通过反射添加额外窗口标志
        if (isMiuiRom() && systemVersion == 26) {
            try {
                Window window = getWindow();
                // Looked up by reflection because addExtraFlags is not public Window API; if it is
                // missing, the exception is logged and the splash continues.
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(window, 0x00000500);
            } catch (Exception e) {
                Log.i("TAG", "addExtraFlags not found.");
            }
        }
    }

    /**
     * 检查是否是MIUI
     */
    public boolean isMiuiRom() {
        return RomUtils.isRom("MIUI");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_start_main);
        // 获取程序版本信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //本地应用版本号显示
        ((TextView) findViewById(R.id.start_ver_txt)).setText(packageInfo.versionName + "");
        setupWindowFlags();
    }

    @Override
    protected void onResume() {
        // Cancelling first means a resume never leaves two runs going, and each resume restarts
        // the full 500 ms.
        splashTimer.cancel();
        splashTimer.start();
        super.onResume();
    }

    @Override
    protected void onStop() {
        splashTimer.cancel();
        super.onStop();
    }


}
