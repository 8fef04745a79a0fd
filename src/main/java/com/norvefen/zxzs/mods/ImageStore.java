package com.norvefen.zxzs.mods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Crosshair pictures by name: those the app saved (favourites, designs) are files in the app's
 * files dir, the bundled ones are assets. Zxjl_Mode.saveFavoriteImage writes the first kind.
 */
public final class ImageStore {

    private ImageStore() {}

    /** files/<name> first, then the asset of that name; null when neither exists. */
    public static Bitmap loadImage(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (file.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) return bitmap;
        }
        return Zxjl_Mode.loadAssetBitmap(context, name);
    }
}
