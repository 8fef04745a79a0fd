/*
 * Static helpers that turn uris, file paths, drawables and views into Bitmaps, resolve a picked
 * image to a readable file path, and write a bitmap into the shared gallery. The loaders return
 * null on failure instead of throwing, and the methods with alternate names only delegate. getPath
 * tries a file uri's own path, then the media store's DATA column, then a copy of the stream in
 * private storage. saveBitmap inserts a MediaStore entry, writes a PNG into it, and reports the
 * result by toast and by its return value.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Loading bitmaps from uris, paths, drawables and views; saving an icon to the gallery. */
public final class BitmapLoader {

    private BitmapLoader() {}

    /** Decodes the image behind a content or file uri; null on failure. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) return null;
        // try-with-resources closes the stream; open failures such as a missing file or denied
        // access are caught and give null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes an image file; null on failure. */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) return null;
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadFromPath(Context context, String path) {
        return loadBitmap(context, path);
    }

    public static Bitmap loadFromUri(Context context, Uri uri) {
        return loadBitmap(context, uri);
    }

    /** The avatar saved under user_image_path in preferences_index. */
    public static Bitmap loadUserImage(Context context) {
        String path = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE)
                .getString("user_image_path", "main");
        return loadBitmap(context, path);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        // The drawable's own bitmap is returned, not a copy, so the caller shares it with the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables that have none; clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /** Draws a laid-out view into a bitmap of its size. */
    public static Bitmap viewToBitmap(View view) {
        // Before layout the view's size is 0, which gives a 1x1 bitmap.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A file path for a picked image: the media store's path when it gives one, else a copy of the
     * content in the app's files dir. null on failure.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The DATA column can be null or point to a file this app cannot read; either case
                // falls through to copying.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
        }
        // The millisecond timestamp gives each copy its own file name.
        File copy = new File(context.getFilesDir(), "picked_" + System.currentTimeMillis() + ".png");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream may return null for some providers.
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /** Saves the icon as a PNG in the gallery (Pictures) and says whether it worked. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        boolean ok = false;
        if (bitmap != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH exists from API 29; older versions use the media store's default
            // location.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            try {
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                        // compress reports failure as false; PNG is lossless, so the quality 100
                        // has no effect.
                        ok = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Shown for a null bitmap too, so this must run on a thread with a Looper, normally the
        // main thread.
        Toast.makeText(context, ok ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
        return ok;
    }

    public static boolean saveImage(Context context, Bitmap bitmap, String name) {
        return saveBitmap(context, bitmap, name);
    }
}
