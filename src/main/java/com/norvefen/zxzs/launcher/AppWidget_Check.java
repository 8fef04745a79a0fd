/*
 * An app-widget provider whose two buttons toggle overlays. updateWidget binds each button to a
 * broadcast aimed back at this class, carrying one of two action strings. onReceive matches that
 * action, flips the index overlay or the crosshair overlay, then reruns onUpdate for every placed
 * instance. Whether each overlay is showing is read from FloatWindowService.indexShown and from
 * CrosshairOverlay.
 */
package com.norvefen.zxzs.launcher;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

import app.crosshair.CrosshairOverlay;

import strings.StringDecoder;

public class AppWidget_Check extends AppWidgetProvider {

    /**
     * Both actions are compared in onReceive; if they decoded to the same string, one click would
     * run both branches.
     */
    private static final String ACTION_INDEX = StringDecoder.decode("");
    private static final String ACTION_TENZX = StringDecoder.decode("");

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo1);

        Intent intent = new Intent();
        intent.setClass(context, AppWidget_Check.class);
        intent.setAction(ACTION_INDEX);

        // Both PendingIntents use request code 0 but stay separate because their actions differ;
        // with FLAG_UPDATE_CURRENT, equal intents would share one PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.demo111, PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intent2 = new Intent();
        intent2.setClass(context, AppWidget_Check.class);
        intent2.setAction(ACTION_TENZX);

        remoteViews.setOnClickPendingIntent(R.id.demo222, PendingIntent.getBroadcast(context, 0,
                intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    @Override
    public void onEnabled(Context context) {

        Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {

        // An empty id array updates nothing.
        for (int appWidgetId : iArr) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class turns standard widget broadcasts into onUpdate or onEnabled calls; the
        // custom button actions fall through to the checks below.
        super.onReceive(context, intent);
        // Wraps the receiver's context in the app theme, so overlay views started from here are
        // styled like the app.
        context = new ContextThemeWrapper(context, R.style.AppTheme);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (intent.getAction().equals(ACTION_INDEX)) {
            // Zero means the index overlay is not showing, so a click opens it; any other value
            // closes it.
            if (FloatWindowService.indexShown == 0) {
                FloatWindowService.startIndexOverlay(context);
            } else {
                View_Xfc_Index.disable(context);
            }
            // Rebinds the buttons on all instances of this provider after the toggle.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_Check.class)));
        }
        if (intent.getAction().equals(ACTION_TENZX)) {
            // Only crosshair 1 is checked: hidden toggles the crosshairs on, visible closes them.
            if (!CrosshairOverlay.getInstance(context).isCrosshairVisible(1)) {
                Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                FloatWindowService.toggleAllZx(context);
            } else {
                Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                View_Xfc_Crosshair.set_cross_close(context);
            }
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_Check.class)));
        }
    }

    /**
     * Nothing is released when the last widget is removed.
     */
    @Override
    public void onDisabled(Context context) {
    }

}
