// Small replacement written for this project for SimpleAnalogClock (com.leondzn, not served by Maven): only the members the app calls.
package com.leondzn.simpleanalogclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** An analogue clock face with hour, minute and second hands; the time is set from outside. */
public class SimpleAnalogClock extends View {
    private final Paint face = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hourHand = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minuteHand = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondHand = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hour;
    private int minute;
    private int second;

    public SimpleAnalogClock(Context context) {
        this(context, null);
    }

    public SimpleAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        face.setStyle(Paint.Style.STROKE);
        face.setStrokeWidth(2 * d);
        hourHand.setStrokeWidth(4 * d);
        minuteHand.setStrokeWidth(3 * d);
        secondHand.setStrokeWidth(1.5f * d);
        hourHand.setStrokeCap(Paint.Cap.ROUND);
        minuteHand.setStrokeCap(Paint.Cap.ROUND);
        secondHand.setStrokeCap(Paint.Cap.ROUND);
        face.setColor(Color.WHITE);
        hourHand.setColor(Color.WHITE);
        minuteHand.setColor(Color.WHITE);
        secondHand.setColor(Color.RED);
    }

    public void setFaceTint(int color) {
        face.setColor(color);
        invalidate();
    }

    public void setHourTint(int color) {
        hourHand.setColor(color);
        invalidate();
    }

    public void setMinuteTint(int color) {
        minuteHand.setColor(color);
        invalidate();
    }

    public void setSecondTint(int color) {
        secondHand.setColor(color);
        invalidate();
    }

    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - face.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, face);
        for (int i = 0; i < 12; i++) {
            double a = Math.PI * 2 * i / 12;
            canvas.drawLine(cx + (float) Math.sin(a) * r * 0.85f, cy - (float) Math.cos(a) * r * 0.85f,
                    cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, face);
        }
        drawHand(canvas, cx, cy, r * 0.5f, ((hour % 12) + minute / 60f) / 12f, hourHand);
        drawHand(canvas, cx, cy, r * 0.7f, (minute + second / 60f) / 60f, minuteHand);
        drawHand(canvas, cx, cy, r * 0.85f, second / 60f, secondHand);
    }

    private static void drawHand(Canvas canvas, float cx, float cy, float len, float turn, Paint paint) {
        double a = Math.PI * 2 * turn;
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * len, cy - (float) Math.cos(a) * len, paint);
    }
}
