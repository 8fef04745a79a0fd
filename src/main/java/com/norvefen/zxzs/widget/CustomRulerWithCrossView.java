/*
 * Draws a full-size cross through the view's centre and then a row of 1000 ticks along the bottom
 * edge, spaced by the view width times a density-based factor, with a number over every tenth
 * tick. Nothing is read from XML: every constructor builds the two paints from the field defaults,
 * and only the setters change colour, stroke width, text size or label visibility. drawCross
 * changes the shared tick paint's stroke width, so it must restore it before drawTick runs.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomRulerWithCrossView extends View {
    /**
     * Tick lengths here are raw pixels, not scaled by density, unlike the tick positions.
     */
    private final float minorTickLength = 10;  // 小刻度长度（像素）
    private final float midTickLength = 18;    // 每10个刻度一个大刻度（像素）
    private final float majorTickLength = 18;  // 每5个刻度一个中刻度（像素）
    private final boolean isReversed = false;

    private final float crossLength = 50; // 十字线长度（像素）
    private Paint scalePaint;   // 刻度画笔
    private Paint textPaint;    // 文字画笔
    private int scaleColor = Color.BLACK;     // 刻度线颜色
    private int textColor = Color.BLACK;     // 文字颜色

    private float textSize = 24; // 默认字体大小（像素）
    private float scaleWidth = 1;
    private boolean showText = true; // 默认显示刻度文字


    public CustomRulerWithCrossView(Context context) {
        super(context);
        initPaints();
    }

    public CustomRulerWithCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomRulerWithCrossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 绘制中心十字
    private void drawCross(Canvas canvas) {
        // getWidth() / 2 is integer division, so an odd width of 1001 puts the centre at 500.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        // The cross is drawn 2 px wide; the configured width is restored for the ticks.
        scalePaint.setStrokeWidth(2);

        // 垂直线
        canvas.drawLine(centerX, 0, centerX, getHeight(), scalePaint);
        // 水平线
        canvas.drawLine(0, centerY, getWidth(), centerY, scalePaint);
        scalePaint.setStrokeWidth(scaleWidth);
    }

    private void drawTick(Canvas canvas, int index, float unit, float density, boolean isReversed) {
        if (isReversed) {
            // 从右至左的绘制逻辑
            float xPos = getWidth() - index * unit * density;
            if (index % 10 == 0) {
                // 绘制向上的长刻度
                canvas.drawLine(xPos, majorTickLength, xPos, 0, scalePaint);
                String text = String.valueOf(index / 10);
                drawLabel(canvas, text, xPos, midTickLength + 20);
            } else if (index % 5 == 0) {
                // 绘制向上的长刻度
                canvas.drawLine(xPos, majorTickLength, xPos, 0, scalePaint);
            } else {
                // 绘制向上的短刻度
                canvas.drawLine(xPos, minorTickLength, xPos, 0, scalePaint);
            }
        } else {
            // 从左至右的绘制逻辑
            float xPos = index * unit * density;
            // With width 1000 and density 2, unit is 1 and the factor about 7.56, so ticks sit
            // about 7.56 px apart and index 10 lands near x 75.6 with the label 1.
            if (index % 10 == 0) {
                // 绘制向下的长刻度
                canvas.drawLine(xPos, getHeight() - midTickLength, xPos, getHeight(), scalePaint);
                // The label's baseline sits 10 px above the tick's top end.
                float textY = getHeight() - midTickLength - 10;
                String text = String.valueOf(index / 10);
                drawLabel(canvas, text, xPos, textY);
            } else if (index % 5 == 0) {
                // 绘制向下的长刻度
                canvas.drawLine(xPos, getHeight() - majorTickLength, xPos, getHeight(), scalePaint);
            } else {
                // 绘制向下的短刻度
                canvas.drawLine(xPos, getHeight() - minorTickLength, xPos, getHeight(), scalePaint);
            }
        }
    }

    // 文字绘制方法
    private void drawLabel(Canvas canvas, String text, float xPos, float yPos) {
        if (!showText) return; // 开关控制
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centres the text on xPos by its measured width, halved with integer division.
        canvas.drawText(text, xPos - textBounds.width() / 2, yPos, textPaint);
    }

    /**
     * Uses what the fields hold at construction, which is black, 24 px text and a 1 px stroke,
     * since no attributes are parsed.
     */
    private void initPaints() {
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
        // The factor multiplies screen density by a fixed constant; drawTick multiplies it into
        // every x position together with width / 1000.
        float densityPerMM = getResources().getDisplayMetrics().density * 3.7795277f;
        float unitWidth = getWidth() / 1000f;

        // The cross goes first so ticks and labels are painted over it.
        drawCross(canvas); // 先绘制十字

        // Unlike the plain ruler, this loop includes index 1000.
        for (int i = 1; i <= 1000; i++) {
            drawTick(canvas, i, unitWidth, densityPerMM, isReversed);
        }
    }

    public void setScaleColor(int color) {
        this.scaleColor = color;
        scalePaint.setColor(scaleColor);
        invalidate();
    }

    public void setScaleWidth(float width) {
        this.scaleWidth = width;
        // This is also the width drawCross restores after drawing its 2 px cross.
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
