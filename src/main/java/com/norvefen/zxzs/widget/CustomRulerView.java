/*
 * Draws a horizontal ruler of 999 ticks spread evenly across the view, width/1000 apart, with a
 * longer tick every fifth index and a number every tenth. readAttributes sets colours, text size,
 * stroke width and direction from XML and builds the two paints. onDraw loops over the indices and
 * drawTick places each tick, calling drawLabel for labelled ones. Normally ticks rise from the
 * bottom edge counting from the left with labels above; reversed, they hang from the top edge
 * counting from the right with labels below.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norvefen.zxzs.R;

public class CustomRulerView extends View {
    /**
     * Tick lengths in density-independent units that drawTick multiplies by screen density; the
     * fifth and tenth ticks share one value, so they differ only in that the tenth carries a
     * label.
     */
    private final float minorTickLength = 10;  // 小刻度长度（像素）
    private final float midTickLength = 18;    // 每10个刻度一个大刻度（像素）
    private final float majorTickLength = 18;  // 每5个刻度一个中刻度（像素）
    private Paint scalePaint;   // 刻度画笔
    private Paint textPaint;    // 文字画笔
    private float scaleWidth = 1;

    private boolean isReversed = false; // 默认保持原有方向

    private boolean showText = true; // 默认显示刻度文字
    private int scaleColor = Color.BLACK;     // 刻度线颜色
    private int textColor = Color.BLACK;     // 文字颜色

    private float textSize = 24; // 字体大小（像素）


    public CustomRulerView(Context context) {
        super(context);
        readAttributes(null);
    }

    public CustomRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void drawTick(Canvas canvas, int index, float unit, float density, boolean isReversed) {
        // x is measured from the right edge, so with width 1000 index 30 lands at 970; ticks run
        // down from y 0 and the label's baseline sits 20 px past the tick end, a gap not scaled by
        // density.
        if (isReversed) {
            // 反转逻辑：从右向左绘制
            if (index % 10 == 0) {
                float length = midTickLength * density;
                float xPos = getWidth() - index * unit;
                canvas.drawLine(xPos, length, xPos, 0, scalePaint);
                drawLabel(canvas, String.valueOf(index / 10), xPos, length + 20);
            } else if (index % 5 == 0) {
                float xPos = getWidth() - index * unit;
                canvas.drawLine(xPos, majorTickLength * density, xPos, 0, scalePaint);
            } else {
                float xPos = getWidth() - index * unit;
                canvas.drawLine(xPos, minorTickLength * density, xPos, 0, scalePaint);
            }
        } else {
            // 原始逻辑：从左向右绘制
            if (index % 10 == 0) {
                // Every tenth index is labelled index / 10, e.g. 30 is labelled 3, with its
                // baseline 10 px above the tick's top.
                float length = midTickLength * density;
                float xPos = index * unit;
                canvas.drawLine(xPos, getHeight() - length, xPos, getHeight(), scalePaint);
                float textY = getHeight() - length - 10;
                drawLabel(canvas, String.valueOf(index / 10), xPos, textY);
            } else if (index % 5 == 0) {
                float length = majorTickLength * density;
                float xPos = index * unit;
                canvas.drawLine(xPos, getHeight() - length, xPos, getHeight(), scalePaint);
            } else {
                float xPos = index * unit;
                // Minor ticks are 20 px at density 2, while every fifth and tenth tick is 36 px.
                canvas.drawLine(xPos, getHeight() - minorTickLength * density, xPos, getHeight(), scalePaint);
            }
        }
    }


    // 文字绘制方法
    private void drawLabel(Canvas canvas, String text, float xPos, float yPos) {
        if (!showText) return; // 开关控制
        // Text is centred on xPos using its measured width, halved with integer division; yPos is
        // the baseline.
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, xPos - textBounds.width() / 2, yPos, textPaint);
    }

    private void readAttributes(AttributeSet attrs) {
        // With null attrs, the colours stay black and textSize stays 24 px until the
        // setters run.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRulerView);
            scaleColor = typedArray.getColor(R.styleable.CustomRulerView_scaleColor, Color.BLACK);
            textColor = typedArray.getColor(R.styleable.CustomRulerView_textColor, Color.BLACK);
            textSize = typedArray.getDimension(R.styleable.CustomRulerView_textSize, 24); // 默认24像素
            scaleWidth = typedArray.getDimension(R.styleable.CustomRulerView_scaleWidth, 1);
            isReversed = typedArray.getBoolean(R.styleable.CustomRulerView_isReversed, false);
            typedArray.recycle();
        }
        scalePaint = new Paint();
        scalePaint.setColor(scaleColor);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(scaleWidth);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize); // 设置字体大小
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tick spacing follows the view width while tick lengths follow density, and indices 0 and
        // 1000, the two edges, get no tick in either direction.
        float scale = getResources().getDisplayMetrics().density;  // 屏幕密度
        float unit = getWidth() / 1000f;  // 每个刻度的单位（1000个刻度）

        if (isReversed) {
            // 反转后从999开始向下绘制
            for (int i = 999; i >= 1; i--) {
                drawTick(canvas, i, unit, scale, true);
            }
        } else {
            // 从1开始向上绘制
            for (int i = 1; i < 1000; i++) {
                drawTick(canvas, i, unit, scale, false);
            }
        }
    }


    public void setScaleColor(int color) {
        this.scaleColor = color;
        scalePaint.setColor(scaleColor);
        invalidate();
    }

    public void setScaleWidth(float width) {
        this.scaleWidth = width;
        scalePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowText(boolean show) {
        this.showText = show;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        this.textSize = size;
        textPaint.setTextSize(size);
        invalidate();
    }

}
