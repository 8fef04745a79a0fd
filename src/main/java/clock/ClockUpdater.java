/*
 * Drives a SimpleAnalogClock and an optional TextView from a main-looper Handler. start() posts
 * the tick runnable, which reads the current time, updates whichever views are non-null and
 * reposts itself; stop() clears the flag and removes the pending tick. A second start() while
 * running posts nothing, so ticks never double up.
 */
package clock;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.leondzn.simpleanalogclock.SimpleAnalogClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Once a second sets the analogue clock's hands (and, if given, the digital text "HH:mm:ss") to
 * the current time, on the main thread, from start() until stop().
 */
public class ClockUpdater {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimpleAnalogClock clock;
    private final TextView text;
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            Calendar now = Calendar.getInstance();
            if (clock != null) {
                clock.setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
            }
            if (text != null) {
                text.setText(format.format(now.getTime()));
            }
            // The delay runs to the next whole second rather than a flat 1000 ms, so the hands
            // stay on the second: at 12:00:05.300 the next tick comes 700 ms later.
            handler.postDelayed(this, 1000 - now.get(Calendar.MILLISECOND));
        }
    };

    public ClockUpdater(SimpleAnalogClock clock) {
        this(clock, null);
    }

    public ClockUpdater(SimpleAnalogClock clock, TextView text) {
        this.clock = clock;
        this.text = text;
    }

    public void start() {
        if (running) return;
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
