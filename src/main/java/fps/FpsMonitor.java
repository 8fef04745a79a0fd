package fps;

import android.content.Context;
import android.view.Choreographer;
import android.view.WindowManager;

/**
 * Counts this app's frames with a Choreographer frame callback between start() and stop().
 * reset() starts a new measuring window; all readings cover the window since the last reset.
 * Must be used on the main thread.
 */
public class FpsMonitor implements Choreographer.FrameCallback {
    private final FpsUtils.Config config;
    private final double frameIntervalNanos;
    private Choreographer choreographer;
    private boolean running;
    private long firstFrameNanos = -1;
    private long lastFrameNanos = -1;
    private int frameCount;
    private int jankCount;
    private double instantFpsSum;

    public FpsMonitor(FpsUtils.Config config, Context context) {
        this.config = config;
        double rate = config.targetFps;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null && wm.getDefaultDisplay().getRefreshRate() > 1) {
            rate = wm.getDefaultDisplay().getRefreshRate();
        }
        this.frameIntervalNanos = 1e9 / rate;
    }

    public void start() {
        if (running) return;
        running = true;
        choreographer = Choreographer.getInstance();
        choreographer.postFrameCallback(this);
    }

    public void stop() {
        running = false;
        if (choreographer != null) choreographer.removeFrameCallback(this);
    }

    public void reset() {
        firstFrameNanos = -1;
        lastFrameNanos = -1;
        frameCount = 0;
        jankCount = 0;
        instantFpsSum = 0;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) return;
        if (firstFrameNanos < 0) {
            firstFrameNanos = frameTimeNanos;
        } else {
            long interval = frameTimeNanos - lastFrameNanos;
            if (interval > 0) instantFpsSum += 1e9 / interval;
            if (interval >= frameIntervalNanos * config.jankFrames) jankCount++;
        }
        lastFrameNanos = frameTimeNanos;
        frameCount++;
        choreographer.postFrameCallback(this);
    }

    /** Frames per second over the window. */
    public double getCurrentFps() {
        if (lastFrameNanos <= firstFrameNanos) return 0;
        return (frameCount - 1) * 1e9 / (lastFrameNanos - firstFrameNanos);
    }

    /** Mean of the per-frame rates in the window. */
    public double getAverageFps() {
        return frameCount > 1 ? instantFpsSum / (frameCount - 1) : 0;
    }

    /** Frames the display would have shown over the window. */
    public int getExpectedFrameCount() {
        if (lastFrameNanos <= firstFrameNanos) return 0;
        return (int) ((lastFrameNanos - firstFrameNanos) / frameIntervalNanos) + 1;
    }

    /** Frames this app drew over the window. */
    public int getActualFrameCount() {
        return frameCount;
    }

    /** Frames in the window that took the time of config.jankFrames frames or more. */
    public int getJankFrameCount() {
        return jankCount;
    }
}
