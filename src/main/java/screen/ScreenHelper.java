package screen;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Fits a window to the whole screen: full-screen flag and, from API 28, content in the short-edge
 * display cutout.
 */
public class ScreenHelper {
    private static final ScreenHelper INSTANCE = new ScreenHelper();

    public static ScreenHelper getInstance() {
        return INSTANCE;
    }

    public void adaptWindow(Window window, Context context) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
