/*
 * Keeps a single full-screen overlay window that draws up to three crosshair layers above other
 * apps. getInstance builds it once with the application context, and the constructor prepares the
 * window parameters and one View_Xfc_Crosshair view. showCrosshair adds the window and makes one
 * layer visible. hideCrosshair hides one layer and removes the window once no layer is visible.
 * The added flag keeps addView and removeView from running twice. Layer types are 1, 2 and 3,
 * matched to the cross, circle and laser layout IDs.
 */
package app.crosshair;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norvefen.zxzs.R;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;
import com.norvefen.zxzs.mods.Zxjl_Mode;

public class CrosshairOverlay {

    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private WindowManager windowManager;
    private View crosshairView;
    private boolean added = false;
    private static CrosshairOverlay instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private CrosshairOverlay(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // 获取WindowManager
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // 构造WindowManager.LayoutParams
        this.layoutParams = new WindowManager.LayoutParams();

        // 设置LayoutParams的类型，以便在其他应用之上添加视图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps; older versions use TYPE_PHONE.
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置LayoutParams的格式
        this.layoutParams.format = PixelFormat.RGBA_8888;

        // 设置窗口的宽度和高度
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口的位置
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;

        // 设置窗口的标志：不获取焦点、不接收触摸，并在整个屏幕内布局
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        //设置窗口显示重心
        this.layoutParams.gravity = Gravity.CENTER;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowCutoutUtil.setCutoutMode(layoutParams, 1);//1 即 SHORT_EDGES，允许窗口延伸到短边的刘海区域
        }

        // 设置透明度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12, touches pass through an untouchable overlay to the app below only
            // when its alpha is at most 0.8 by default; 0.79 stays under that limit.
            layoutParams.alpha = 0.79f;
        }

        // Receives the fully built params; this same object is what addToWindow later passes to
        // addView.
        Zxjl_Mode.applyRecordSettings(context, layoutParams);

        // The view is created once and reused for every add and remove.
        crosshairView = new View_Xfc_Crosshair(this.context);
    }

    /**
     * Only the first caller's context decides the instance; later calls get the same instance
     * whatever context they pass.
     */
    public static synchronized CrosshairOverlay getInstance(Context context) {
        if (instance == null) {
            instance = new CrosshairOverlay(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when at least one of the three layers is VISIBLE.
     */
    private boolean hasVisibleCrosshair() {
        View crossView = crosshairView.findViewById(R.id.layout_crosshair_cross);
        View circleView = crosshairView.findViewById(R.id.layout_crosshair_circle);
        View laserView = crosshairView.findViewById(R.id.layout_crosshair_laser);

        return crossView.getVisibility() == View.VISIBLE ||
                circleView.getVisibility() == View.VISIBLE ||
                laserView.getVisibility() == View.VISIBLE;
    }

    /**
     * added tracks whether the view is in the window, so repeated calls do nothing instead of
     * calling removeView or addView a second time.
     */
    public void removeFromWindow() {
        if (added) {
            windowManager.removeView(crosshairView);
            added = false;
        }
    }

    public void addToWindow() {
        if (!added) {
            windowManager.addView(crosshairView, layoutParams);
            added = true;
        }
    }

    /**
     * Returns false and changes nothing for a type other than 1, 2 or 3. For example, with cross
     * and circle both visible, hideCrosshair(2) hides the circle, the cross keeps the window in
     * place, and the method returns true.
     */
    public boolean hideCrosshair(int type) {
        View crossView = crosshairView.findViewById(R.id.layout_crosshair_cross);
        View circleView = crosshairView.findViewById(R.id.layout_crosshair_circle);
        View laserView = crosshairView.findViewById(R.id.layout_crosshair_laser);

        if (type == 1) {
            crossView.setVisibility(View.GONE);
        } else if (type == 2) {
            circleView.setVisibility(View.GONE);
        } else if (type == 3) {
            laserView.setVisibility(View.GONE);
        } else {
            return false;
        }

        // If all are hidden, remove the view
        if (!hasVisibleCrosshair()) {
            removeFromWindow();
        }

        return true;
    }

    /**
     * Checks only the layer's visibility flag, not whether the window is currently added.
     */
    public boolean isCrosshairVisible(int type) {
        View crossView = crosshairView.findViewById(R.id.layout_crosshair_cross);
        View circleView = crosshairView.findViewById(R.id.layout_crosshair_circle);
        View laserView = crosshairView.findViewById(R.id.layout_crosshair_laser);

        if (type == 1) {
            return crossView.getVisibility() == View.VISIBLE;
        } else if (type == 2) {
            return circleView.getVisibility() == View.VISIBLE;
        } else if (type == 3) {
            return laserView.getVisibility() == View.VISIBLE;
        }

        return false;
    }

    /**
     * The window is added before any visibility changes; a type outside 1 to 3 still adds the
     * window but makes no layer visible.
     */
    public void showCrosshair(int type) {
        addToWindow();

        View crossView = crosshairView.findViewById(R.id.layout_crosshair_cross);
        View circleView = crosshairView.findViewById(R.id.layout_crosshair_circle);
        View laserView = crosshairView.findViewById(R.id.layout_crosshair_laser);

        if (type == 1) {
            crossView.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            circleView.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            laserView.setVisibility(View.VISIBLE);
        }

    }

}
