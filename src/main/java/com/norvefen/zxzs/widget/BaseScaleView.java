/*
 * Abstract base for a scale widget. It reads the range and tick geometry from XML attributes, owns
 * a Scroller for animated scrolling, and leaves the drawing to subclasses. On each frame onDraw
 * builds a paint in the theme's primary colour, then calls drawScale, drawCursor and drawLabels in
 * that order, so later parts paint over earlier ones.
 */
package com.norvefen.zxzs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import app.util.ThemeUtils;

import com.norvefen.zxzs.R;

public abstract class BaseScaleView extends View {

    /**
     * The order here is the index readAttributes uses: 0 is min, 1 is max, 2 is margin and 3 is
     * height.
     */
    public static final int[] ATTRS = new int[]{
            R.attr.scale_view_min,
            R.attr.scale_view_max,
            R.attr.scale_view_margin,
            R.attr.scale_view_height
    };

    protected Scroller scroller;

    protected int minValue;
    protected int maxValue;
    protected int scaleStep;
    protected int scaleMargin;
    protected int scaleHeight;
    protected int scaleOffset;
    protected int tickCount;
    protected int lastValue;
    protected int visibleStart;
    protected int visibleEnd;
    protected int cursor;
    protected int lastTouchX;

    public BaseScaleView(Context context) {
        super(context);
        readAttributes(null);
    }

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Without attributes the defaults are a range of -100 to 100, a 15 pixel margin and 20 pixel
     * ticks. setupScale is called here, inside the superclass constructor, so a subclass's own
     * field initialisers have not yet run when it executes.
     */
    protected void readAttributes(AttributeSet attr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attr, ATTRS);
        minValue = typedArray.getInteger(0, -100);
        maxValue = typedArray.getInteger(1, 100);
        scaleMargin = typedArray.getDimensionPixelOffset(2, 15);
        scaleHeight = typedArray.getDimensionPixelOffset(3, 20);
        typedArray.recycle();

        scroller = new Scroller(getContext());

        setupScale();
    }


    protected abstract void setupScale();

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs while the Scroller is still animating; invalidate makes the framework call
        // computeScroll again on the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public void smoothScrollBy(int x, int y) {
        // Starts from the Scroller's final position, so repeated calls add up: two calls of 30
        // from rest end at 60.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), x, y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint mPaint = new Paint();
        mPaint.setColor(ThemeUtils.getPrimaryColor(getContext()));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);

        drawScale(canvas, mPaint);
        drawCursor(canvas, mPaint);
        drawLabels(canvas, mPaint);
        super.onDraw(canvas);
    }

    protected abstract void drawScale(Canvas canvas, Paint paint);

    protected abstract void drawLabels(Canvas canvas, Paint paint);

    protected abstract void drawCursor(Canvas canvas, Paint paint);

    public void setOnScrollListener(OnScrollListener listener) {
    }

    public interface OnScrollListener {
    }

}
