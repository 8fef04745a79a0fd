/*
 * Draws a dashed oval sized to the view, an optional second dashed oval of fixed size at the same
 * centre, and an optional cross with tick marks along both half-axes. readAttributes fills the
 * fields from XML and builds three stroke paints once. The setters update a field, copy it into
 * its paint when the paint holds it, and then ask for a redraw or a new layout. onMeasure takes
 * the main oval's size from the measured size unless preview mode is on. onDraw derives the radii
 * from that size and hands them to the cross and tick helpers, which take each tick's length from
 * getScaleLength by style and index.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvefen.zxzs.R;

public class CustomDashedCircleView extends View {
    /**
     * Chooses where the first tick sits: AUTO derives it from spacing and tick length in
     * drawScales, and MANUAL uses scaleStartOffset.
     */
    public enum ScaleStartMode {
        AUTO,     // 自动间距模式（默认）
        MANUAL    // 手动起始模式
    }

    /**
     * Picks the rule getScaleLength applies to each tick's length, based on the tick's index.
     */
    public enum ScaleStyle {
        NORMAL,   // 普通样式
        WAVE,     // 波浪样式
        RULER,    // 标尺样式
        GRADIENT  // 渐变样式
    }

    private ScaleStartMode scaleStartMode = ScaleStartMode.AUTO;
    /**
     * Distance from the centre to the first tick on each half-axis, read only in MANUAL mode;
     * readAttributes never sets it, so it stays 0 until setScaleStartOffset runs.
     */
    private float scaleStartOffset; // 0表示中心点
    private ScaleStyle scaleStyle = ScaleStyle.NORMAL;

    // 视图外观属性
    private int circleColor;
    private float circleThickness;
    private float dashLength;
    private float gapLength;
    private boolean showCross;
    private boolean showScales;
    private int scaleColor;
    private float scaleThickness;
    private float scaleLength;
    private float scaleSpacing;

    private int smallCircleColor;
    private float smallCircleThickness;
    private float smallDashLength;
    private float smallGapLength;
    private float smallCircleWidth;
    private float smallCircleHeight;
    private boolean showSmallCircle = true;


    // 画笔对象
    private Paint circlePaint;
    private Paint scalePaint;
    private Paint smallCirclePaint;
    /**
     * Full width and height of the main oval's box in pixels; onDraw halves them and subtracts the
     * stroke thickness to get the radii.
     */
    private float circleWidth;
    private float circleHeight;
    // 透明度
    private int circleAlpha = 255;
    private int scaleAlpha = 255;
    private int smallCircleAlpha = 255;
    /**
     * While true, onMeasure leaves circleWidth and circleHeight as the setters last left them.
     */
    private boolean previewMode;

    public CustomDashedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    // 绘制中心十字
    private void drawCross(Canvas canvas, int width, int height, float circleWidth, float circleHeight) {
        // circleWidth and circleHeight here are the radii passed from onDraw, shadowing the
        // fields, so each line spans the oval's full diameter: a radius of 195 gives a 390 px
        // line.
        float centerX = width / 2f;
        float centerY = height / 2f;

        canvas.drawLine(centerX - circleWidth, centerY, centerX + circleWidth, centerY, scalePaint);
        canvas.drawLine(centerX, centerY - circleHeight, centerX, centerY + circleHeight, scalePaint);
    }
    // 绘制两条轴上的刻度
    private void drawScales(Canvas canvas, int width, int height, float circleWidth, float circleHeight) {
        float centerX = width / 2f;
        float centerY = height / 2f;
        // In AUTO mode the first tick sits at the larger of spacing and tick length, e.g. spacing
        // 20 and length 15 start 20 px from the centre; both axes use the same start.
        float startOffset = scaleStartMode == ScaleStartMode.AUTO ?
                Math.max(scaleSpacing, scaleLength) : scaleStartOffset;

        // X轴刻度（水平线）
        drawScaleMarks(canvas, centerX, centerY, circleWidth, true, startOffset);

        // Y轴刻度（垂直线）
        drawScaleMarks(canvas, centerX, centerY, circleHeight, false, startOffset);
    }

    // 统一刻度绘制方法，中心两侧对称绘制
    private void drawScaleMarks(Canvas canvas, float centerX, float centerY, float maxLength,
                                boolean isHorizontal, float startOffset) {
        // i counts ticks outward from the start, so each tick and its mirror on the other side get
        // the same length from getScaleLength.
        int i = 0;
        // Ticks fall at startOffset, then every scaleSpacing, up to and including maxLength: with
        // start 20, spacing 20 and radius 195, that is 20, 40, …, 180, nine on each side.
        for (float pos = startOffset; pos <= maxLength; pos += scaleSpacing) {
            float length = getScaleLength(i);

            // Ticks on the horizontal axis are vertical strokes and those on the vertical axis are
            // horizontal strokes, each split evenly either side of its axis.
            if (isHorizontal) {
                // 水平刻度
                canvas.drawLine(centerX + pos, centerY - length/2,
                        centerX + pos, centerY + length/2, scalePaint);
                canvas.drawLine(centerX - pos, centerY - length/2,
                        centerX - pos, centerY + length/2, scalePaint);
            } else {
                // 垂直刻度
                canvas.drawLine(centerX - length/2, centerY + pos,
                        centerX + length/2, centerY + pos, scalePaint);
                canvas.drawLine(centerX - length/2, centerY - pos,
                        centerX + length/2, centerY - pos, scalePaint);
            }
            i++;
        }
    }

    // 按样式计算第index个刻度的长度
    private float getScaleLength(int index) {
        switch (scaleStyle) {
            case WAVE: {
                // 以16个刻度为周期先增后减
                int phase = index % 16;
                // factor climbs 1/9, 2/9, … to 9/9 at phase 8, then falls 8/9 at phase 9 down to
                // 2/9 at phase 15; mapped onto 0.3 to 1.0, index 0 gets about 0.38 of scaleLength
                // and index 8 the full length.
                float factor = (phase < 9 ? phase + 1 : 17 - phase) / 9f;
                return scaleLength * (factor * 0.7f + 0.3f);
            }
            // Indices 4, 9, 14 and so on, every fifth tick counting from 1, are 1.5 times as long,
            // e.g. 22.5 px for a length of 15.
            case RULER: {
                // 标尺样式：每5个刻度放大1.5倍
                if ((index + 1) % 5 == 0) {
                    return scaleLength * 1.5f;
                } else {
                    return scaleLength;
                }
            }
            // Grows per index by the larger of 1 px and a tenth of scaleLength, capped at
            // scaleLength: with length 15 the ticks are 0, 1.5, 3, … and reach 15 at index 10, so
            // index 0 gets length 0.
            case GRADIENT: {
                // 逐渐增长，直到达到刻度长度
                return Math.min(index * Math.max(1f, scaleLength / 10f), scaleLength);
            }
            default: {
                return scaleLength;
            }
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // getDimension returns pixels, and the fallback numbers are used as pixels too, without
        // density scaling; every value is stored in a field before the TypedArray is recycled.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomDashedCircleView);

        circleColor = a.getColor(R.styleable.CustomDashedCircleView_ooo_circleColor, 0xFF00FF00);
        circleThickness = a.getDimension(R.styleable.CustomDashedCircleView_ooo_circleThickness, 5f);
        dashLength = a.getDimension(R.styleable.CustomDashedCircleView_ooo_dashLength, 20f);
        gapLength = a.getDimension(R.styleable.CustomDashedCircleView_ooo_gapLength, 10f);
        showCross = a.getBoolean(R.styleable.CustomDashedCircleView_ooo_showCross, true);
        showScales = a.getBoolean(R.styleable.CustomDashedCircleView_ooo_showScales, true);
        scaleColor = a.getColor(R.styleable.CustomDashedCircleView_ooo_scaleColor, 0xFF0000FF);
        scaleThickness = a.getDimension(R.styleable.CustomDashedCircleView_ooo_scaleThickness, 3f);
        scaleLength = a.getDimension(R.styleable.CustomDashedCircleView_ooo_scaleLength, 15f);
        scaleSpacing = a.getDimension(R.styleable.CustomDashedCircleView_ooo_scaleSpacing, 20f);

        // 小圆属性读取
        smallCircleColor = a.getColor(R.styleable.CustomDashedCircleView_ooo_smallCircleColor, 0xFFFF0000);
        smallCircleThickness = a.getDimension(R.styleable.CustomDashedCircleView_ooo_smallCircleThickness, 3f);
        smallDashLength = a.getDimension(R.styleable.CustomDashedCircleView_ooo_smallDashLength, 15f);
        smallGapLength = a.getDimension(R.styleable.CustomDashedCircleView_ooo_smallGapLength, 5f);
        smallCircleWidth = a.getDimension(R.styleable.CustomDashedCircleView_ooo_smallCircleWidth, 300f);
        smallCircleHeight = a.getDimension(R.styleable.CustomDashedCircleView_ooo_smallCircleHeight, 300f);
        showSmallCircle = a.getBoolean(R.styleable.CustomDashedCircleView_ooo_showSmallCircle, true);
        // 初始化透明度参数
        circleAlpha = a.getInt(R.styleable.CustomDashedCircleView_ooo_circleAlpha, 255);
        scaleAlpha = a.getInt(R.styleable.CustomDashedCircleView_ooo_scaleAlpha, 255);
        smallCircleAlpha = a.getInt(R.styleable.CustomDashedCircleView_ooo_smallCircleAlpha, 255);
        a.recycle();

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(circleThickness);
        // Alpha is set after the colour because Paint.setColor also sets alpha from the colour, so
        // the separate alpha attribute takes effect.
        circlePaint.setAlpha(circleAlpha);

        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(scaleColor);
        scalePaint.setStrokeWidth(scaleThickness);
        scalePaint.setAlpha(scaleAlpha);


        // 初始化小圆画笔
        smallCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallCirclePaint.setStyle(Paint.Style.STROKE);
        smallCirclePaint.setColor(smallCircleColor);
        smallCirclePaint.setStrokeWidth(smallCircleThickness);
        smallCirclePaint.setAlpha(smallCircleAlpha);
    }

    public ScaleStartMode getScaleStartMode() {
        return scaleStartMode;
    }

    public float getScaleStartOffset() {
        return scaleStartOffset;
    }

    public ScaleStyle getScaleStyle() {
        return scaleStyle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;

        // 绘制主圆
        float radiusX = circleWidth / 2f - circleThickness;
        // Subtracting the stroke thickness from each half-size pulls the oval inward: a 400 by 200
        // box with thickness 5 gives radii 195 and 95.
        float radiusY = circleHeight / 2f - circleThickness;
        // The dash effect is rebuilt from dashLength and gapLength on every draw, which is why
        // their setters only need to invalidate.
        circlePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
        canvas.drawOval(centerX - radiusX, centerY - radiusY,
                centerX + radiusX, centerY + radiusY, circlePaint);



        // 绘制小椭圆
        if (showSmallCircle) {
            // The small oval uses its configured size directly as its box, with no thickness
            // inset, centred on the view like the main oval.
            float smallRx = smallCircleWidth / 2f;
            float smallRy = smallCircleHeight / 2f;
            smallCirclePaint.setPathEffect(new DashPathEffect(new float[]{smallDashLength, smallGapLength}, 0));
            canvas.drawOval(centerX - smallRx, centerY - smallRy,
                    centerX + smallRx, centerY + smallRy, smallCirclePaint);
        }

        // 绘制刻度和十字
        if (showCross) {
            drawCross(canvas, width, height, radiusX, radiusY);
            if (showScales) {
                drawScales(canvas, width, height, radiusX, radiusY);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Any mode other than EXACTLY, AT_MOST included, falls back to 400 by 200
        // density-independent pixels, e.g. 800 by 400 px at density 2.
        int defaultWidth = (int)(400 * getResources().getDisplayMetrics().density);
        int defaultHeight = (int)(200 * getResources().getDisplayMetrics().density);

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : defaultWidth;
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : defaultHeight;

        // The main oval follows the measured size on every measure pass, replacing values given to
        // setCircleWidth and setCircleHeight, except in preview mode, where the preview sets them.
        if (!previewMode) {
            circleWidth = width;
            circleHeight = height;
        }

        // The reported size grows to fit the small oval while the main oval keeps the size taken
        // above: 800 by 400 with a 300 by 500 small oval measures 800 by 500, but the main oval
        // stays 800 by 400.
        setMeasuredDimension(
                Math.max(width, (int)smallCircleWidth),
                Math.max(height, (int)smallCircleHeight)
        );
    }

    // ------------------ Setter 方法 ------------------
    public void setCircleAlpha(int alpha) {
        this.circleAlpha = alpha;
        circlePaint.setAlpha(alpha);
        invalidate();
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        circlePaint.setColor(color);
        // setColor replaces the paint's alpha with the colour's own, so the stored alpha is
        // applied again; the other setColor setters do the same.
        circlePaint.setAlpha(circleAlpha);
        invalidate();
    }

    public void setCircleHeight(float height) {
        this.circleHeight = height;
        requestLayout();
        invalidate();
    }

    public void setCircleThickness(float thickness) {
        this.circleThickness = thickness;
        circlePaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setCircleWidth(float width) {
        this.circleWidth = width;
        requestLayout();
        invalidate();
    }

    public void setDashLength(float length) {
        this.dashLength = length;
        invalidate();
    }

    public void setGapLength(float length) {
        this.gapLength = length;
        invalidate();
    }

    public void setScaleAlpha(int alpha) {
        this.scaleAlpha = alpha;
        scalePaint.setAlpha(alpha);
        invalidate();
    }

    public void setScaleColor(int color) {
        this.scaleColor = color;
        scalePaint.setColor(color);
        scalePaint.setAlpha(scaleAlpha);
        invalidate();
    }

    public void setScaleLength(float length) {
        this.scaleLength = length;
        invalidate();
    }

    public void setScaleSpacing(float spacing) {
        this.scaleSpacing = spacing;
        invalidate();
    }

    public void setScaleStartMode(ScaleStartMode mode) {
        this.scaleStartMode = mode;
        invalidate();
    }

    public void setScaleStartOffset(float offset) {
        // Takes effect only while the start mode is MANUAL.
        this.scaleStartOffset = offset;
        invalidate();
    }

    public void setScaleStyle(ScaleStyle style) {
        this.scaleStyle = style;
        invalidate();
    }

    public void setScaleThickness(float thickness) {
        this.scaleThickness = thickness;
        scalePaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setShowCross(boolean show) {
        this.showCross = show;
        invalidate();
    }

    public void setShowScales(boolean show) {
        this.showScales = show;
        invalidate();
    }

    public void setShowSmallCircle(boolean show) {
        this.showSmallCircle = show;
        invalidate();
    }

    public void setSmallCircleAlpha(int alpha) {
        this.smallCircleAlpha = alpha;
        smallCirclePaint.setAlpha(alpha);
        invalidate();
    }

    public void setSmallCircleColor(int color) {
        this.smallCircleColor = color;
        smallCirclePaint.setColor(color);
        smallCirclePaint.setAlpha(smallCircleAlpha);
        invalidate();
    }

    public void setSmallCircleHeight(float height) {
        this.smallCircleHeight = height;
        // A new layout is needed because onMeasure widens the view to fit the small oval;
        // setSmallCircleWidth does the same.
        requestLayout();
        invalidate();
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        // Leaving preview mode makes the next measure pass take the main oval's size from the view
        // again.
        requestLayout();
    }

    public void setSmallCircleThickness(float thickness) {
        this.smallCircleThickness = thickness;
        smallCirclePaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setSmallCircleWidth(float width) {
        this.smallCircleWidth = width;
        requestLayout();
        invalidate();
    }

    public void setSmallDashLength(float length) {
        this.smallDashLength = length;
        invalidate();
    }

    public void setSmallGapLength(float length) {
        this.smallGapLength = length;
        invalidate();
    }
}
