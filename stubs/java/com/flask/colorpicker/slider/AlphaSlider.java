// Small replacement written for this project for the QuadFlask colour picker (not served by Maven): only the members the app calls.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** Horizontal bar from transparent to opaque; dragging sets the alpha of the linked picker. */
public class AlphaSlider extends LightnessSlider {

    public AlphaSlider(Context context) {
        this(context, null);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float value() {
        return colorPicker == null ? 1f : colorPicker.getAlphaValue() / 255f;
    }

    @Override
    protected void onValue(float v) {
        if (colorPicker != null) colorPicker.setAlphaValue(Math.round(v * 255));
    }

    @Override
    protected int startColor() {
        return colorPicker == null ? Color.TRANSPARENT : (colorPicker.getSelectedColor() & 0x00FFFFFF);
    }

    @Override
    protected int endColor() {
        return colorPicker == null ? Color.BLACK : (colorPicker.getSelectedColor() | 0xFF000000);
    }
}
