// Small replacement for the captcha view library, written for this project: draws a random code; a tap draws a new one.
package com.againstsky.verificationcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VerificationCodeView extends View {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
    private static final int LENGTH = 4;

    private final Random random = new Random();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean matchCase;
    private String code;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2f);
        setOnClickListener(v -> refreshCode());
        refreshCode();
    }

    private void refreshCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = matchCase ? sb.toString() : sb.toString().toLowerCase();
        invalidate();
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
        refreshCode();
    }

    public String getVerificationCode() {
        return code;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(235, 235, 235));
        Random r = new Random(code.hashCode());
        for (int i = 0; i < 4; i++) {
            linePaint.setColor(Color.rgb(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            canvas.drawLine(r.nextInt(w + 1), r.nextInt(h + 1), r.nextInt(w + 1), r.nextInt(h + 1), linePaint);
        }
        textPaint.setTextSize(h * 0.6f);
        float step = w / (float) (LENGTH + 1);
        for (int i = 0; i < code.length(); i++) {
            textPaint.setColor(Color.rgb(r.nextInt(150), r.nextInt(150), r.nextInt(150)));
            float y = h * 0.65f + (r.nextInt(9) - 4);
            canvas.save();
            canvas.rotate(r.nextInt(31) - 15, step * (i + 1), y);
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 1) - textPaint.getTextSize() / 3, y, textPaint);
            canvas.restore();
        }
    }
}
