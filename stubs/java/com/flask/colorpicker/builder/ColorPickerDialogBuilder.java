// Small replacement written for this project for the QuadFlask colour picker (not served by Maven): only the members the app calls.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

/** Builds an AlertDialog holding a ColorPickerView, a lightness slider and (optionally) an alpha slider. */
public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;
    private boolean showAlphaSlider = true;
    private int initialColor = 0xFFFFFFFF;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        this.pickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        pickerView.setInitialColor(color, false);
        return this;
    }

    public ColorPickerDialogBuilder setInitialColor(int color) {
        return initialColor(color);
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        // The type is ignored here and the wheel is always drawn as rings of dots, while the
        // library's builder switches the renderer between flower and circle wheels.
        return this;
    }

    public ColorPickerDialogBuilder setWheelType(ColorPickerView.WHEEL_TYPE type) {
        return wheelType(type);
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        showAlphaSlider = show;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setDensity(int density) {
        return density(density);
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        pickerView.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        pickerView.addOnColorChangedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        // allColors always holds just the current colour here, while in the library it holds one
        // entry per colour slot of the dialog.
        builder.setPositiveButton(text, (dialog, which) ->
                listener.onClick(dialog, pickerView.getSelectedColor(), new Integer[]{pickerView.getSelectedColor()}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        layout.addView(pickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (240 * d)));
        LightnessSlider lightness = new LightnessSlider(context);
        lightness.setColorPicker(pickerView);
        layout.addView(lightness, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * d)));
        if (showAlphaSlider) {
            AlphaSlider alpha = new AlphaSlider(context);
            alpha.setColorPicker(pickerView);
            layout.addView(alpha, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * d)));
        }
        builder.setView(layout);
        return builder.create();
    }
}
