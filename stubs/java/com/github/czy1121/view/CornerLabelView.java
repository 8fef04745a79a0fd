// Small replacement for the corner label view library, written for this project: a filled corner triangle with a short text.
package com.github.czy1121.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CornerLabelView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String text = "";

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        // No XML attributes are read here, so the label stays red with white text until a setter
        // runs; the library reads them from the layout.
        super(context, attrs);
        fillPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, fillPaint);
        textPaint.setTextSize(Math.min(w, h) / 5f);
        canvas.save();
        canvas.rotate(45, w * 0.65f, h * 0.35f);
        canvas.drawText(text, w * 0.65f, h * 0.35f + textPaint.getTextSize() / 3, textPaint);
        canvas.restore();
    }
}
