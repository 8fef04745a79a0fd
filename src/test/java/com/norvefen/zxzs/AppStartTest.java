/*
 * Checks that a cold start from the launcher intent reaches the main screen. The test resolves the
 * package's launch intent, builds the splash activity from it, advances the paused main looper so
 * the splash's pending start runs, and then builds the activity the splash asked for. It ends by
 * checking that the main screen's bottom navigation and drawer are in place.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norvefen.zxzs.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start, as the launcher does it: the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsSplashThenMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Called only for its side effect, with the result discarded, so the test server is set up
        // for this context before any screen starts.
        TestServer.get(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry must be the splash activity, or the rest of the test
        // starts from the wrong screen.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Robolectric holds the main looper paused, so main-thread work posted with a delay only
        // runs once the clock moves. Advancing it 600 ms lets the splash run its queued hand-off,
        // start the next activity and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_index_bottom_navigation).getVisibility());
        // drawerLayout is a static field on MainActivity that the main screen's setup fills in, so
        // it is read from the class rather than from this activity instance.
        assertTrue(MainActivity.drawerLayout.findViewById(R.id.mian_index_nav_view) != null);
        System.out.println("Screen reached: " + main.getClass().getName());
    }
}
