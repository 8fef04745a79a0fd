/*
 * Exercises the main crosshair from each entry point: the drawer switch in MainActivity, the
 * quick-settings tile and its trampoline activities, and the home-screen widget. It also covers
 * text and image mode, multi-crosshair offsets, and the login and VIP gate of the full-screen
 * cross shown through CrosshairOverlay. The drawer switch, tile, trampolines and widget all flip
 * the static FloatWindowService.indexShown, so setUp resets it and drops the CrosshairOverlay
 * singleton; tearDown disables the index window and hides cross 1. Gate tests register real
 * accounts on TestServer and wait up to eight seconds for answers; others store the unregistered
 * pair v/v.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.norvefen.zxzs.launcher.AppWidget_Check;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.util.Zx_Open_SettingService;
import com.norvefen.zxzs.view.View_Xfc_Index;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.crosshair.CrosshairOverlay;
import app.util.BottomSheetMessage;
import crypto.StringCipher;

/**
 * The overlay hub: the main crosshair window (switch, tile, trampolines, widget), the one shown
 * flag, text/image mode, multi-crosshair offsets, and the login/VIP gate of the full-screen cross.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayHubTest {
    private Context context;
    /**
     * The app's preferences_index file, where login, crosshair mode and positions are kept.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs first so this test's CrosshairOverlay is built again on the current application
        // rather than an earlier test's.
        TestServer.dropOverlay();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
        // indexShown is static, so it is cleared before each test as well as by the entry points
        // under test.
        FloatWindowService.indexShown = 0;
    }

    @After
    public void tearDown() {
        // Both the index window and cross 1 are taken down whether or not this test showed them,
        // so no overlay carries over.
        View_Xfc_Index.disable(context);
        CrosshairOverlay.getInstance(context).hideCrosshair(1);
    }

    // ---- the crosshair switch in the drawer ----

    @Test
    public void switchShowsThenHidesThenShowsAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // openSwitch is a static field that MainActivity fills while building its drawer; it is
        // checked only after idle.
        assertNotNull(FloatWindowService.openSwitch);

        // callChangeListener runs the preference's listener directly without changing the checked
        // state itself, so the asserted checked state comes from the listener.
        FloatWindowService.openSwitch.callChangeListener(true);
        assertEquals(1, FloatWindowService.indexShown);
        assertTrue(FloatWindowService.openSwitch.isChecked());

        FloatWindowService.openSwitch.callChangeListener(false);
        assertEquals(0, FloatWindowService.indexShown);
        assertFalse(FloatWindowService.openSwitch.isChecked());

        // A third show proves the flag is not stuck after a hide, and none of this finishes the
        // activity.
        FloatWindowService.openSwitch.callChangeListener(true);
        assertEquals(1, FloatWindowService.indexShown);
        assertFalse(main.isFinishing());
    }

    // ---- tile -> trampoline ----

    @Test
    public void tileOpensTrampolineWhichTogglesTheCrosshair() {
        Zx_Open_SettingService tile = Robolectric.setupService(Zx_Open_SettingService.class);
        tile.onClick();
        // The tile's click starts Activity_Open, read back from the application's queue of started
        // activities.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Open.class.getName(), started.getComponent().getClassName());

        // Each launch with the same intent flips the flag: 0 to 1, then 1 to 0.
        Robolectric.buildActivity(Activity_Open.class, started).setup();
        assertEquals(1, FloatWindowService.indexShown);
        Robolectric.buildActivity(Activity_Open.class, started).setup();
        assertEquals(0, FloatWindowService.indexShown);

        // Activity_Start brings the flag to 1 and Activity_Zxindex_close back to 0.
        Robolectric.buildActivity(Activity_Start.class).setup();
        assertEquals(1, FloatWindowService.indexShown);
        Robolectric.buildActivity(Activity_Zxindex_close.class).setup();
        assertEquals(0, FloatWindowService.indexShown);
    }

    // ---- widget ----

    @Test
    public void widgetClickShowsThenClosesTheCrosshair() {
        prefs.edit().putString("user_name", "v").putString("user_pass", "v").commit();
        AppWidget_Check widget = new AppWidget_Check();
        // The decoded action strings are empty (StringDecoder is a stand-in), so both buttons
        // send the same broadcast.
        Intent click = new Intent("");
        // Two identical broadcasts flip the flag on and then off.
        widget.onReceive(context, click);
        assertEquals(1, FloatWindowService.indexShown);
        widget.onReceive(context, click);
        assertEquals(0, FloatWindowService.indexShown);
    }

    // ---- text / image mode ----

    @Test
    public void modeSwitchShowsTextOrImage() {
        // The index overlay is built first so the static zxImageView and zxTextView exist for the
        // mode calls.
        FloatWindowService.startIndexOverlay(context);
        // Each mode call stores zx_mod and shows one view while hiding the other.
        View_Xfc_Index.showImageCrosshair(context);
        assertEquals("img", prefs.getString("zx_mod", ""));
        assertEquals(View.VISIBLE, View_Xfc_Index.zxImageView.getVisibility());
        assertEquals(View.GONE, View_Xfc_Index.zxTextView.getVisibility());
        View_Xfc_Index.showTextCrosshair(context);
        assertEquals("txt", prefs.getString("zx_mod", ""));
        assertEquals(View.VISIBLE, View_Xfc_Index.zxTextView.getVisibility());
        assertEquals(View.GONE, View_Xfc_Index.zxImageView.getVisibility());
    }

    @Test
    public void textStyleKeepsItsAlpha() {
        // Only the alpha argument, 0.4, is checked: it must be stored under zx_alpha.
        View_Xfc_Index.applyTextStyle(context, 20, 0, 0, 0.4f, 0, 0xFFFF0000);
        assertEquals(0.4f, prefs.getFloat("zx_alpha", 1f), 0.001f);
    }

    @Test
    public void multiCrosshairCopiesSitAtOffsetsFromTheMainOne() {
        // The main text crosshair is at (100, 10) with one copy whose stored offset is (50, 5).
        prefs.edit().putString("zx_mod", "txt").putInt("zx_txt_x", 100).putInt("zx_txt_y", 10)
                .putBoolean("txt_multi_crosshair_enabled", true).putInt("txt_multi_crosshair_count", 1)
                .putInt("zx_txt_multi_x_1", 50).putInt("zx_txt_multi_y_1", 5).commit();
        FloatWindowService.startIndexOverlay(context);
        View_Xfc_Index.rebuildMultiViews(context);
        // The copy's x is the main x plus its offset: 100 + 50 = 150.
        assertEquals(150, View_Xfc_Index.crosshairParams.get(0).x);
        View_Xfc_Index.updatePositions(context);
        assertEquals(150, View_Xfc_Index.crosshairParams.get(0).x);
        // After updatePositions, y follows the same rule: 10 + 5 = 15.
        assertEquals(15, View_Xfc_Index.crosshairParams.get(0).y);
        // Moving copy 0 to offset (60, 6) places it at 100 + 60 = 160 and stores 60 under
        // zx_txt_multi_x_1, so list index 0 pairs with key suffix 1.
        View_Xfc_Index.movePosition(context, 0, 60, 6);
        assertEquals(160, View_Xfc_Index.crosshairParams.get(0).x);
        assertEquals(60, prefs.getInt("zx_txt_multi_x_1", 0));
        // Ends with the option off and the copies rebuilt from that setting.
        prefs.edit().putBoolean("txt_multi_crosshair_enabled", false).commit();
        View_Xfc_Index.rebuildMultiViews(context);
    }

    // ---- full-screen cross: login and VIP gate ----

    @Test
    public void fullScreenCrossNeedsLogin() {
        prefs.edit().putString("user_name", "v").putString("user_pass", "v").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // v/v is not a registered account, so the cross stays hidden and a BottomSheetMessage is
        // shown instead; lastSheet fails the test if there is none.
        FloatWindowService.toggleAllZx(main);
        idle();
        assertFalse(CrosshairOverlay.getInstance(context).isCrosshairVisible(1));
        assertNotNull(lastSheet(main));
    }

    @Test
    public void nonVipIsTurnedBackAndVipGetsTheCross() throws Exception {
        TestServer.setNetwork(context, false);
        // nanoTime gives a name not registered earlier in the run.
        String user = "hub" + System.nanoTime();
        register(user);
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        // Clearing index_sharedpreferences removes any share_number left by another test, which
        // the shortcut test shows can start a free trial.
        context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        FloatWindowService.toggleAllZx(main);
        // The refusal arrives asynchronously as a sheet; the cross must still be hidden.
        assertTrue(waitFor(() -> lastSheetOrNull(main) != null));
        assertFalse(CrosshairOverlay.getInstance(context).isCrosshairVisible(1));

        // Once the server marks the account VIP, allSwitch's listener asks again and the cross
        // appears after the answer is handled.
        TestServer.get(context).makeVip(user);
        FloatWindowService.allSwitch.callChangeListener(true);
        assertTrue(waitFor(() -> CrosshairOverlay.getInstance(context).isCrosshairVisible(1)));
        assertTrue(FloatWindowService.allSwitch.isChecked());
        // Switching off clears the checked state at once, with no wait.
        FloatWindowService.allSwitch.callChangeListener(false);
        assertFalse(FloatWindowService.allSwitch.isChecked());
    }

    @Test
    public void crossShortcutTellsTheUserAndStartsTheTrialWithoutTheHomePage() throws Exception {
        prefs.edit().putString("user_name", "v").putString("user_pass", "v").commit();
        // With v/v stored, the shortcut activity shows the login-required toast asserted below.
        Robolectric.buildActivity(Activity_Cross.class).setup();
        assertEquals("此功能需要登陆！您还未登陆账户。", ShadowToast.getTextOfLatestToast());

        TestServer.setNetwork(context, false);
        String user = "cut" + System.nanoTime();
        register(user);
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        SharedPreferences index = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        index.edit().clear().commit();
        // The activity is destroyed straight after setup; the VIP refusal toast still appears once
        // the server answer is handled.
        Robolectric.buildActivity(Activity_Cross.class).setup().destroy();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("此功能为 VIP 专属")));

        // share_number is encrypted from 10 with the same two cipher arguments used elsewhere in
        // this file, which lets the non-VIP account start the trial.
        index.edit().putString("share_number", StringCipher.encrypt("10", "wodanimade", "asadfdedwderfvgd")).commit();
        // Clearing the static home-page switch shows that the trial starts without the home page
        // having been built.
        IndexFragment.topItem2Switch = null;
        Robolectric.buildActivity(Activity_Cross.class).setup().destroy();
        assertTrue(waitFor(() -> CrosshairOverlay.getInstance(context).isCrosshairVisible(1)));
        assertEquals("正在免费体验VIP专属功能：十字准星！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dpadInflatesFromTheShortcutAndTheWidget() {
        // prf_locset_switch lives in the default preferences, not preferences_index; the finally
        // block removes it so later tests see it unset.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        defaults.edit().putBoolean("prf_locset_switch", true).commit();
        prefs.edit().putString("user_name", "v").putString("user_pass", "v").commit();
        try {
            Robolectric.buildActivity(Activity_Open.class).setup();
            // With the option on, opening the crosshair through Activity_Open also builds the
            // d-pad window.
            assertEquals(1, FloatWindowService.locsetShown);
            // After the index window is disabled, a widget broadcast still leaves locsetShown at
            // 1.
            View_Xfc_Index.disable(context);
            new AppWidget_Check().onReceive(context, new Intent(""));
            assertEquals(1, FloatWindowService.locsetShown);
        } finally {
            defaults.edit().remove("prf_locset_switch").commit();
        }
    }

    // ---- rules the gates rest on ----

    @Test
    public void storedShareCounterDefaultDecryptsToZero() {
        // The test asserts that this stored default decrypts to "0", and that a freshly encrypted
        // value survives a round trip.
        assertEquals("0", StringCipher.decrypt("lcyCQrN/3Ehvu6Uc/X9hxw==", "wodanimade", "asadfdedwderfvgd"));
        String enc = StringCipher.encrypt("12", "wodanimade", "asadfdedwderfvgd");
        assertEquals("12", StringCipher.decrypt(enc, "wodanimade", "asadfdedwderfvgd"));
    }

    @Test
    public void packageCheckLetsThisAppThrough() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // applyTheme runs its package check against this app; passing it leaves the activity
        // unfinished.
        Zxjl_Mode.applyTheme(main);
        assertFalse(main.isFinishing());
    }

    // ---- helpers ----

    private static BottomSheetMessage lastSheetOrNull(MainActivity activity) {
        // Keeps the last BottomSheetMessage in fragment order, or null when there is none.
        BottomSheetMessage last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMessage) {
                last = (BottomSheetMessage) f;
            }
        }
        return last;
    }

    private static BottomSheetMessage lastSheet(MainActivity activity) {
        BottomSheetMessage last = lastSheetOrNull(activity);
        // Fails the test here when no sheet was shown.
        assertNotNull(last);
        return last;
    }

    /** Registers user (password "pw") on the replacement server, bound to this device. */
    private void register(String user) throws IOException {
        TestServer.register(context, user);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // Eight seconds, longer than the settings test's three, for the server round trips these
        // gate tests wait on.
        return TestServer.waitFor(condition, 8000);
    }
}
