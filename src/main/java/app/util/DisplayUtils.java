/*
 * Reads the default display's real pixel size, and resizes or fades views. getSortedScreenSize
 * returns the long or short side whatever the rotation, while getScreenSize returns height or
 * width in the current orientation; both return 0 when no WindowManager is available. The three
 * setters edit the view's existing LayoutParams and reassign them so the change is laid out, so
 * the view must already have LayoutParams. The fade methods use zero-length animations only to
 * reach their callbacks.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public abstract class DisplayUtils {

  /**
   * return sorted screen size
   * 
   * @return longer side for "h", shorter side otherwise
   */
  public static int getSortedScreenSize(Context context, String size) {
    int width = 0;
    int height = 0;
    float realWidth = 0;
    float relHeight = 0;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      Display display = wm.getDefaultDisplay();
      Point point = new Point();
      display.getRealSize(point);

      // Example: 1080x2400 in portrait or 2400x1080 in landscape both give a short side of 1080
      // and a long side of 2400.
      if (point.x < point.y) {
        realWidth = point.x;
        relHeight = point.y;
      } else {
        realWidth = point.y;
        relHeight = point.x;
      }
      // 获得屏幕高
      if (size.equals("h")) {
        // Only the exact string "h" picks the longer side. Any other value, such as "w", gives the
        // shorter one, and a null size throws NullPointerException.
        height = (int) relHeight;
        return height;
      }
      // 获得屏幕宽
      width = (int) realWidth;
      return width;
    }
    return 0;
  }

  /**
   * return screen size must use display
   * 
   * @return screen height for "h", screen width otherwise
   */
  public static int getScreenSize(Context context, String size) {
    int width = 0;
    int height = 0;
    float realWidth = 0;
    float relHeight = 0;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      Display display = wm.getDefaultDisplay();
      Point point = new Point();
      display.getRealSize(point);

      // No sorting here: in landscape, "h" returns the shorter side.
      realWidth = point.x;
      relHeight = point.y;

      // 获得屏幕高
      if (size.equals("h")) {
        height = (int) relHeight;
        return height;
      }
      // 获得屏幕宽
      width = (int) realWidth;
      return width;
    }
    return 0;
  }

  /**
   * Set View Width
   */
  public static void setViewWidth(View view, int value) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.width = value;
    // Reassigning the params requests a new layout so the width takes effect.
    view.setLayoutParams(layoutParams);
  }

  /**
   * Set View Size
   */
  public static void setViewSize(View view, int value) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.height = value;
    layoutParams.width = value;
    view.setLayoutParams(layoutParams);
  }

  /**
   * Set View Height
   */
  public static void setViewHeight(View view, int value) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.height = value;
    view.setLayoutParams(layoutParams);
  }

  /**
   * view fadeOut by animation
   */
  public static void fadeOut(View view) {
    // With duration 0 the fade is not seen; the end callback is what hides the view with GONE.
    Animation animation = new AlphaAnimation(1, 0.1f);
    animation.setDuration(0);
    view.startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
      }
    });
  }

  /**
   * view fadeIn by animation
   */
  public static void fadeIn(View view) {
    Animation animation = new AlphaAnimation(0.1f, 1);
    animation.setDuration(0);
    view.startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Visibility changes to VISIBLE in the start callback, on the first frame the animation
        // runs.
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {}
    });
  }


}
