/*
 * Exercises the image designer, its JSON persistence in "imgdesign_params", design files and
 * history, the saved presets, favourite images, the symbol designer and applying a design as the
 * crosshair image. The tests mostly drive real activities through their controllers, because the
 * designer saves on pause and loads on setup. Each test then checks the stored JSON or prefs
 * directly. A local waitFor polls real time while advancing the main looper, for screens that
 * answer from another thread. The last test registers and upgrades a user over HTTP against the
 * test server before launching the designer.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.ImageStore;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import history.DesignHistory;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import preset.PresetConfig;

/** The designer, its history, the presets and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class DesignersTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
    }

    /**
     * Runs every task already queued on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 8 s of wall-clock time. Each pass runs 50 ms of main-looper time and then
     * sleeps 20 ms, so background threads can post their results. It returns false on interrupt or
     * timeout.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static Slider slider(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void designIsSavedOnPauseAndTacticalModesSurviveAReload() throws Exception {
        ActivityController<Activity_ImgDesign> c = Robolectric.buildActivity(Activity_ImgDesign.class).setup();
        Activity_ImgDesign a = c.get();
        // Pick the tacticalWave preset (tactical ticks on) in the preset strip.
        int index = -1;
        // If no preset has the key tacticalWave, index stays -1 and binding the holder fails.
        for (int i = 0; i < PresetAdapter.getPresets().size(); i++) {
            if (PresetAdapter.getPresets().get(i).key.equals("tacticalWave")) index = i;
        }
        RecyclerView strip = a.findViewById(R.id.preset_grid_recycler);
        PresetAdapter adapter = (PresetAdapter) strip.getAdapter();
        // The holder is created and bound by hand, so the click reaches the adapter's handler
        // without laying out the RecyclerView.
        PresetAdapter.ViewHolder holder = adapter.createViewHolder(strip, 0);
        adapter.bindViewHolder(holder, index);
        holder.itemView.performClick();
        idle();
        // Then follow "main arms" and the "gradient" tick style.
        a.findViewById(R.id.tactical_follow_main).performClick();
        a.findViewById(R.id.tactical_tick_style_gradient).performClick();
        // Pausing is what writes imgdesign_params. Stop and destroy finish the lifecycle, so the
        // next controller starts fresh.
        c.pause().stop().destroy();

        JSONObject saved = new JSONObject(prefs.getString("imgdesign_params", ""));
        assertTrue(saved.getBoolean("tacticalTicksEnabled"));
        // The follow-main button is stored as mode 2, and the gradient style as tick style 3.
        assertEquals(2, saved.getInt("tacticalFollowMode"));
        assertEquals(3, saved.getInt("tacticalTickStyle"));
        assertEquals("tacticalWave", prefs.getString("imgdesign_current_preset", ""));

        // A second launch loads the saved JSON. Pausing it again writes it back, so the follow
        // mode and tick style must survive a full load and save.
        ActivityController<Activity_ImgDesign> again = Robolectric.buildActivity(Activity_ImgDesign.class).setup();
        assertTrue(((MaterialSwitch) again.get().findViewById(R.id.tactical_ticks_enable_switch)).isChecked());
        again.pause();
        JSONObject reloaded = new JSONObject(prefs.getString("imgdesign_params", ""));
        assertEquals(2, reloaded.getInt("tacticalFollowMode"));
        assertEquals(3, reloaded.getInt("tacticalTickStyle"));
    }

    @Test
    public void savedValuesOutsideTheSlidersAreClampedAndSnapped() throws Exception {
        JSONObject o = new JSONObject();
        // The line-width slider shows twice the stored width, so 2.3 would sit at 4.6, which is
        // not a whole step.
        o.put("lineWidth", 2.3);       // slider 4.6, off the whole step
        o.put("armLength", 500);       // above 350
        o.put("dashPattern", 5);       // legacy: dash 7.5
        o.put("ringAngle", 7);         // step 5
        o.put("gradientInterval", 90); // above 40
        o.put("tacticalTicksEnabled", true);
        o.put("tacticalTickSpacing", 0); // below 1
        prefs.edit().putString("imgdesign_params", o.toString()).commit();
        Activity_ImgDesign a = Robolectric.buildActivity(Activity_ImgDesign.class).setup().get();
        View preview = a.findViewById(R.id.crosshair_view);
        // Drawing runs on a daemon thread with a 5 s join. A tick spacing of 0 could make the tick
        // loop run forever, and the daemon flag stops a hung thread from keeping the JVM alive.
        Thread draw = new Thread(() -> preview.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))));
        draw.setDaemon(true);
        draw.start();
        draw.join(5000);
        assertFalse("the ticks never end", draw.isAlive());
        int[] ids = {R.id.line_width_seek, R.id.arm_length_seek, R.id.dash_length_seek, R.id.ring_angle_seek,
                R.id.gradient_interval_seek};
        for (int id : ids) {
            Slider s = slider(a, id);
            float v = s.getValue();
            assertTrue(v >= s.getValueFrom() && v <= s.getValueTo());
            // A value lies on a step when its distance from the slider's start, divided by the
            // step size, is a whole number within 1e-4.
            float steps = (v - s.getValueFrom()) / s.getStepSize();
            assertEquals(Math.round(steps), steps, 1e-4);
        }
        assertEquals(350f, slider(a, R.id.arm_length_seek).getValue(), 0f);
        assertEquals(40f, slider(a, R.id.gradient_interval_seek).getValue(), 0f);
    }

    @Test
    public void thePreviewRedrawsWhenAStyleIsPicked() {
        Activity_ImgDesign a = Robolectric.buildActivity(Activity_ImgDesign.class).setup().get();
        View preview = a.findViewById(R.id.crosshair_view);
        // The invalidated flag is cleared first, so only the redraw triggered by the style click
        // can set it.
        shadowOf(preview).clearWasInvalidated();
        a.findViewById(R.id.line_style_dashed).performClick();
        assertTrue(shadowOf(preview).wasInvalidated());
    }

    @Test
    public void aDesignFileIsImportedOnceNotOnRecreate() throws Exception {
        PresetAdapter.PresetConfig config = new PresetAdapter.PresetConfig();
        config.armLength = 123f;
        File file = new File(context.getCacheDir(), "d.zxjlimgds");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds a DesignHistory's JSON as UTF-8 bytes. An ACTION_VIEW intent pointing
            // at it makes the designer import it on setup.
            out.write(new DesignHistory("x", config).toJson().toString().getBytes("UTF-8"));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ActivityController<Activity_ImgDesign> c = Robolectric.buildActivity(Activity_ImgDesign.class, intent).setup();
        assertEquals(123f, slider(c.get(), R.id.arm_length_seek).getValue(), 0f);
        c.pause();
        assertEquals(123.0, new JSONObject(prefs.getString("imgdesign_params", "")).getDouble("armLength"), 0.0);
        // A recreation (rotation) keeps what was saved and does not import the file again.
        Bundle state = new Bundle();
        // The saved Bundle marks the new activity as a recreation with the same intent. A second
        // import would show a toast, so the toast count after the reset detects it.
        c.saveInstanceState(state).stop().destroy();
        ShadowToast.reset();
        Robolectric.buildActivity(Activity_ImgDesign.class, intent).setup(state);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void exportThenImportKeepsTheDesign() {
        PresetAdapter.PresetConfig config = new PresetAdapter.PresetConfig();
        config.color = 0xFF123456;
        config.lineStyle = "dashDot";
        config.tacticalTicksEnabled = true;
        config.tacticalTickStyle = 4;
        config.lineWidth = 2.5f;
        // Serialises to JSON text and parses it back. Each field the test set must come through
        // unchanged, and text that is not JSON parses to null.
        DesignHistory back = DesignHistory.fromJsonString(new DesignHistory("分享", config).toJson().toString());
        assertNotNull(back);
        assertEquals("分享", back.name);
        assertEquals(0xFF123456, back.config.color);
        assertEquals("dashDot", back.config.lineStyle);
        assertTrue(back.config.tacticalTicksEnabled);
        assertEquals(4, back.config.tacticalTickStyle);
        assertEquals(2.5f, back.config.lineWidth, 0f);
        assertNull(DesignHistory.fromJsonString("not json"));
    }

    @Test
    public void historySelectionReturnsTheConfig() {
        PresetAdapter.PresetConfig config = new PresetAdapter.PresetConfig();
        config.armLength = 99f;
        ArrayList<DesignHistory> list = new ArrayList<>();
        list.add(new DesignHistory("mine", config));
        DesignHistory.saveAllHistory(context, list);
        Activity_DesignHistory a = Robolectric.buildActivity(Activity_DesignHistory.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.img_ds_his_recycler);
        // Measuring and laying out the RecyclerView creates its child views, so child 0 exists to
        // click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).performClick();
        // Choosing a history entry finishes with RESULT_OK and returns the config as the
        // serializable extra "selected_config".
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        PresetAdapter.PresetConfig got = (PresetAdapter.PresetConfig)
                shadowOf(a).getResultIntent().getSerializableExtra("selected_config");
        assertEquals(99f, got.armLength, 0f);
    }

    private static PresetConfig preset(String name, String time, boolean pinned) {
        PresetConfig p = new PresetConfig();
        p.name = name;
        p.createTime = time;
        p.isPinned = pinned;
        return p;
    }

    @Test
    public void pinAndDeleteHitThePresetWithTheSameCreateTime() {
        ArrayList<PresetConfig> list = new ArrayList<>();
        list.add(preset("A", "t1", false));
        list.add(preset("B", "t2", false));
        list.add(preset("C", "t3", true));
        PresetConfig.saveAllPresets(context, list);
        Activity_CrosshairPresets a = Robolectric.buildActivity(Activity_CrosshairPresets.class).setup().get();

        // A copy of B, as a filtered fragment list would hand it over, with a stale position 0.
        a.togglePin(preset("B", "t2", false), 0);
        PresetConfig b = null, first = null;
        for (PresetConfig p : PresetConfig.loadAllPresets(context)) {
            if (first == null) first = p;
            if ("t2".equals(p.createTime)) b = p;
        }
        assertTrue(b.isPinned);
        assertEquals("t2", first.createTime);
        assertEquals(3, PresetConfig.loadAllPresets(context).size());

        // Delete is also given a copy, plus a position. After the dialog's positive button, only
        // the preset whose createTime is t1 is gone.
        a.showDeletePresetDialog(preset("A", "t1", false), 2);
        idle();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ArrayList<PresetConfig> left = PresetConfig.loadAllPresets(context);
        assertEquals(2, left.size());
        for (PresetConfig p : left) assertFalse("t1".equals(p.createTime));
    }

    @Test
    public void savedFavouriteImagesAreReadFromFilesFirst() {
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A saved favourite must load back by its file name, and a name that was never saved
        // returns null.
        assertTrue(Zxjl_Mode.saveFavoriteImage(context, bmp, "myfav_1.png"));
        assertNotNull(ImageStore.loadImage(context, "myfav_1.png"));
        assertNull(ImageStore.loadImage(context, "no_such_image.png"));
    }

    @Test
    public void galleryTabsGetTheUrlsTheImageTabsRead() {
        // Both statics are cleared first, so the asserts show that opening Activity_Favorites is
        // what sets them.
        Activity_Imgset.likeUrl = null;
        Activity_Imgset.imageListUrl = null;
        Robolectric.buildActivity(Activity_Favorites.class).setup();
        assertNotNull(Activity_Imgset.likeUrl);
        assertTrue(Activity_Imgset.imageListUrl.contains("zx_image_get"));
    }

    @Test
    public void symbolAppliedBecomesTheTextCrosshair() {
        Activity_DesignSymbol a = Robolectric.buildActivity(Activity_DesignSymbol.class).setup().get();
        ((android.widget.EditText) a.findViewById(R.id.design_symbol_input)).setText("✛");
        a.findViewById(R.id.design_symbol_apply).performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Applying the symbol asks for confirmation. Only the positive button stores it as the
        // text crosshair, switches zx_mod to "txt" and adds it to the symbol history.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("✛", prefs.getString("txt_style", ""));
        assertEquals("txt", prefs.getString("zx_mod", ""));
        assertTrue(prefs.getString("design_symbol_history", "").contains("✛"));
    }

    @Test
    public void applyAsIconForAVipWritesTheCrosshairImage() throws Exception {
        apiserver.ApiServer server = TestServer.get(context);
        // The server base comes from the app's server_address string, so this request goes to the
        // same server the app uses.
        String base = context.getString(R.string.server_address);
        // This user registers with password "pw1" by calling the register API directly, rather
        // than through TestServer.register.
        FormBody form = new FormBody.Builder().add("user", "designer").add("pass", "pw1").build();
        new OkHttpClient().newCall(new Request.Builder()
                .url(base + "/iso/zxzs/new/user/new_api.php?type=register").post(form).build()).execute().close();
        server.makeVip("designer");
        prefs.edit().putString("user_name", "designer").putString("user_pass", "pw1").commit();
        TestServer.setNetwork(context, false);

        Activity_ImgDesign a = Robolectric.buildActivity(Activity_ImgDesign.class).setup().get();
        a.findViewById(R.id.imgdesign_zx_apply).performClick();
        // The apply button's VIP check answers asynchronously, so the test polls until a dialog is
        // showing before it confirms.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming writes imgzx.png into the files dir, records imgdesign_apply.png as the image
        // name and switches the crosshair mode to "img".
        assertTrue(new File(context.getFilesDir(), "imgzx.png").isFile());
        assertEquals("imgdesign_apply.png", prefs.getString("img_zx_filename", ""));
        assertEquals("img", prefs.getString("zx_mod", ""));
    }
}
