// Small replacement written for this project for the QuadFlask colour picker (not served by Maven): only the members the app calls.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/** Horizontal bar from dark to light; dragging sets the lightness of the linked picker. */
public class LightnessSlider extends View {
    protected ColorPickerView colorPicker;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle.setStyle(Paint.Style.STROKE);
        handle.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        handle.setColor(Color.GRAY);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
        invalidate();
    }

    protected float value() {
        return colorPicker == null ? 1f : colorPicker.getLightness();
    }

    protected void onValue(float v) {
        if (colorPicker != null) colorPicker.setLightness(v);
    }

    protected int endColor() {
        if (colorPicker == null) return Color.WHITE;
        float[] hsv = new float[3];
        Color.colorToHSV(colorPicker.getSelectedColor(), hsv);
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    protected int startColor() {
        return Color.BLACK;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defW = (int) (200 * getResources().getDisplayMetrics().density);
        int defH = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defW, widthMeasureSpec), resolveSize(defH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor(), endColor(), Shader.TileMode.CLAMP));
        canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, paint);
        float x = value() * getWidth();
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 2.5f, handle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int a = event.getAction();
        if (a == MotionEvent.ACTION_DOWN || a == MotionEvent.ACTION_MOVE || a == MotionEvent.ACTION_UP) {
            float v = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
            onValue(v);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
