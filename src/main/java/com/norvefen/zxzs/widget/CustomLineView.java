/*
 * Draws one horizontal dashed line of a set pixel length, starting at the left padding and centred
 * vertically, and sizes the view to fit it. initPaint reads the XML attributes over the field
 * defaults and configures the paint once. The setters update the stored value and the paint, and
 * onDraw rebuilds the dash effect from the current lengths on each pass.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvefen.zxzs.R;

public class CustomLineView extends View {
    private Paint linePaint;
    private int dashLength = 20;
    private int gapLength = 10;
    private int lineThickness = 2;
    private int lineColor = Color.parseColor("#FFFF0000");
    private int lineAlpha = 255; // 默认完全不透明
    private int lineLength = 200;

    public CustomLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        // 读取自定义属性
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomLineView);
            // Length, dash and gap are read as plain integers and used as pixels without density
            // scaling, while thickness is read as a dimension rounded to whole pixels; each falls
            // back to the field's current value.
            lineLength = ta.getInt(R.styleable.CustomLineView_jg_lineLength, lineLength);
            dashLength = ta.getInt(R.styleable.CustomLineView_jg_dashLength, dashLength);
            gapLength = ta.getInt(R.styleable.CustomLineView_jg_gapLength, gapLength);
            lineThickness = ta.getDimensionPixelSize(R.styleable.CustomLineView_jg_lineThickness, lineThickness);
            lineColor = ta.getColor(R.styleable.CustomLineView_jg_lineColor, lineColor);
            lineAlpha = ta.getInt(R.styleable.CustomLineView_jg_alpha, lineAlpha);
            ta.recycle();
        }

        linePaint.setStrokeWidth(lineThickness);
        linePaint.setColor(lineColor);
        // Applied after setColor, which would otherwise take the alpha from the colour.
        linePaint.setAlpha(lineAlpha); // 应用透明度
    }

    public void setLineAlpha(int alpha) {
        this.lineAlpha = alpha;
        linePaint.setAlpha(alpha);
        invalidate();
    }

    public void setDashLength(int length) {
        this.dashLength = length;
        invalidate();
    }

    public void setGapLength(int length) {
        this.gapLength = length;
        invalidate();
    }

    public void setLineColor(int color) {
        this.lineColor = color;
        linePaint.setColor(color);
        // Reapplied because setColor resets alpha from the new colour.
        linePaint.setAlpha(lineAlpha);
        invalidate();
    }

    public void setLineLength(int length) {
        this.lineLength = length;
        requestLayout(); // 触发重新测量布局
        invalidate();
    }

    public void setLineThickness(int thickness) {
        this.lineThickness = thickness;
        linePaint.setStrokeWidth(thickness);
        requestLayout(); // 尺寸变化需要重新布局
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置虚线效果
        linePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));

        // 绘制水平线（考虑padding）
        int startX = getPaddingLeft();
        // The right padding affects only measuring: the line runs lineLength pixels from the left
        // padding, e.g. padding 8 and length 200 span x 8 to 208.
        int endX = startX + lineLength;  // 线长为lineLength
        int y = getHeight() / 2;         // 保持纵向居中

        canvas.drawLine(startX, y, endX, y, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算最终尺寸
        int desiredWidth = lineLength + getPaddingLeft() + getPaddingRight();
        // The height fits just the stroke plus vertical padding, e.g. thickness 2 and padding 4 on
        // each side give 10 px; resolveSize then uses an exact size, or the smaller of this and an
        // AT_MOST limit.
        int desiredHeight = lineThickness + getPaddingTop() + getPaddingBottom();

        // 应用测量规则
        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
