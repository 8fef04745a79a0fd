/*
 * Paints a moving gradient highlight over its bounds and blends it with what is already drawn
 * through a Porter-Duff mode, all driven by a ShimmerConfig. setConfig builds the paint's shader
 * and a new ValueAnimator. onBoundsChange records the size, rebuilds the shader and tries to start
 * the animator. Each animator tick calls invalidateSelf, and draw turns the current animated value
 * into a shift of the shader. Nothing is drawn until a config is set and the bounds have a nonzero
 * width and height.
 */
package com.norvefen.zxzs.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ShimmerDrawable extends Drawable {
   private ShimmerConfig config;
   private ValueAnimator animator;
   private final Paint paint = new Paint();
   /**
    * Copy of the bounds taken in onBoundsChange; draw uses it both to size the travel and as the
    * rect it fills.
    */
   private final Rect bounds = new Rect();
   private final Matrix matrix = new Matrix();
   private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
         invalidateSelf();
      }
   };

   public ShimmerDrawable() {
      paint.setAntiAlias(true);
   }

   /**
    * t isn't clamped, so values past 1 extrapolate: lerp(-200, 200, 1.5) gives 400.
    */
   private float lerp(float a, float b, float t) {
      return a + t * (b - a);
   }

   /**
    * Both gradients are built in a box anchored at the origin, and draw positions them later
    * through the local matrix. An early return leaves the previous shader, or none, in the paint.
    */
   private void updateShader() {
      final Rect bounds = getBounds();
      final int boundsWidth = bounds.width();
      final int boundsHeight = bounds.height();
      if (boundsWidth == 0 || boundsHeight == 0) {
         return;
      }
      if (config == null) {
         return;
      }
      final int width = config.width(boundsWidth);
      final int height = config.height(boundsHeight);
      Shader shader;
      // Shape 1 is radial, anything else linear
      if (config.shape != 1) {
         boolean vertical = config.direction == 1 ||
               config.direction == 3;
         float endX = vertical ? 0 : width;
         float endY = vertical ? height : 0;
         shader = new LinearGradient(
               0, 0,
               endX, endY,
               config.colors,
               config.positions,
               Shader.TileMode.CLAMP);
      } else {
         // The radius is the larger side divided by √2, so a 200 by 100 box gives about 141.4.
         shader = new RadialGradient(
               width / 2f,
               height / 2f,
               (float) (Math.max(width, height) / Math.sqrt(2d)),
               config.colors,
               config.positions,
               Shader.TileMode.CLAMP);
      }
      paint.setShader(shader);
   }

   /**
    * The old animator is cancelled and detached so its ticks stop invalidating. The replacement
    * starts only if the old one had been started, so a config change keeps a running shimmer
    * running.
    */
   private void updateAnimator() {
      if (config == null) return;
      boolean started = false;
      if (animator != null) {
         started = animator.isStarted();
         animator.cancel();
         animator.removeAllUpdateListeners();
      }
      // The value range covers the pause as well. With duration 1000 and repeatDelay 500, it runs
      // 0 → 1.5 over 1500 ms. draw reads getAnimatedValue, so values past 1 hold the band outside
      // the bounds.
      animator = ValueAnimator.ofFloat(0, 1f + config.repeatDelay / config.animationDuration);
      animator.setRepeatMode(config.repeatMode);
      animator.setStartDelay(config.startDelay);
      animator.setRepeatCount(config.repeatCount);
      animator.setDuration(config.animationDuration + config.repeatDelay);
      animator.addUpdateListener(updateListener);
      if (started) {
         animator.start();
      }
   }

   public ShimmerConfig getConfig() {
      return config;
   }

   public boolean isAnimating() {
      return animator != null && animator.isStarted();
   }

   /**
    * All checks must pass, so the animation begins only after setConfig has made an animator,
    * autoStart is set and the drawable has a Callback; with no Callback, invalidateSelf reaches no
    * view.
    */
   void startAnimation() {
      if (animator == null) return;
      if (animator.isStarted()) return;
      if (config == null) return;
      if (!config.autoStart) return;
      final Callback callback = getCallback();
      if (callback == null) return;
      animator.start();
   }

   @Override
   public void draw(@NonNull Canvas canvas) {
      if (config == null) return;
      final Shader shader = paint.getShader();
      if (shader == null) {
         return;
      }
      // The offsets are the distance that pushes the tilted band fully past the bounds. With tilt
      // 0 and width 200, offsetX is 200, so the default direction moves dx from -200 to 200; a 20°
      // tilt with height 100 raises it to about 236.
      final float angle = (float) Math.toRadians(config.tilt);
      final float tan = (float) Math.tan(angle);
      final float offsetY = tan * bounds.width() + bounds.height();
      final float offsetX = tan * bounds.height() + bounds.width();
      float dx = 0f;
      float dy = 0f;
      final float fraction = animator != null ? (Float) animator.getAnimatedValue() : 0f;
      // Directions 1 and 3 move vertically, 2 right to left, anything else left to right
      switch (config.direction) {
         case 1:
            dy = lerp(-offsetY, offsetY, fraction);
            break;
         case 2:
            dx = lerp(offsetX, -offsetX, fraction);
            break;
         case 3:
            dy = lerp(offsetY, -offsetY, fraction);
            break;
         default:
            dx = lerp(-offsetX, offsetX, fraction);
            break;
      }
      // Rotating about the centre and then post-translating makes the shift run along the canvas
      // axes, not the tilted ones.
      matrix.reset();
      matrix.setRotate(config.tilt, bounds.width() / 2f, bounds.height() / 2f);
      matrix.postTranslate(dx, dy);
      shader.setLocalMatrix(matrix);
      canvas.drawRect(bounds, paint);
   }

   public void setConfig(ShimmerConfig config) {
      this.config = config;
      if (config != null) {
         // DST_IN keeps existing pixels only where the gradient is opaque, masking them; SRC_IN
         // paints the gradient colours only where content is already present.
         paint.setXfermode(new PorterDuffXfermode(
               this.config.alphaShimmer
                     ? PorterDuff.Mode.DST_IN
                     : PorterDuff.Mode.SRC_IN));
      }
      updateShader();
      updateAnimator();
      invalidateSelf();
   }

   public void stopAnimation() {
      if (animator == null) return;
      if (!isAnimating()) return;
      animator.cancel();
   }

   @Override
   public void setAlpha(int alpha) {

   }

   @Override
   public void setColorFilter(@Nullable ColorFilter colorFilter) {

   }

   @Override
   @SuppressWarnings("deprecation")
   public int getOpacity() {
      return config == null || (!config.translucent && !config.alphaShimmer)
            ? PixelFormat.OPAQUE
            : PixelFormat.TRANSLUCENT;
   }

   @Override
   public void onBoundsChange(@NonNull Rect bounds) {
      // Calling startAnimation here lets a shimmer that was configured before layout begin once
      // the drawable gets its bounds.
      super.onBoundsChange(bounds);
      this.bounds.set(bounds);
      updateShader();
      startAnimation();
   }
}
