package fps;

/** Settings for FpsMonitor. */
public class FpsUtils {

    public static class Config {
        /** The display rate the frame counts are measured against. */
        public final double targetFps;
        /** A frame whose interval spans at least this many expected frames counts as jank. */
        public final int jankFrames;

        public Config(double targetFps, int jankFrames) {
            this.targetFps = targetFps;
            this.jankFrames = jankFrames;
        }
    }

    /** 60 fps target; a frame that takes the time of 4 or more frames is jank. */
    public static Config defaultConfig() {
        return new Config(60.0, 4);
    }
}
