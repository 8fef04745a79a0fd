package util;

import android.content.Context;

import com.norvefen.zxzs.IndexFragment;

import app.crosshair.CrosshairPrefsFragment;

/** Refreshes the home card and the crosshair settings summaries after the crosshair changed. */
public final class ScreenRefresher {

    private ScreenRefresher() {}

    public static void refresh(Context context) {
        IndexFragment.refreshSettings(context);
        CrosshairPrefsFragment.refreshSummaries(context);
    }
}
