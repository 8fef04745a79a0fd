// Small replacement for the material-intro hint library, written for this project: a one-shot hint over a view,
// remembered by its usage id in SharedPreferences.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {
    private static final String PREFS = "material_intro_preferences";

    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focusRect = new RectF();
    private final TextView infoView;
    private View target;
    private String usageId;
    private Focus focus = Focus.ALL;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private ShapeType shape = ShapeType.CIRCLE;
    private boolean dotAnimation;
    private boolean fadeAnimation;
    private boolean performClick;
    private long delayMillis;

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dimPaint.setColor(0xCC000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dotPaint.setColor(0x99FFFFFF);
        infoView = new TextView(context);
        infoView.setTextColor(Color.BLACK);
        infoView.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        infoView.setPadding(pad, pad, pad, pad);
        addView(infoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void computeFocus() {
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(theirs);
        float left = theirs[0] - mine[0];
        float top = theirs[1] - mine[1];
        float w = target.getWidth();
        float h = target.getHeight();
        if (focus == Focus.MINIMUM || focus == Focus.NORMAL) {
            float part = focus == Focus.MINIMUM ? 0.3f : 0.6f;
            float fw = w * part;
            float fh = h * part;
            float cx = focusGravity == FocusGravity.LEFT ? left + fw / 2
                    : focusGravity == FocusGravity.RIGHT ? left + w - fw / 2 : left + w / 2;
            float cy = top + h / 2;
            focusRect.set(cx - fw / 2, cy - fh / 2, cx + fw / 2, cy + fh / 2);
        } else {
            focusRect.set(left, top, left + w, top + h);
        }
        LayoutParams lp = (LayoutParams) infoView.getLayoutParams();
        if (focusRect.centerY() > getHeight() / 2f) {
            lp.gravity = Gravity.TOP;
            lp.topMargin = 0;
            lp.bottomMargin = 0;
            infoView.setY(Math.max(0, focusRect.top - infoView.getHeight() - 16));
        } else {
            lp.gravity = Gravity.TOP;
            infoView.setY(focusRect.bottom + 16);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null) {
            return;
        }
        computeFocus();
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        if (shape == ShapeType.RECTANGLE) {
            canvas.drawRect(focusRect, clearPaint);
        } else {
            float r = Math.max(focusRect.width(), focusRect.height()) / 2;
            canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), r, clearPaint);
        }
        if (dotAnimation) {
            // The dot is drawn still here, while the library's dot animation makes it pulse.
            canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), 12, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (performClick && focusRect.contains(event.getX(), event.getY())) {
                target.performClick();
            }
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void showOn(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (usageId != null && prefs.getBoolean(usageId, false)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing() || target == null) {
                return;
            }
            if (usageId != null) {
                prefs.edit().putBoolean(usageId, true).apply();
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (fadeAnimation) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(300).start();
            }
        }, delayMillis);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean enable) {
            view.dotAnimation = enable;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fadeAnimation = enable;
            return this;
        }

        /**
         * The flag is ignored here; in the library, enabling it shows a help icon beside the info
         * text.
         */
        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder performClick(boolean perform) {
            view.performClick = perform;
            return this;
        }

        public Builder setDelayMillis(int millis) {
            view.delayMillis = millis;
            return this;
        }

        public Builder setFocusGravity(FocusGravity gravity) {
            view.focusGravity = gravity;
            return this;
        }

        public Builder setFocusType(Focus focus) {
            view.focus = focus;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.infoView.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            view.showOn(activity);
            return view;
        }
    }
}
