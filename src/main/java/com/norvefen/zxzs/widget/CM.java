/*
 * Draws ten ruler ticks along the bottom edge of a TextView, with the text pinned to the top. The
 * text and the ticks both use the crosshair line colour from "preferences_index".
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
public class CM extends TextView {

    private Paint paint;
    private int color;

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public CM(Context context) {
        super(context);

        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        color = prefs.getInt("xfc_all_zx_color", 0xFF00FF00);
        setTextColor(color);

        init();
    }

    public CM(Context context, AttributeSet attrs) {
        super(context, attrs);

        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        color = prefs.getInt("xfc_all_zx_color", 0xFF00FF00);
        setTextColor(color);

        init();
    }

    private void init() {
        setGravity(Gravity.TOP);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Ticks sit at 0 to 9 tenths of the width, so none is drawn at the right edge; with a
        // width of 200 they fall every 20 pixels from 0 to 180.
        float segWidth = getWidth() / 10.0f; // 每一格的宽度

        // 画笔
        paint = new Paint();
        // The paint is rebuilt on every draw from the color field, so it uses the latest setColor
        // value.
        paint.setColor(color);

        for (int i = 0; i < 10; i++) {
            if (i % 5 == 0) { // 画长刻度
                float cur = segWidth * i;
                // A long tick is 2*segWidth + 2 long, measured up from the bottom. With height 100
                // and segWidth 20, it spans 100 to 58.
                canvas.drawLine(cur, getHeight(), cur, getHeight() - 2.0f - segWidth * 2, paint);
            } else {
                float cur = segWidth * i;
                // Short ticks are segWidth plus 2 pixels tall, which is 22 pixels when segWidth is
                // 20.
                canvas.drawLine(cur, getHeight(), cur, getHeight() - 2.0f - segWidth, paint);
            }

        }
    }

    /**
     * Stores the colour for the next draw without calling invalidate, so the ticks change only
     * when the view is redrawn for another reason; the text colour stays as it was.
     */
    public void setColor(int color) {
        this.color = color;
        if (paint != null) {
            paint.setColor(color);
        }
    }
}
