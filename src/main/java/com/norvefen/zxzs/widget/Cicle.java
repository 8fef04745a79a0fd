/*
 * Draws a red dashed circle outline, 4 pixels thick, centred in the view with a fixed radius of
 * 500 pixels whatever the view's size.
 */
package com.norvefen.zxzs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("AppCompatCustomView")
public class Cicle extends View {

    public Cicle(Context context) {
        super(context);
    }

    public Cicle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Paint paint;
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        paint = new Paint();

        paint.setColor(Color.RED);    //设置paint对象颜色为红色
        paint.setStyle(Paint.Style.STROKE);    //设置填充类型为边框
        paint.setStrokeWidth(4);    //设置paint的外框宽度为4像素

        // Dashes 25 pixels long alternate with 25 pixel gaps, starting 1 pixel into the pattern.
        DashPathEffect dash = new DashPathEffect(new float[]{25, 25, 25, 25}, 1);
        paint.setPathEffect(dash);

        paint.setAntiAlias(true);    //设置抗锯齿
        // Integer halves round down: in a view 101 pixels wide the circle is centred at x 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, 500, paint);
    }
}
