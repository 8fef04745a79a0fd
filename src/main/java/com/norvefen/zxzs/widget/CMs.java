/*
 * Mirror of CM: ten ruler ticks hang down from 2 pixels below the top edge, while the text is
 * pinned to the bottom, coloured from the same "preferences_index" key.
 */
package com.norvefen.zxzs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CMs extends TextView {

    private Paint paint;

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public CMs(Context context) {
        super(context);

        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setTextColor(prefs.getInt("xfc_all_zx_color", 0xFF00FF00));

        // init runs after prefs is assigned because it reads the tick colour from it.
        init();
    }

    public CMs(Context context, AttributeSet attrs) {
        super(context, attrs);

        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setTextColor(prefs.getInt("xfc_all_zx_color", 0xFF00FF00));

        init();
    }

    private void init() {
        setGravity(Gravity.BOTTOM);
        // 画笔, coloured from preferences until setColor gives another colour.
        paint = new Paint();
        paint.setColor(prefs.getInt("xfc_all_zx_color", 0xFF00FF00));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float segWidth = getWidth() / 10.0f; // 每一格的宽度

        for (int i = 0; i < 10; i++) {
            if (i % 5 == 0) { // 画长刻度
                // Long ticks at i 0 and 5 run from y 2 to 2 + 2*segWidth; with a width of 100 that
                // is 2 to 22, and short ticks end at 12.
                canvas.drawLine(segWidth * i, 2, segWidth * i, 2 + segWidth * 2, paint);
            } else {
                canvas.drawLine(segWidth * i, 2, segWidth * i, 2 + segWidth, paint);
            }

        }
    }

    /**
     * Recolours the ticks and requests a redraw; the text colour set in the constructor is not
     * changed.
     */
    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
            invalidate();
        }
    }
}
