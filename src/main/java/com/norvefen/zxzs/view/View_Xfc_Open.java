/*
 * Builds a small draggable floating button from layout xfc_cut_open, with its tint, opacity, image
 * and size read from the "preferences_index" store. Touch handling in setup moves the window that
 * FloatWindowService holds in openWm and openParams, and it saves the new spot. A tap without
 * movement shows or hides that service's indexView. The touch coordinates, the image and the
 * preference editor are static, so each new instance overwrites them and the static helpers act on
 * whatever was built last. dismiss and remove close the window through the openShown flag.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import app.util.BitmapLoader;

import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.R;

public class View_Xfc_Open extends FrameLayout {
    /**
     * Raw screen coordinates of the latest touch event, refreshed at the start of every onTouch
     * call, so on ACTION_UP they hold the lift point.
     */
    public static float rawX;
    public static float rawY;
    /**
     * Raw screen point of the last ACTION_DOWN, compared with rawX and rawY on ACTION_UP to tell a
     * tap from a drag.
     */
    public static float downRawX;
    public static float downRawY;
    public static float touchStartX;
    public static float touchStartY;
    public static ImageView image;
    /**
     * Reset to 0 on each ACTION_DOWN; nothing else in this class changes it.
     */
    public static int moveCount;

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;


    public View_Xfc_Open(Context context) {
        super(context);

        inflate(context, R.layout.xfc_cut_open, this);

        setup(context);


    }

    /**
     * Returns the editor made by the latest setup call, which is null until a View_Xfc_Open has
     * been constructed.
     */
    static SharedPreferences.Editor getEditor() {
        return prefsEditor;
    }

    /**
     * Acts only when openShown is 1 and then resets it to 0, so a second call does nothing.
     * Children are cleared before the layout is removed from the window manager.
     */
    public static void dismiss(Context context) {

        if (FloatWindowService.openShown == 1) {
            FloatWindowService.openView.removeAllViews();
            FloatWindowService.openWm.removeView(FloatWindowService.openView);
            FloatWindowService.openShown = 0;
        }
    }


    /**
     * Delegates to dismiss, which does not use the context.
     */
    public static void remove(Context context) { dismiss(context); }

    private void setup(Context context) {

        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        //获取控件
        image = findViewById(R.id.xfc_cut_open_img);

        // Defaults when a key is absent: an opaque green tint, 100 percent opacity, the bundled
        // image ("main") and a 100 pixel square.
        int xfc_cut_open_color = prefs.getInt("xfc_cut_open_color", 0xFF00FF00);
        int xfc_cut_open_alpha = prefs.getInt("xfc_cut_open_alpha", 100);
        String xfc_cut_open_path = prefs.getString("xfc_cut_open_imgpath", "main");
        int xfc_cut_open_size = prefs.getInt("xfc_cut_open_size", 100);


        image.setColorFilter(xfc_cut_open_color);
        // Opacity is stored as a percentage, so 100 gives alpha 1.0 and 40 gives 0.4.
        image.setAlpha(((float) xfc_cut_open_alpha) / 100);
        Bitmap bitmap = null;
        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_baseline_av_timer_24);

        BitmapLoader.drawableToBitmap(mDrawable);
        // The value "main" selects the bundled timer drawable; any other value is treated as a
        // path and handed to BitmapLoader.loadBitmap.
        if(xfc_cut_open_path.equals("main")){
            bitmap = BitmapLoader.drawableToBitmap(mDrawable);
        } else {
            bitmap = BitmapLoader.loadBitmap(context, xfc_cut_open_path);
        }
        image.setImageBitmap(bitmap);
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // Width and height both take the saved size, so the button stays square.
        layoutParams.height = xfc_cut_open_size;
        layoutParams.width = xfc_cut_open_size;
        image.setLayoutParams(layoutParams);

        image.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Captured before the switch so that every action, including ACTION_UP, sees the
                // current raw position.
                rawX = event.getRawX();
                rawY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        moveCount = 0;
                        downRawX = rawX;
                        downRawY = rawY;
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        Log.i("startP", "startX" + touchStartX + "====startY" + touchStartY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging depends on a flag in the app's default shared preferences, not
                        // in "preferences_index"; when it is false the button stays put, but taps
                        // still toggle.
                        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_xfcut_open_mobile", true)) {
                            updatePosition(event.getRawX(), event.getRawY());
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        // A tap without movement toggles the panel
                        if (Math.abs(rawX - downRawX) < 1.5 && Math.abs(rawY - downRawY) < 1.5) {
                            // The main crosshair is toggled only while its window is shown (indexShown
                            // is 1). Otherwise the tap is ignored.
                            if(FloatWindowService.indexShown == 1) {
                                if (FloatWindowService.indexView.getVisibility() == View.VISIBLE) {
                                    FloatWindowService.indexView.setVisibility(View.GONE);
                                } else {
                                    FloatWindowService.indexView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        break;
                }


                // Returning true consumes the gesture, so the image keeps receiving MOVE and UP
                // events after DOWN.
                return true;
            }

            private void updatePosition(float rawX1, float rawY1) {
                // Centres the image on the finger: with the finger at raw x 500 and a measured
                // width of 120, the window x becomes 440.
                int x = (int) rawX1 - image.getMeasuredWidth() / 2;
                int y = (int) rawY1 - image.getMeasuredHeight() / 2;

                FloatWindowService.openParams.x = x;
                FloatWindowService.openParams.y = y;

                // Saved as "x,y", for example "440,310", under xfc_cut_open_loc.
                getEditor().putString("xfc_cut_open_loc", x+","+y);
                getEditor().apply();
                getEditor().commit();

                // Moves the window by applying the updated openParams to the root of this view's
                // hierarchy.
                FloatWindowService.openWm.updateViewLayout(getRootView(), FloatWindowService.openParams);
            }
        });
    }


}
