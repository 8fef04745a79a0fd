/*
 * Checks each floating tool window through FloatWindowService's static show methods and the remove
 * methods the settings screen calls, reading the static shown counters and views the service
 * keeps. showHideShow is the shared sequence: show, show again without change, remove, show,
 * remove. Further tests cover battery broadcast receivers, the cut panel's size slider, d-pad
 * nudges, dragging the merged bar, and the net-speed formatter. Paused frame callbacks keep the
 * FPS meter from blocking the looper, and tearDown removes all nine windows.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.norvefen.zxzs.view.View_Xfc_Battery;
import com.norvefen.zxzs.view.View_Xfc_Clock;
import com.norvefen.zxzs.view.View_Xfc_Cpuwd;
import com.norvefen.zxzs.view.View_Xfc_Cut;
import com.norvefen.zxzs.view.View_Xfc_Fps;
import com.norvefen.zxzs.view.View_Xfc_Inter;
import com.norvefen.zxzs.view.View_Xfc_Locset;
import com.norvefen.zxzs.view.View_Xfc_Merge_Float;
import com.norvefen.zxzs.view.View_Xfc_Open;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.IntSupplier;

/**
 * The floating tool windows (battery, clock, temperature, net speed, FPS, d-pad, 悬浮开, 悬浮剪,
 * merged bar): each is added once, removed under the name the settings screen calls, and can be
 * shown again; plus the slips mended in them.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolWindowsTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The FPS meter asks for a frame on every frame; unpaused, Robolectric's looper never idles.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        // The application is wrapped in AppTheme because the windows are inflated without an
        // activity to supply a theme.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Each remove is called whether or not its window exists; idle then runs any posted
        // teardown.
        View_Xfc_Battery.remove(context);
        View_Xfc_Clock.remove(context);
        View_Xfc_Cpuwd.remove(context);
        View_Xfc_Inter.remove(context);
        View_Xfc_Fps.remove(context);
        View_Xfc_Locset.remove(context);
        View_Xfc_Open.remove(context);
        View_Xfc_Cut.removeFromWindow(context);
        View_Xfc_Merge_Float.removeFloatView(context);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The suppliers are read at each assert, so they see the current static counter and view
     * rather than values captured earlier.
     */
    private void showHideShow(Runnable show, Runnable remove, IntSupplier shown, java.util.function.Supplier<View> view) {
        show.run();
        idle();
        assertEquals(1, shown.getAsInt());
        assertTrue(view.get().isAttachedToWindow());
        show.run(); // a second call while shown changes nothing
        idle();
        assertTrue(view.get().isAttachedToWindow());
        // Removal takes effect at once: the counter drops to 0 without idling.
        remove.run();
        assertEquals(0, shown.getAsInt());
        // Showing again after a removal sets the counter back to 1, also without idling.
        show.run();
        assertEquals(1, shown.getAsInt());
        remove.run();
        assertEquals(0, shown.getAsInt());
    }

    @Test
    public void eachWindowShowsHidesAndShowsAgain() {
        // Battery style and clock type are set to 1 before the show calls read them.
        prefs.edit().putInt("xfc_battery_style", 1).putInt("xfc_clock_type", 1).commit();
        showHideShow(() -> FloatWindowService.showBattery(context), () -> View_Xfc_Battery.remove(context),
                () -> FloatWindowService.batteryShown, () -> FloatWindowService.batteryView);
        showHideShow(() -> FloatWindowService.showClock(context), () -> View_Xfc_Clock.remove(context),
                () -> FloatWindowService.clockShown, () -> FloatWindowService.clockView);
        showHideShow(() -> FloatWindowService.showCpuTemp(context), () -> View_Xfc_Cpuwd.remove(context),
                () -> FloatWindowService.cpuShown, () -> FloatWindowService.cpuView);
        showHideShow(() -> FloatWindowService.showInter(context), () -> View_Xfc_Inter.remove(context),
                () -> FloatWindowService.interShown, () -> FloatWindowService.interView);
        showHideShow(() -> FloatWindowService.showFps(context), () -> View_Xfc_Fps.remove(context),
                () -> FloatWindowService.fpsShown, () -> FloatWindowService.fpsView);
        showHideShow(() -> FloatWindowService.showLocset(context), () -> View_Xfc_Locset.remove(context),
                () -> FloatWindowService.locsetShown, () -> FloatWindowService.locsetView);
        showHideShow(() -> FloatWindowService.showCutOpen(context), () -> View_Xfc_Open.remove(context),
                () -> FloatWindowService.openShown, () -> FloatWindowService.openView);
        // The cut window is removed with removeFromWindow and the merged bar with removeFloatView,
        // the names the settings screen calls.
        showHideShow(() -> FloatWindowService.showCut(context), () -> View_Xfc_Cut.removeFromWindow(context),
                () -> FloatWindowService.cutShown, () -> FloatWindowService.cutView);
        showHideShow(() -> FloatWindowService.showMergeFloat(context), () -> View_Xfc_Merge_Float.removeFloatView(context),
                () -> FloatWindowService.mergeShown, () -> FloatWindowService.mergeView);
    }

    @Test
    public void batteryReceiversAreUnregisteredWithTheirWindow() {
        // Counted relative to the starting number, since receivers may already be registered on
        // the shared application.
        int before = batteryReceivers();
        FloatWindowService.showBattery(context);
        FloatWindowService.showCpuTemp(context);
        // The battery and temperature windows each add one ACTION_BATTERY_CHANGED receiver, and
        // removing the windows unregisters both.
        assertEquals(before + 2, batteryReceivers());
        View_Xfc_Battery.remove(context);
        View_Xfc_Cpuwd.remove(context);
        assertEquals(before, batteryReceivers());
    }

    private int batteryReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        int n = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers whose filter has the battery action are counted.
            if (w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)) n++;
        }
        return n;
    }

    @Test
    public void cutPanelTakesTheLargestStoredSizes() {
        // Image mode with zx_img_size 1800; a tap on the cut icon opens the card with its slider
        // at that size.
        prefs.edit().putInt("xfc_cut_mode", 1).putString("zx_mod", "img").putInt("zx_img_size", 1800).commit();
        FloatWindowService.showCut(context);
        tap(View_Xfc_Cut.imageView);
        assertEquals(View.VISIBLE, View_Xfc_Cut.materialCardView.getVisibility());
        assertEquals(1800f, View_Xfc_Cut.seekBar_size.getValue(), 0.01f);
        // The second tap closes the panel. After switching to text mode at 180, a third tap
        // reopens it with the slider at 180, so the slider follows the current mode's size.
        tap(View_Xfc_Cut.imageView);
        prefs.edit().putString("zx_mod", "txt").putInt("zx_txt_size", 180).commit();
        tap(View_Xfc_Cut.imageView);
        assertEquals(180f, View_Xfc_Cut.seekBar_size.getValue(), 0.01f);
    }

    @Test
    public void dpadNudgesAndRevertsTheCrosshairPosition() {
        prefs.edit().putString("zx_mod", "txt").putInt("zx_txt_x", 5).putInt("zx_txt_y", 5).commit();
        FloatWindowService.showLocset(context);
        View_Xfc_Locset.fabTop.performClick();
        View_Xfc_Locset.fabRight.performClick();
        // Starting at (5, 5), top moves y to 4 and right moves x to 6, one unit per click.
        assertEquals(4, prefs.getInt("zx_txt_y", 0));
        assertEquals(6, prefs.getInt("zx_txt_x", 0));
        View_Xfc_Locset.fabRevert.performClick();
        // Revert sets both to 0, not back to 5; the -1 defaults show that the keys are actually
        // written.
        assertEquals(0, prefs.getInt("zx_txt_x", -1));
        assertEquals(0, prefs.getInt("zx_txt_y", -1));
        View_Xfc_Locset.fabClose.performClick();
        // The close button removes the d-pad window, clearing its counter.
        assertEquals(0, FloatWindowService.locsetShown);
    }

    @Test
    public void mergedBarDragsWhenTheSettingsSwitchIsOn() {
        // Both keys are cleared from preferences_index, so the switch in the default preferences
        // decides whether dragging is allowed and any stored location comes from this drag.
        prefs.edit().remove("prf_merge_mobile").remove("xfc_merge_float_loc").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prf_merge_mobile", true).commit();
        FloatWindowService.showMergeFloat(context);
        View bar = FloatWindowService.mergeView;
        // A press at (300, 400) followed by a move of 20 in each direction must leave a non-empty
        // location string.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 320, 420, 0));
        assertTrue(!prefs.getString("xfc_merge_float_loc", "").isEmpty());
    }

    @Test
    public void netSpeedHasARealDecimal() {
        // The pairs read as kilobytes over milliseconds: 300 in 1500 ms is 200.0 KB/s, and 3 in
        // 2000 ms is 1.5. 3072 in 1000 ms crosses into MB as 3072 / 1024 = 3.0.
        assertEquals("200.0 KB/s", View_Xfc_Inter.formatSpeed(300, 1500));
        assertEquals("1.5 KB/s", View_Xfc_Inter.formatSpeed(3, 2000));
        assertEquals("3.0 MB/s", View_Xfc_Inter.formatSpeed(3072, 1000));
    }

    private static void tap(View v) {
        // A down and an up at the same point 10 ms apart, which the view's touch handling treats
        // as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
