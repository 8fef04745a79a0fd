/*
 * Wraps a NumberPicker whose positions are indexes into an array of values and whose labels are
 * those values as strings. When the wheel turns, the listener gets the selected value and its
 * neighbours leftStep places either side.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

/**
 * Number wheel over a fixed list of values. The listener gets the selected value and the values
 * leftStep places before and after it (null past either end).
 */
public class PickValueView extends FrameLayout {

    public interface OnSelectedChangeListener {
        void onSelected(PickValueView view, Object value, Object left, Object right);
    }

    private final NumberPicker picker;
    private Object[] values = new Object[0];
    private int leftStep = 1;
    private OnSelectedChangeListener listener;

    public PickValueView(Context context) {
        this(context, null);
    }

    public PickValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        // Blocks the picker's inner text field from taking focus, so the wheel is scroll-only.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (listener != null) {
                // With values {1,2,3,4,5} and leftStep 2, selecting 3 gives left 1 and right 5;
                // selecting 4 gives left 2 and right null.
                listener.onSelected(this, values[newVal], valueAt(newVal - leftStep), valueAt(newVal + leftStep));
            }
        });
    }

    private Object valueAt(int index) {
        return index >= 0 && index < values.length ? values[index] : null;
    }

    /** Shows values and selects the first one equal to selected, or the first value. */
    public void setValueData(Object[] values, Object selected) {
        this.values = values;
        String[] labels = new String[values.length];
        int selectedIndex = 0;
        for (int i = 0; i < values.length; i++) {
            labels[i] = String.valueOf(values[i]);
            // The loop does not stop at a match, so when several values equal selected the last
            // one is chosen; with no match index 0 stays.
            if (values[i].equals(selected)) {
                selectedIndex = i;
            }
        }
        // Labels are cleared before the range changes, so the picker never reads the old label
        // array against the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, values.length - 1));
        picker.setDisplayedValues(values.length == 0 ? null : labels);
        // Set after the range so the wheel stops at both ends instead of wrapping, which keeps the
        // null neighbours at the ends meaningful.
        picker.setWrapSelectorWheel(false);
        picker.setValue(selectedIndex);
    }

    /**
     * Applies from the next wheel change; values already delivered are not resent.
     */
    public void setLeftStep(int step) {
        leftStep = step;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }
}
