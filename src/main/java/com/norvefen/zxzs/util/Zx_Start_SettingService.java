/*
 * Quick Settings tile service whose click opens Activity_Start in a new task; the add, remove and
 * listening callbacks only write debug log lines.
 */
package com.norvefen.zxzs.util;

import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.norvefen.zxzs.Activity_Start;

public class Zx_Start_SettingService extends TileService {
    //创建一个tag
    private final String tag = "QuickSettingService";
    private int state = 1;
    /**
     * Starting an activity from a non-Activity context, such as the application context used in
     * onClick, needs FLAG_ACTIVITY_NEW_TASK or Android rejects the launch.
     */
    public static void launchActivity(Context context, Class target) {
        Intent intent = new Intent();
        intent.setClass(context, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
    当用户向Quick Settings面板添加tile时被调用
     */
    @Override
    public void onTileAdded() {
        Log.d(tag, "onTileAdded");
    }

    @Override
    public void onTileRemoved() {
        Log.d(tag, "onTileRemoved");
    }

    // 用户点开了Quick Settings面板时被调用
    @Override
    public void onStartListening() {
        Log.d(tag, "onStartListening");
    }

    @Override
    public void onStopListening() {
        Log.d(tag, "onStopListening");
    }

    // 当用户点击这个tile时被调用
    @Override
    public void onClick() {
        // Uses the application context, so the launch works only because launchActivity adds the
        // new-task flag.
        Context app = getApplicationContext();
        launchActivity(app, Activity_Start.class);
    }
}
