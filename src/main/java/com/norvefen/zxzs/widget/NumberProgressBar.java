/*
 * Draws a slim progress line with its percentage label riding at the end of the filled part.
 * Progress is clamped to 0 to 100. onDraw splits the width left after the label and two gaps in
 * proportion to it. Setting a colour updates all three paints, the unfilled part getting a
 * translucent version.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal progress bar (0..100): the reached part in the set colour, then the number
 * ("45%"), then the unreached part in a faded copy of the colour.
 */
public class NumberProgressBar extends View {
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private final int max = 100;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 sp, scaled with the user's font size.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        setColor(Color.GREEN);
    }

    public void setColor(int color) {
        reachedPaint.setColor(color);
        textPaint.setColor(color);
        // Keeps the RGB and forces alpha to 0x40: 0xFF00FF00 becomes 0x4000FF00.
        unreachedPaint.setColor((color & 0x00FFFFFF) | 0x40000000);
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // With wrap_content the bar asks for 100 dp by 14 dp; exact sizes from the parent win
        // through resolveSize.
        setMeasuredDimension(resolveSize((int) (100 * d), widthMeasureSpec), resolveSize((int) (14 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = 3 * d;
        float barHeight = 2 * d;
        float cy = getHeight() / 2f;
        // With density 1, width 200, no padding and a label 20 wide, usable is 200 - 20 - 6 = 174,
        // so 50% ends the filled part at 87, the label starts at 90 and the unfilled part at 113.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float reachedEnd = getPaddingLeft() + Math.max(0, usable) * progress / max;
        // At 0% no filled part is drawn and the label sits at the left padding.
        if (progress > 0) {
            canvas.drawRect(getPaddingLeft(), cy - barHeight / 2, reachedEnd, cy + barHeight / 2, reachedPaint);
        }
        float textStart = progress > 0 ? reachedEnd + gap : getPaddingLeft();
        // Subtracting half of descent + ascent centres the text vertically on cy.
        canvas.drawText(text, textStart, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + gap;
        // Skipped when the label reaches the right edge, as at 100% where no space remains.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawRect(unreachedStart, cy - barHeight / 2, getWidth() - getPaddingRight(), cy + barHeight / 2, unreachedPaint);
        }
    }
}
