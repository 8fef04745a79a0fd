/*
 * Shows a live frames-per-second readout inside a floating window that FloatWindowService owns
 * through its static fpsView, fpsWm and fpsParams fields. The constructor inflates the layout and
 * applyStyle reads the "preferences_index" preferences for icon visibility, colour, size, alpha
 * and background, and creates the shared monitor and updater. Attaching the view resets and starts
 * the monitor and schedules the updater, which refreshes the label every two seconds. Detaching
 * stops both. Views, monitor and updater sit in static fields, so the most recently built instance
 * is the one that every static method and the updater use.
 */
package com.norvefen.zxzs.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.FloatWindowService;

import java.util.Locale;

import fps.FpsUtils;
import fps.FpsMonitor;

@TargetApi(16)
public class View_Xfc_Fps extends FrameLayout {

  /**
   * Static and replaced on each construction; the updater reads it through this field, not through
   * the instance.
   */
  public static FpsMonitor fpsMonitor;
  private static SharedPreferences prefs;
  private static SharedPreferences.Editor prefsEditor;
  public static TextView fpsText;
  public static ImageView fpsIcon;
  public static ImageView icon;
  public static MaterialCardView card;
  /**
   * The preference is read again on every event, from the default preferences rather than
   * "preferences_index", so turning dragging on or off takes effect at once.
   */
  private View.OnTouchListener touchListener =
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              // Moving on ACTION_DOWN as well makes the window jump under the finger before any
              // drag starts.
              if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prf_fps_ontonch", false)) {
                View_Xfc_Fps.this.moveTo(event.getRawX(), event.getRawY());
              }
              break;
            case MotionEvent.ACTION_MOVE:
              if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prf_fps_ontonch", false)) {
                View_Xfc_Fps.this.moveTo(event.getRawX(), event.getRawY());
              }
              break;
            case MotionEvent.ACTION_UP:
              if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("prf_fps_ontonch", false)) {
                View_Xfc_Fps.this.moveTo(event.getRawX(), event.getRawY());
              }
              break;
          }
          // Returning true for every action consumes the whole gesture even when dragging is off.
          return true;
        }
      };
  public static FpsUpdater updater;
  public static MaterialCardView bgCard;
  public static int posX;
  public static int posY;

  public View_Xfc_Fps(Context paramContext) {
    super(paramContext);
    FrameLayout.inflate(paramContext, R.layout.xfc_fps_view, this);
    applyStyle(paramContext);
  }

  /**
   * Acts only when fpsShown is 1, and clears the reference and flag afterwards, so a second call
   * does nothing.
   */
  public static void removeFloatView(Context paramContext) {
    if (FloatWindowService.fpsShown == 1) {
      FloatWindowService.fpsView.removeAllViews();
      FloatWindowService.fpsWm.removeView(FloatWindowService.fpsView);
      FloatWindowService.fpsView = null;
      FloatWindowService.fpsShown = 0;
    }
  }

  public static void remove(Context paramContext) { removeFloatView(paramContext); }

  private void applyStyle(Context paramContext) {
    prefs = paramContext.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
    // The editor is kept for moveTo, which writes the dragged position through it.
    prefsEditor = prefs.edit();
    fpsText = findViewById(R.id.xfc_fps_view_txt);
    fpsIcon = findViewById(R.id.xfc_fps_icon);
    icon = fpsIcon;
    fpsMonitor = new FpsMonitor(FpsUtils.defaultConfig(), paramContext);
    updater = new FpsUpdater();
    // The label reads "0.0 fps" until the updater's first run.
    setFpsText(0.0D, 0.0D, 0, 0);
    setOnTouchListener(this.touchListener);
    boolean showIcon = prefs.getBoolean("prf_fps_icon_switch", true);
    if (fpsIcon != null) {
      fpsIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }
    int textColor = prefs.getInt("xfc_fps_color", Color.GREEN);
    fpsText.setTextColor(textColor);
    if (fpsIcon != null) {
      fpsIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
    }
    int textSize = prefs.getInt("xfc_fps_size", 15);
    int textAlpha = prefs.getInt("xfc_fps_alpha", 100);
    fpsText.setTextColor(textColor);
    fpsText.setTextSize(textSize);
    // Alpha is stored as a percentage, so 60 becomes 0.6.
    fpsText.setAlpha(textAlpha / 100.0F);
    if (fpsIcon != null) {
      // The icon is 1.2 times the text size, converted from sp to pixels: size 15 at scaledDensity
      // 2.0 gives 18 × 2 = 36 px square.
      float iconSize = textSize * 1.2F;
      ViewGroup.LayoutParams params = fpsIcon.getLayoutParams();
      if (params != null) {
        params.width = (int) (iconSize * paramContext.getResources().getDisplayMetrics().scaledDensity);
        params.height = (int) (iconSize * paramContext.getResources().getDisplayMetrics().scaledDensity);
        fpsIcon.setLayoutParams(params);
      }
    }
    boolean showBg = prefs.getBoolean("fps_bg_switch", false);
    bgCard = findViewById(R.id.xfc_fps_bg_card);
    card = bgCard;
    if (showBg) {
      // The alpha byte 0x80 gives a half-transparent grey with a 1 dp stroke; 0x808080 below has
      // alpha 0 and is fully transparent.
      bgCard.setCardBackgroundColor(0x80808080);
      bgCard.setStrokeWidth((int) (paramContext.getResources().getDisplayMetrics().density * 1.0F));
    } else {
      bgCard.setCardBackgroundColor(0x808080);
      bgCard.setStrokeWidth(0);
    }
  }

  private void setFpsText(double paramDouble1, double paramDouble2, int paramInt1, int paramInt2) {
    // Only the first argument is consumed by the pattern, and Formatter ignores the rest;
    // Locale.US keeps the dot separator, so 59.94 renders as "59.9 fps".
    String text =
        String.format(
            Locale.US,
            "%.1f fps",
            Double.valueOf(paramDouble1),
            Integer.valueOf(paramInt1),
            Integer.valueOf(paramInt2),
            Double.valueOf(paramDouble2));
    fpsText.setText(text);
  }

  // Centers the floating window on the given raw touch point and saves its position.
  private void moveTo(float paramFloat1, float paramFloat2) {
    posX = (int) paramFloat1;
    posY = (int) paramFloat2;
    // Touch at (500, 300) on a 120×40 view gives left 440 and top 280.
    int left = posX - getMeasuredWidth() / 2;
    int top = posY - getMeasuredHeight() / 2;
    WindowManager.LayoutParams layoutParams = FloatWindowService.fpsParams;
    layoutParams.x = left;
    layoutParams.y = top;
    // Stored as "left,top", for example "440,280", and committed synchronously on every move
    // event.
    prefsEditor.putString("xfc_fps_loc", left + "," + top);
    prefsEditor.commit();
    FloatWindowService.fpsWm.updateViewLayout(this, FloatWindowService.fpsParams);
  }

  /**
   * Needs fpsText and FloatWindowService.fpsView to be non-null, that is, a view built and added.
   */
  public static void set_free_xfc_fps(Context paramContext) {
    fpsText.setTextColor(Color.RED);
    fpsText.setTextSize(15.0F);
    fpsText.setAlpha(1.0F);
    FloatWindowService.fpsParams.x = 2000;
    FloatWindowService.fpsParams.y = 50;
    FloatWindowService.fpsWm.updateViewLayout(FloatWindowService.fpsView, FloatWindowService.fpsParams);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resetting before start keeps counts from an earlier attachment out of the new readings.
    fpsMonitor.reset();
    fpsMonitor.start();
    updater.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    fpsMonitor.stop();
    updater.stop();
  }

  // Refreshes the FPS label every two seconds until stopped.
  private class FpsUpdater implements Runnable {

    // Set to true once the updater has been stopped.
    private boolean running = false;
    private int frames = 0;
    private int total = 0;

    public void start() {
      this.running = false;
      // Posting puts the first run on the view's UI thread after the current message.
      View_Xfc_Fps.this.post(this);
    }

    public void stop() {
      // A callback already queued still runs once, sees the flag at the check in run and returns
      // without reposting, which ends the loop.
      this.running = true;
    }

    @Override
    public void run() {
      if (this.running) {
        return;
      }
      // Both counters accumulate across ticks and are never cleared; for example, 120 expected and
      // 115 actual frames add 5.
      this.frames += View_Xfc_Fps.fpsMonitor.getExpectedFrameCount() - View_Xfc_Fps.fpsMonitor.getActualFrameCount();
      this.total += View_Xfc_Fps.fpsMonitor.getJankFrameCount();
      View_Xfc_Fps.this.setFpsText(
          View_Xfc_Fps.fpsMonitor.getCurrentFps(),
          View_Xfc_Fps.fpsMonitor.getAverageFps(),
          frames,
          total);
      // Resetting after reading makes each refresh cover only the last two seconds.
      View_Xfc_Fps.fpsMonitor.reset();
      View_Xfc_Fps.this.postDelayed(this, 2000L);
    }
  }
}
