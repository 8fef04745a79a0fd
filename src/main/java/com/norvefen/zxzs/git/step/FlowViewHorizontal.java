/*
 * Draws a horizontal step indicator. setProgress stores the step count, the current step and
 * optional labels, then requests a redraw. onDraw spaces the steps evenly across the width. It
 * draws a grey base line, a blue line up to the current step, one dot per step and the labels
 * under each dot.
 */
package com.norvefen.zxzs.git.step;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal step bar: one dot per step on a line, the steps up to the current one coloured,
 * each step's title (and optional time) under its dot.
 */
public class FlowViewHorizontal extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint proPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dots with index below progress are coloured. Progress above maxStep is clamped only for the
     * coloured line.
     */
    private int progress;
    private int maxStep;
    private String[] titles;
    private String[] times;

    public FlowViewHorizontal(Context context) {
        this(context, null);
    }

    public FlowViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.LTGRAY);
        bgPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
        proPaint.setColor(0xFF2196F3);
        proPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows steps 1..progress of maxStep as done; titles and times (may be null) label the steps. */
    public void setProgress(int progress, int maxStep, String[] titles, String[] times) {
        this.progress = progress;
        this.maxStep = maxStep;
        this.titles = titles;
        this.times = times;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative step count draws nothing, which also avoids dividing the width by
        // zero.
        if (maxStep <= 0) {
            return;
        }
        float radius = DensityUtil.dpToPx(getContext(), 6);
        float lineY = DensityUtil.dpToPx(getContext(), 16);
        // Each step gets an equal slot with its dot at the slot centre: width 300 with 3 steps
        // gives slots of 100 and dots at 50, 150 and 250.
        float step = getWidth() / (float) maxStep;
        float first = step / 2;
        float last = first + step * (maxStep - 1);
        canvas.drawLine(first, lineY, last, lineY, bgPaint);
        // Progress 1 or less leaves no segment to colour. Progress 2 of 3 colours from 50 to 150
        // in the example above.
        if (progress > 1) {
            canvas.drawLine(first, lineY, first + step * (Math.min(progress, maxStep) - 1), lineY, proPaint);
        }
        for (int i = 0; i < maxStep; i++) {
            float x = first + step * i;
            canvas.drawCircle(x, lineY, radius, i < progress ? proPaint : bgPaint);
            float textY = lineY + radius + DensityUtil.dpToPx(getContext(), 16);
            if (titles != null && i < titles.length) {
                canvas.drawText(titles[i], x, textY, textPaint);
            }
            // A time sits one text height plus 4 dp below its title. A null entry skips only that
            // time.
            if (times != null && i < times.length && times[i] != null) {
                canvas.drawText(times[i], x, textY + textPaint.getTextSize() + DensityUtil.dpToPx(getContext(), 4), textPaint);
            }
        }
    }
}
