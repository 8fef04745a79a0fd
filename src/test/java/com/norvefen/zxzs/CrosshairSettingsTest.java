/*
 * Drives each crosshair settings screen through its preference fragment and checks the values that
 * land in the shared "preferences_index" file. Most tests first seed a pref, then build the
 * activity and click a preference by key, which opens a bottom sheet or dialog. They move its
 * slider and then read the stored value back. Several screens publish their preferences or sliders
 * as static fields, and the tests read those fields after setup. The VIP and toggle tests register
 * a user on the test server and poll with waitFor, because the check runs off the main thread.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.slider.Slider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.crosshair.CrosshairOverlay;
import app.crosshair.CrosshairPrefsFragment;
import app.crosshair.CrosshairSettingsFragment2;
import app.util.BottomSheetMessage;

/**
 * The crosshair settings screens (basic, full-screen cross, circle, laser), the position screens
 * and the no-UI toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class CrosshairSettingsTest {
    /**
     * Application context, shared by every test and by the helpers that register users.
     */
    private Context context;
    /**
     * The app's main preference file, which the screens read and write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the overlay dropped and indexShown reset to 0, because both are
        // static state that would otherwise carry over from the previous test.
        TestServer.dropOverlay();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        FloatWindowService.indexShown = 0;
    }

    // ---- basic crosshair (Activity_Putong) ----

    @Test
    public void basicAlphaSliderHoldsTheStoredAlphaAndWritesIt() {
        // The stored alpha is a 0..1 float, but the slider runs to 100. So 0.5 shows as 50, and
        // moving the slider to 80 writes back 80 / 100 = 0.8.
        prefs.edit().putFloat("zx_alpha", 0.5f).commit();
        Activity_Putong activity = Robolectric.buildActivity(Activity_Putong.class).setup().get();
        click(fragment(activity, R.id.putong_set_mi), "prefer_putpong_zxalpha_set");
        Slider slider = lastSheet(activity).getSlider();
        assertEquals(100f, slider.getValueTo(), 0f);
        assertEquals(50f, slider.getValue(), 0f);
        slider.setValue(80f);
        assertEquals(0.8f, prefs.getFloat("zx_alpha", 0f), 0.001f);
    }

    @Test
    public void basicSizeSheetRestoreButtonRestoresTheDefault() {
        // Seeding zx_mod "txt" makes the size sheet work on zx_txt_size. The sheet's positive
        // button resets the value from the seeded 40 to 15.
        prefs.edit().putString("zx_mod", "txt").putInt("zx_txt_size", 40).commit();
        Activity_Putong activity = Robolectric.buildActivity(Activity_Putong.class).setup().get();
        click(fragment(activity, R.id.putong_set_mi), "prefer_putpong_zxsize_set");
        BottomSheetMessage sheet = lastSheet(activity);
        assertEquals(40f, sheet.getSlider().getValue(), 0f);
        assertEquals("恢复默认", sheet.getPositiveButton().getText().toString());
        sheet.getPositiveButton().performClick();
        // The reset is posted to the main looper, so it is only written after idle.
        idle();
        assertEquals(15, prefs.getInt("zx_txt_size", 0));
    }

    /**
     * callChangeListener returning false rejects the change for a user without VIP. The later VIP
     * check is asynchronous, so the switch only turns on after polling.
     */
    @Test
    public void multiCrosshairSwitchIsVipGated() throws Exception {
        // Shared with crossToggleOpensThenCloses, which sets up its user the same way.
        TestServer.setNetwork(context, false);
        // System.nanoTime keeps the user name unique, so a register from an earlier run cannot
        // collide with this one.
        String user = "multi" + System.nanoTime();
        register(user);
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        Robolectric.buildActivity(Activity_Putong.class).setup();

        assertFalse(CrosshairPrefsFragment.txtMultiSwitchPref.callChangeListener(true));
        // The condition is always false, so this simply waits the full 1.5 s. It gives any
        // background reply time to arrive before the test checks that nothing got switched on.
        waitFor(() -> false, 1500);
        assertFalse(prefs.getBoolean("txt_multi_crosshair_enabled", false));
        assertFalse(CrosshairPrefsFragment.txtMultiSwitchPref.isChecked());

        TestServer.get(context).makeVip(user);
        CrosshairPrefsFragment.txtMultiSwitchPref.callChangeListener(true);
        // After makeVip the same request succeeds. The pref is written asynchronously, so the test
        // polls until it is true and then checks that the count preference has been enabled.
        assertTrue(waitFor(() -> prefs.getBoolean("txt_multi_crosshair_enabled", false)));
        assertTrue(CrosshairPrefsFragment.txtMultiSwitchPref.isChecked());
        assertTrue(CrosshairPrefsFragment.txtMultiCountPref.isEnabled());
    }

    // ---- full-screen cross (Activity_Allzx_Setting) ----

    @Test
    public void crossModeSummaryAndLinesNeverAllOff() {
        // The mode summary is built from the stored int, here 1. The line switches below are read
        // through static fields that the fragment fills during setup.
        prefs.edit().putInt("xfc_all_zx_mode", 1).commit();
        Robolectric.buildActivity(Activity_Allzx_Setting.class).setup();
        assertEquals("模式2", CrosshairSettingsFragment2.modePref.getSummary().toString());

        // setChecked skips the listener, so it sets up each state directly. The listener calls
        // then check the rule that the last line switched on cannot be turned off. With horizontal
        // off, vertical refuses false. With vertical also off, the ruler refuses false. Once
        // horizontal is back on, vertical accepts true and writes xfc_all_zx_shuview_if.
        CrosshairSettingsFragment2.horizontalSwitch.setChecked(false);
        assertFalse(CrosshairSettingsFragment2.verticalSwitch.callChangeListener(false));
        CrosshairSettingsFragment2.verticalSwitch.setChecked(false);
        assertFalse(CrosshairSettingsFragment2.rulerSwitch.callChangeListener(false));
        CrosshairSettingsFragment2.horizontalSwitch.setChecked(true);
        assertTrue(CrosshairSettingsFragment2.verticalSwitch.callChangeListener(true));
        assertTrue(prefs.getBoolean("xfc_all_zx_shuview_if", false));
    }

    @Test
    public void crossThicknessSliderWritesTheSize() {
        prefs.edit().putInt("xfc_all_zx_size", 5).commit();
        Activity_Allzx_Setting activity = Robolectric.buildActivity(Activity_Allzx_Setting.class).setup().get();
        click(fragment(activity, R.id.allten_setting_mi), "prf_allten_size");
        // The thickness editor is a dialog rather than a bottom sheet, so its slider u_dsb is
        // found on the latest dialog. Slider values map one to one onto the stored int size.
        Slider slider = ShadowDialog.getLatestDialog().findViewById(R.id.u_dsb);
        assertEquals(5f, slider.getValue(), 0f);
        slider.setValue(12f);
        assertEquals(12, prefs.getInt("xfc_all_zx_size", 0));
    }

    // ---- laser (Activity_Jgsetting) ----

    @Test
    public void laserAngleDialogIsTitledAngleAndWritesTheAngle() {
        Activity_Jgsetting activity = Robolectric.buildActivity(Activity_Jgsetting.class).setup().get();
        click(fragment(activity, R.id.jgzx_pref_settings_content), "prefer_jgzx_angle_setting");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("准星角度", title.getText().toString());
        ((Slider) dialog.findViewById(R.id.u_dsb)).setValue(90f);
        assertEquals(90, prefs.getInt("jgzx_angle", 0));
    }

    @Test
    public void laserOpacityAtFullIsStoredOpaque() {
        // The slider is a percentage, but jgzx_alphas is stored on a 0..255 scale. So 100 on the
        // slider writes 255, whatever the seeded 128 was.
        prefs.edit().putInt("jgzx_alphas", 128).commit();
        Activity_Jgsetting activity = Robolectric.buildActivity(Activity_Jgsetting.class).setup().get();
        click(fragment(activity, R.id.jgzx_pref_settings_content), "prefer_jgzx_alpha_setting");
        ((Slider) ShadowDialog.getLatestDialog().findViewById(R.id.u_dsb)).setValue(100f);
        assertEquals(255, prefs.getInt("jgzx_alphas", 0));
    }

    // ---- circle (Activity_Oozx_setting) ----

    @Test
    public void circleSettingWritesWhatTheCircleReads() {
        Activity_Oozx_setting activity = Robolectric.buildActivity(Activity_Oozx_setting.class).setup().get();
        PreferenceFragmentCompat fragment = fragment(activity, R.id.oozx_pref_settings_content);
        // Each slider change writes the key the circle drawing reads and refreshes the
        // preference's summary. The thickness is stored as an int, and the dash length as a float.
        click(fragment, "prf_ooozx_scale_thickness");
        ((Slider) ShadowDialog.getLatestDialog().findViewById(R.id.u_dsb)).setValue(7f);
        assertEquals(7, prefs.getInt("ooo_scale_thickness", 0));
        assertEquals("7", fragment.findPreference("prf_ooozx_scale_thickness").getSummary().toString());
        click(fragment, "prf_ooozx_dash_length");
        ((Slider) ShadowDialog.getLatestDialog().findViewById(R.id.u_dsb)).setValue(30f);
        assertEquals(30f, prefs.getFloat("ooo_dash_length", 0f), 0f);
    }

    // ---- position screens ----

    @Test
    public void mainCrosshairNudgeMovesAndSaves() {
        // The position slider is offset by 1000. A stored x of 10 nudged right becomes 11, which
        // the slider shows as 1011. Revert writes 0.
        prefs.edit().putString("zx_mod", "txt").putInt("zx_txt_x", 10).commit();
        Activity_Zxsetloc activity = Robolectric.buildActivity(Activity_Zxsetloc.class).setup().get();
        activity.findViewById(R.id.zx_loc_right).performClick();
        assertEquals(11, prefs.getInt("zx_txt_x", 0));
        assertEquals(1011f, Activity_Zxsetloc.henSlider.getValue(), 0f);
        activity.findViewById(R.id.zx_loc_revert).performClick();
        assertEquals(0, prefs.getInt("zx_txt_x", -1));
    }

    @Test
    public void laserNudgeRefreshesTheSliders() {
        // Same 1000 offset as the main crosshair: x 5 nudged right becomes 6, shown as 1006 on
        // xSlider.
        prefs.edit().putInt("jgzx_x", 5).commit();
        Activity_Jgzx_locset activity = Robolectric.buildActivity(Activity_Jgzx_locset.class).setup().get();
        activity.findViewById(R.id.jgzx_locset_fab_right).performClick();
        assertEquals(6, prefs.getInt("jgzx_x", 0));
        assertEquals(1006f, Activity_Jgzx_locset.xSlider.getValue(), 0f);
    }

    @Test
    public void circleNudgeMovesAndRefreshesTheSliders() throws Exception {
        // Seeded x 3 nudged right becomes 4, shown as 1004 on the x slider.
        prefs.edit().putInt("ooozx_x", 3).commit();
        // By name: only the manifest and pref_oozx_setting's intent refer to this screen.
        Activity activity = Robolectric.buildActivity(screen("Activity_Oozx_locset")).setup().get();
        activity.findViewById(R.id.ooozx_locset_fab_right).performClick();
        assertEquals(4, prefs.getInt("ooozx_x", 0));
        assertEquals(1004f, ((Slider) activity.findViewById(R.id.ooozx_locset_x)).getValue(), 0f);
    }

    @Test
    public void crossPositionSliderMovesTheCross() throws Exception {
        // Crosshair 1 is shown before the screen opens and hidden again at the end, so the static
        // overlay state does not leak into other tests.
        CrosshairOverlay.getInstance(context).showCrosshair(1);
        // By name: only the manifest and pref_allten_setting's intent refer to this screen.
        Activity activity = Robolectric.buildActivity(screen("Activity_Allten_locset")).setup().get();
        ((Slider) activity.findViewById(R.id.allten_zx_loc_hen)).setValue(520f);
        // This slider is offset by 500, so setting it to 520 stores 20 in xfc_all_zx_shu_size.
        assertEquals(20, prefs.getInt("xfc_all_zx_shu_size", 0));
        CrosshairOverlay.getInstance(context).hideCrosshair(1);
    }

    // ---- toggles ----

    @Test
    public void crossToggleOpensThenCloses() throws Exception {
        TestServer.setNetwork(context, false);
        // Overlay permission is granted in the shadow settings so the toggle can show crosshair 1.
        ShadowSettings.setCanDrawOverlays(true);
        String user = "toggle" + System.nanoTime();
        register(user);
        TestServer.get(context).makeVip(user);
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        CrosshairOverlay overlay = CrosshairOverlay.getInstance(context);
        // Hiding crosshair 1 first means the first launch has to show it.
        overlay.hideCrosshair(1);

        // By name: only the manifest refers to the toggle screens.
        Robolectric.buildActivity(screen("Activity_Cross")).setup();
        assertTrue(waitFor(() -> overlay.isCrosshairVisible(1)));
        Robolectric.buildActivity(screen("Activity_Cross")).setup();
        idle();
        assertFalse(overlay.isCrosshairVisible(1));
    }

    // ---- helpers ----

    private static Class<? extends Activity> screen(String name) throws ClassNotFoundException {
        // Names are resolved in the app package and must name an Activity subclass. asSubclass
        // throws ClassCastException if the class is not one.
        return Class.forName("com.norvefen.zxzs." + name).asSubclass(Activity.class);
    }

    /**
     * Returns the preference fragment held in the given container. The test fails if none is
     * attached, and a fragment of another type throws ClassCastException.
     */
    private static PreferenceFragmentCompat fragment(FragmentActivity activity, int container) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(container);
        assertNotNull(f);
        return (PreferenceFragmentCompat) f;
    }

    /**
     * The key doubles as the assertion message, so a missing preference names itself. The short
     * idle afterwards lets the dialog or sheet the click posts actually show.
     */
    private static void click(PreferenceFragmentCompat fragment, String key) {
        Preference preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        preference.performClick();
        idle();
    }

    /**
     * Scans every attached fragment and keeps the last BottomSheetMessage in the manager's list,
     * so after several sheets the newest one is used.
     */
    private static BottomSheetMessage lastSheet(FragmentActivity activity) {
        BottomSheetMessage last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMessage) {
                last = (BottomSheetMessage) f;
            }
        }
        assertNotNull(last);
        return last;
    }

    /** Registers user (password "pw") on the replacement server, bound to this device. */
    private void register(String user) throws IOException {
        TestServer.register(context, user);
    }

    /**
     * Advances the paused main looper by 50 ms and runs whatever falls due within that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // The default timeout is 8 s. TestServer.waitFor does the polling.
        return waitFor(condition, 8000);
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) {
        return TestServer.waitFor(condition, millis);
    }
}
