/*
 * Writes the given display-cutout mode into window layout params, leaving every other field as it
 * was.
 */
package app.crosshair;

import android.view.WindowManager;

public abstract class WindowCutoutUtil {

    public static void setCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
