package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Package facts, screen class and small view-geometry helpers. */
public final class DeviceUtils {

    private DeviceUtils() {}

    /** Label of the given installed package, or "" when it is not found. */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Package name as the package manager reports it, or "" when it is not found. */
    public static String getAppPackageName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? "" : info.packageName;
    }

    /** Version name of the given package, or "" when it is not found. */
    public static String getAppVersion(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Last update time of the given package as "yyyy-MM-dd HH:mm:ss", or "" when it is not found. */
    public static String getAppUpdateTime(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        if (info == null) return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(info.lastUpdateTime));
    }

    /** This app's version name. */
    public static String getVersionName(Context context) {
        return getAppVersion(context, context.getPackageName());
    }

    /** This app's package name. */
    public static String getPackName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Smallest width of 600dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Screen size class large or xlarge. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Current width of 600dp or more (a phone in landscape counts). */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** Sets width and height in px (-1 = MATCH_PARENT, -2 = WRAP_CONTENT). */
    public static void setSize(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    /** Moves the view by px from where its layout puts it: edge "left" (x) or "top" (y). */
    public static void setPosition(String edge, int px, View view) {
        if (view == null) return;
        if ("left".equals(edge)) {
            view.setTranslationX(px);
        } else if ("top".equals(edge)) {
            view.setTranslationY(px);
        }
    }
}
