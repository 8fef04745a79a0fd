package com.norvefen.zxzs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norvefen.zxzs.launcher.AppWidget_Check;

import util.ScreenRefresher;

/** Tells the screens and the home-screen widget that the crosshair or the favourites changed. */
public final class SwitchRegistry {

    private SwitchRegistry() {}

    /** Home card and settings summaries. */
    public static void refresh(Context context) {
        ScreenRefresher.refresh(context);
    }

    /** Asks the home-screen widget to redraw. */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, AppWidget_Check.class));
        if (ids == null || ids.length == 0) return;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setClass(context, AppWidget_Check.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /** A new crosshair image or symbol was set. */
    public static void notifyCrosshairSet(Context context) {
        refresh(context);
        refreshWidgets(context);
    }

    /** The favourites list changed. */
    public static void notifyFavoritesChanged(Context context) {
        refresh(context);
    }
}
