// Small replacement written for this project for the QuadFlask colour picker (not served by Maven): only the members the app calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour wheel: the angle picks the hue and the distance from the centre the saturation.
 * Lightness and alpha come from the linked sliders. Drawn as rings of dots ("flower").
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final List<OnColorChangedListener> changedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private float hue = 120f;
    private float saturation = 1f;
    private float lightness = 1f;
    private int alpha = 255;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }

    public void setInitialColor(int color, boolean callback) {
        setColor(color, callback);
    }

    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        alpha = Color.alpha(color);
        invalidate();
        if (callback) notifyChanged();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, lightness});
    }

    public float getLightness() {
        return lightness;
    }

    public int getAlphaValue() {
        return alpha;
    }

    /** Called by LightnessSlider, 0..1. */
    public void setLightness(float lightness) {
        this.lightness = lightness;
        invalidate();
        notifyChanged();
    }

    /** Called by AlphaSlider, 0..255. */
    public void setAlphaValue(int alpha) {
        // This stub takes an int from 0 to 255, while the library's setAlphaValue takes a float
        // from 0 to 1.
        this.alpha = alpha;
        notifyChanged();
    }

    private void notifyChanged() {
        int color = getSelectedColor();
        for (OnColorChangedListener l : changedListeners) l.onColorChanged(color);
    }

    private void notifySelected() {
        int color = getSelectedColor();
        for (OnColorSelectedListener l : selectedListeners) l.onColorSelected(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (200 * getResources().getDisplayMetrics().density);
        int w = resolveSize(def, widthMeasureSpec);
        int h = resolveSize(def, heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        float dot = r / density / 1.6f;
        for (int i = 0; i < density; i++) {
            float p = i / (float) (density - 1);
            int count = Math.max(1, Math.round(p * density * 3));
            for (int j = 0; j < count; j++) {
                double a = 2 * Math.PI * j / count;
                paint.setColor(Color.HSVToColor(new float[]{(float) Math.toDegrees(a), p, lightness}));
                canvas.drawCircle(cx + (float) (Math.cos(a) * p * r), cy + (float) (Math.sin(a) * p * r), dot * (0.5f + p * 0.5f), paint);
            }
        }
        double sa = Math.toRadians(hue);
        canvas.drawCircle(cx + (float) (Math.cos(sa) * saturation * r), cy + (float) (Math.sin(sa) * saturation * r), dot * 1.2f, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The touch point maps straight to hue and saturation here, while the library
                // snaps the choice to the nearest drawn dot of the wheel.
                float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
                float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
                hue = deg < 0 ? deg + 360f : deg;
                saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
                invalidate();
                notifyChanged();
                if (event.getAction() == MotionEvent.ACTION_UP) notifySelected();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
