package com.norvefen.zxzs;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Calendar;

import app.util.BitmapLoader;

/** The two helpers of the legacy hub that ForvxActivity calls. */
public class mod {

    /** The hour of the day, 0-23, for the night theme. */
    public static int getTimeh() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Saves the picture to the gallery. */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        BitmapLoader.saveBitmap(context, bitmap, "qcr_" + System.currentTimeMillis() + ".png");
    }
}
