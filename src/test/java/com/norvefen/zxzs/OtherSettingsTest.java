/*
 * Drives the advanced settings screen under Robolectric. Each test opens Activity_Ohter, sometimes
 * after registering a fresh account on TestServer and storing its login in preferences_index. It
 * then clicks SwitchPreferences held in static fields of OtherSettingsFragment and reads
 * FloatWindowService's static shown counters. Clicks that go through the VIP check finish
 * asynchronously, so the test waits with waitFor, which spins the main looper for up to three
 * seconds; a plain switch-off needs only idle. Several tests set indexShown to 1 to mark the main
 * crosshair as shown; without it a switch turns on but builds no window, and tearDown resets it.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreference;

import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.view.View_Xfc_Cpuwd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import app.util.BottomSheetMessage;

/**
 * The 高级 screen (Activity_Ohter / OtherSettingsFragment): each floating tool window is switched
 * on through the screen's VIP check and off again, a non-VIP account is turned back, and the merged
 * status window replaces the separate ones and gives them back when switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsTest {
    /**
     * Static so that names never repeat across tests in one run: the first call of login gives
     * ohter1, the next ohter2.
     */
    private static int users;
    private Context context;
    /**
     * Set by open(); vipSheetShown searches its fragment manager.
     */
    private Activity_Ohter activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Makes Settings.canDrawOverlays report true, so any overlay permission check the screen
        // makes passes.
        ShadowSettings.setCanDrawOverlays(true);
        // The FPS window's frame counter re-posts a frame callback every frame; with frames paused
        // they only run as the looper clock advances, so idling the looper ends.
        ShadowChoreographer.setPaused(true);
        // Each frame callback waits 16 ms of looper time, so a 50 ms idle runs only about three
        // frames instead of looping forever.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        // Gives the active network internet capability without VPN transport before any screen is
        // built.
        TestServer.setNetwork(context, false);
    }

    @After
    public void tearDown() {
        // The counter is static and outlives the test, so a test that set it to 1 would otherwise
        // start the next one with the crosshair marked shown.
        FloatWindowService.indexShown = 0;
    }

    @Test
    public void screenOpensWithEveryItem() {
        // No login is stored here, yet the fragment still fills every static field it exposes.
        open();
        assertNotNull(OtherSettingsFragment.rootLayout);
        assertNotNull(OtherSettingsFragment.mergeColorPref.getIcon());
        // The netSwitch starts off and the merge display items entry starts disabled on a fresh
        // screen.
        assertFalse(OtherSettingsFragment.netSwitch.isChecked());
        assertFalse(OtherSettingsFragment.mergeDisplayItemsPref.isEnabled());
    }

    @Test
    public void locateWindowNeedsNoVip() {
        open();
        // The locsetSwitch turns on without any account, so toggle works on a screen opened
        // without login.
        FloatWindowService.indexShown = 1;
        toggle(OtherSettingsFragment.locsetSwitch, () -> FloatWindowService.locsetShown);
    }

    @Test
    public void vipWindowsOnAndOff() throws IOException {
        login(true);
        FloatWindowService.indexShown = 1;
        // The switches run one after another on the same screen; each toggle ends with its counter
        // at 0, so no window is left for the next.
        toggle(OtherSettingsFragment.netSwitch, () -> FloatWindowService.interShown);
        toggle(OtherSettingsFragment.clockSwitch, () -> FloatWindowService.clockShown);
        // batteryWdSwitch drives the window counted in cpuShown, not batteryShown.
        toggle(OtherSettingsFragment.batteryWdSwitch, () -> FloatWindowService.cpuShown);
        toggle(OtherSettingsFragment.batterySwitch, () -> FloatWindowService.batteryShown);
        toggle(OtherSettingsFragment.fpsSwitch, () -> FloatWindowService.fpsShown);
        toggle(OtherSettingsFragment.xfcCutSwitch, () -> FloatWindowService.cutShown);
        toggle(OtherSettingsFragment.xfcCutOpenSwitch, () -> FloatWindowService.openShown);
    }

    @Test
    public void vipSwitchWithoutCrosshairOnlyTurnsOn() throws IOException {
        login(true);
        OtherSettingsFragment.netSwitch.performClick();
        // indexShown is left at 0 here, so the VIP check passes and the switch stays checked, yet
        // no window is built.
        assertTrue(waitFor(() -> OtherSettingsFragment.netSwitch.isChecked()));
        assertEquals(0, FloatWindowService.interShown);
        assertEquals("基础准星未开启，无法显示效果", ShadowToast.getTextOfLatestToast());
        // Turning off has nothing to remove and needs no server answer, so the checked state is
        // read at once.
        OtherSettingsFragment.netSwitch.performClick();
        assertFalse(OtherSettingsFragment.netSwitch.isChecked());
    }

    @Test
    public void batteryTemperatureSizeIsSavedWhileItsWindowIsNotBuilt() throws IOException {
        login(true);
        // With the static text view cleared, the size dialog has no live view to resize, and the
        // test checks that the value is still saved.
        View_Xfc_Cpuwd.tempText = null;
        OtherSettingsFragment.batteryWdSwitch.performClick();
        assertTrue(waitFor(() -> OtherSettingsFragment.batteryWdSwitch.isChecked()));
        // No window is built because indexShown was not set.
        assertEquals(0, FloatWindowService.cpuShown);
        OtherSettingsFragment.batteryWdSizePref.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Moving the slider writes the size to preferences at once, before any dialog button is
        // pressed.
        dialog.<Slider>findViewById(R.id.u_dsb).setValue(40);
        SharedPreferences prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        assertEquals(40, prefs.getInt("xfc_battery_wd_size", 0));
        // Cancelling puts a size back: after one idle the test expects 15, so the 40 from the
        // slider does not last.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(15, prefs.getInt("xfc_battery_wd_size", 0));
    }

    @Test
    public void nonVipIsTurnedBack() throws IOException {
        // The account exists but is not VIP. The server's answer is handled on the main looper,
        // then a BottomSheetMessage appears, and the switch and window stay off.
        login(false);
        FloatWindowService.indexShown = 1;
        OtherSettingsFragment.netSwitch.performClick();
        assertTrue(waitFor(() -> vipSheetShown()));
        assertFalse(OtherSettingsFragment.netSwitch.isChecked());
        assertEquals(0, FloatWindowService.interShown);
    }

    @Test
    public void mergedWindowReplacesTheSeparateOnes() throws IOException {
        login(true);
        FloatWindowService.indexShown = 1;
        OtherSettingsFragment.netSwitch.performClick();
        assertTrue(waitFor(() -> FloatWindowService.interShown == 1));
        OtherSettingsFragment.clockSwitch.performClick();
        assertTrue(waitFor(() -> FloatWindowService.clockShown == 1));

        // Turning on the merged window takes down the separate net and clock windows and disables
        // their switches while it is shown.
        OtherSettingsFragment.mergeFloatSwitch.performClick();
        assertTrue(waitFor(() -> FloatWindowService.mergeShown == 1));
        assertTrue(OtherSettingsFragment.mergeFloatSwitch.isChecked());
        assertEquals(0, FloatWindowService.interShown);
        assertEquals(0, FloatWindowService.clockShown);
        assertFalse(OtherSettingsFragment.netSwitch.isEnabled());

        // Turning it off brings back both separate windows, because their switches are still
        // checked; a single idle is enough here.
        OtherSettingsFragment.mergeFloatSwitch.performClick();
        idle();
        assertFalse(OtherSettingsFragment.mergeFloatSwitch.isChecked());
        assertEquals(0, FloatWindowService.mergeShown);
        assertEquals(1, FloatWindowService.interShown);
        assertEquals(1, FloatWindowService.clockShown);
        assertTrue(OtherSettingsFragment.netSwitch.isEnabled());

        // Both switches are turned off so no window counters stay at 1 after this test.
        OtherSettingsFragment.netSwitch.performClick();
        OtherSettingsFragment.clockSwitch.performClick();
        idle();
        assertEquals(0, FloatWindowService.interShown);
        assertEquals(0, FloatWindowService.clockShown);
    }

    // ---- helpers ----

    /** Switches on (through the VIP check where there is one), expects the window, switches off. */
    private void toggle(SwitchPreference sw, IntSupplier shown) {
        // Turning on may wait for a server answer, so waitFor is used; turning off is checked
        // after one idle.
        sw.performClick();
        assertTrue(waitFor(sw::isChecked));
        assertEquals(1, shown.getAsInt());
        sw.performClick();
        idle();
        assertFalse(sw.isChecked());
        assertEquals(0, shown.getAsInt());
    }

    private void open() {
        // setup() runs create, start and resume; idle then drains posted work such as fragment
        // transactions.
        activity = Robolectric.buildActivity(Activity_Ohter.class).setup().get();
        idle();
    }

    /** Registers a new account bound to this device (VIP if asked), stores its login, opens the screen. */
    private void login(boolean vip) throws IOException {
        String user = "ohter" + (++users);
        TestServer.register(context, user);
        if (vip) {
            // The upgrade happens on the server before the screen opens, so the screen's VIP check
            // sees it.
            TestServer.get(context).makeVip(user);
        }
        // commit writes synchronously, so the login is in place before open() builds the screen.
        context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE).edit()
                .putString("user_name", user).putString("user_pass", "pw").commit();
        open();
    }

    private boolean vipSheetShown() {
        // Any BottomSheetMessage among the activity's fragments counts as the VIP prompt.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMessage) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs main looper tasks due within the next 50 ms of paused looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // The three-second limit is real time; between checks TestServer.waitFor keeps idling the
        // main looper, where the HTTP answers are delivered.
        return TestServer.waitFor(condition, 3000);
    }
}
