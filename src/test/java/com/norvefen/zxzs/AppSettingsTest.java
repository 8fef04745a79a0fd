/*
 * Checks that settings screens write each value where its reader looks: some preference fragments
 * save to the default shared preferences, while theme, black mode, game list, DIY and share-record
 * state live in preferences_index. Each test builds an activity with Robolectric, idles the main
 * looper so fragments and dialogs attach, then clicks views or preferences and inspects the
 * stores, started intents, written files or the newest bottom sheet. RecyclerViews get an explicit
 * layout pass before their items are touched. Steps that wait on the server go through
 * TestServer.waitFor with an eight-second limit.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.crosshair.SettingsFragment;
import app.util.BottomSheetMessage;

/**
 * App settings, colour theme, rainbow colours, the game list and the two DIY designers with the
 * share records (Activity_Zx_Json).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * Store read by the screens for login, theme, black mode, game list and DIY state.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Store written by the preference fragments for their own keys.
     */
    private SharedPreferences defaults;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        defaults = PreferenceManager.getDefaultSharedPreferences(context);
        // A static field outlives a single test in the same JVM, so it is reset to 0 before each
        // one.
        FloatWindowService.indexShown = 0;
    }

    // ---- app settings ----

    @Test
    public void homePageSwitchesAndCardOrderAreWhereThePagesReadThem() {
        Activity_Settings activity = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        idle();
        PreferenceFragmentCompat fragment = fragment(activity, R.id.settings_main);
        SwitchPreferenceCompat title = fragment.findPreference("set_mian1_title");
        title.performClick();
        // Both home switches default to true, so a single click must store false.
        assertFalse(defaults.getBoolean("set_mian1_title", true));
        SwitchPreferenceCompat day = fragment.findPreference("set_mian2_day");
        day.performClick();
        assertFalse(defaults.getBoolean("set_mian2_day", true));

        // Null means no custom card order has been stored yet.
        assertEquals(null, SettingsFragment.getCardOrder(context));
        fragment.findPreference("set_mian2_card_order").performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the default order is 1,2,0,3,4; tapping the third card (id 0) moves it to the front
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), SettingsFragment.getCardOrder(context));

        fragment.findPreference("set_app_theme").performClick();
        // Robolectric records the started intent instead of launching it; the theme row opens
        // Activity_Theme.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Theme.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void intSettingsAreStoredAsInts() {
        Activity_Settings activity = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        idle();
        PreferenceFragmentCompat fragment = fragment(activity, R.id.settings_main);
        ListPreference style = fragment.findPreference("set_mian1_theme_style");
        // callChangeListener returns the listener's verdict, true when the change is accepted; the
        // listener stores the string "2" as the int 2.
        assertTrue(style.callChangeListener("2"));
        assertEquals(2, defaults.getInt("set_mian1_theme_style", 1));

        ListPreference blackMod = fragment.findPreference("set_black_mod");
        assertTrue(blackMod.callChangeListener("1"));
        idle();
        // Black mode lands in preferences_index, not in the default store, so 2 here would mean
        // nothing was written.
        assertEquals(1, prefs.getInt("set_black_mod", 2));
    }

    // ---- colour theme ----

    @Test
    public void pickedThemeAppliesToTheNextScreen() {
        // A preset black mode makes the theme screen start from a known state.
        prefs.edit().putInt("set_black_mod", 1).commit();
        Activity_Theme activity = Robolectric.buildActivity(Activity_Theme.class).setup().get();
        idle();
        RecyclerView rec = activity.findViewById(R.id.theme_rec);
        // Without a layout pass the RecyclerView has no view holders to click.
        layout(rec);
        // the second card is 青翠绿
        rec.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme_item_cd).performClick();
        // 300 ms of idling lets the click's delayed work store the theme.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("TopTheme_green", prefs.getString("app_theme", ""));

        Activity_About next = Robolectric.buildActivity(Activity_About.class).setup().get();
        TypedValue value = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // The next activity's colorPrimary resolves to the green palette, so the stored theme is
        // applied on creation.
        assertEquals(context.getColor(R.color.green_primary), value.data);
    }

    // ---- rainbow ----

    @Test
    public void rainbowSwitchAndColoursAreWhereTheOverlayReadsThem() {
        // The stored colour 0xFF123456 should show as "#123456" in the summary, alpha dropped, and
        // on the static colour card.
        prefs.edit().putInt("rgb_color2", 0xFF123456).commit();
        Activity_Rgbset activity = Robolectric.buildActivity(Activity_Rgbset.class).setup().get();
        idle();
        PreferenceFragmentCompat fragment = fragment(activity, R.id.rgb_set_mi);
        ((SwitchPreferenceCompat) fragment.findPreference("rgb_open")).performClick();
        assertTrue(defaults.getBoolean("rgb_open", false));
        assertEquals("#123456", fragment.findPreference("rgb_color2").getSummary().toString());
        assertEquals(0xFF123456, Activity_Rgbset.colorCard2.getCardBackgroundColor().getDefaultColor());
    }

    // ---- game list ----

    @Test
    public void addedGameIsInTheGameListAndTheStartTileLaunchesIt() {
        install("com.example.game", "Game");
        install("com.example.gameplus", "Game Plus");
        // Entries in game_list are package names, each preceded by "@".
        prefs.edit().putString("game_list", "@com.example.gameplus").commit();

        Activity_Applist activity = Robolectric.buildActivity(Activity_Applist.class).setup().get();
        RecyclerView rec = activity.findViewById(R.id.app_list_rec);
        // The app list loads asynchronously, so the test waits for a non-empty adapter.
        assertTrue(waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0));
        layout(rec);
        View card = null;
        for (int i = 0; i < rec.getChildCount(); i++) {
            View item = rec.getChildAt(i);
            // Cards are found by their package-name text, since item order is not fixed by the
            // test.
            if ("com.example.game".equals(((TextView) item.findViewById(R.id.item_app_pknm)).getText().toString())) {
                card = item.findViewById(R.id.item_app_cd);
            }
        }
        assertNotNull(card);
        card.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog appends the package to game_list.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // "com.example.game" is part of "com.example.gameplus" but is still a new entry
        assertEquals("@com.example.gameplus@com.example.game", prefs.getString("game_list", ""));

        // With a single entry the start screen has one game to launch.
        prefs.edit().putString("game_list", "@com.example.game").commit();
        Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
        // The launch intent targets the installed package's resolved launcher activity.
        Intent launched = shadowOf(start).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals("com.example.game", launched.getComponent().getPackageName());
    }

    // ---- DIY designers ----

    @Test
    public void plainDiySaveWritesTheCrosshairImage() {
        TestServer.setNetwork(context, false);
        // A stored login lets the plain DIY save reach its save sheet.
        prefs.edit().putString("user_name", "u").putString("user_pass", "p").commit();
        Activity_Zxdiy activity = Robolectric.buildActivity(Activity_Zxdiy.class).setup().get();
        idle();
        activity.findViewById(R.id.zxdiy_zx_save).performClick();
        idle();
        BottomSheetMessage sheet = lastSheet(activity);
        // The sheet's negative button performs the save.
        sheet.getNegativeButton().performClick();
        idle();
        assertTrue(new File(context.getFilesDir(), "imgzx.png").exists());
        // zx_mod "img" together with imgzx.png in the files directory is what a saved custom
        // crosshair leaves.
        assertEquals("img", prefs.getString("zx_mod", ""));
    }

    @Test
    public void diySaveWithoutNetworkOrLoginTellsTheUserOnASheet() {
        // "v" for both name and password counts as logged out.
        prefs.edit().putString("user_name", "v").putString("user_pass", "v").commit();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities carry no transport or internet capability, so the active network
        // reads as offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        Activity_Zxbtdiy headshot = Robolectric.buildActivity(Activity_Zxbtdiy.class).setup().get();
        idle();
        headshot.findViewById(R.id.zxdiy_btzx_save).performClick();
        idle();
        assertEquals("无网络，请打开网络后重试", lastSheet(headshot).getTextView().getText().toString());

        // The network flag is set back before the plain designer is tried, leaving only the
        // missing login to report.
        TestServer.setNetwork(context, false);
        Activity_Zxdiy plain = Robolectric.buildActivity(Activity_Zxdiy.class).setup().get();
        idle();
        plain.findViewById(R.id.zxdiy_zx_save).performClick();
        idle();
        assertEquals("你还没有登陆账号", lastSheet(plain).getTextView().getText().toString());
    }

    @Test
    public void headshotDiyDefaultCentreSizeMatchesTheLoader() {
        Activity_Zxbtdiy activity = Robolectric.buildActivity(Activity_Zxbtdiy.class).setup().get();
        idle();
        Slider size = activity.findViewById(R.id.zxdiy_btzx_size2_set);
        // A fresh designer starts the centre slider at 15, the same value the loader uses.
        assertEquals(15f, size.getValue(), 0f);
        size.setValue(40f);
        // Moving the slider writes the preference at once, with no save step.
        assertEquals(40, prefs.getInt("zxdiy_btzx_cview_size", 0));
        // The default button resets both the preference and the slider to 15.
        activity.findViewById(R.id.zxdiy_btzx_default_set).performClick();
        assertEquals(15, prefs.getInt("zxdiy_btzx_cview_size", 0));
        assertEquals(15f, size.getValue(), 0f);
    }

    @Test
    public void headshotDiySaveIsForVipOnly() throws Exception {
        TestServer.setNetwork(context, false);
        TestServer.register(context, "btuser");
        prefs.edit().putString("user_name", "btuser").putString("user_pass", "pw").commit();
        File image = new File(context.getFilesDir(), "imgzx.png");
        // Deleting the image first means its presence later can only come from this save.
        image.delete();
        Activity_Zxbtdiy activity = Robolectric.buildActivity(Activity_Zxbtdiy.class).setup().get();
        idle();
        activity.findViewById(R.id.zxdiy_btzx_save).performClick();
        // not VIP: the VIP offer (a 领取 / 购买 sheet) instead of the save sheet
        assertTrue(waitFor(() -> sheetWithNegative(activity, "购买") != null));
        // No 确定 save sheet may appear for a non-VIP account.
        assertEquals(null, sheetWithNegative(activity, "确定"));
        sheetWithNegative(activity, "购买").dismiss();
        idle();

        // The same activity is reused after makeVip, so the VIP state must be fetched again on
        // each save click.
        TestServer.get(context).makeVip("btuser");
        activity.findViewById(R.id.zxdiy_btzx_save).performClick();
        assertTrue(waitFor(() -> sheetWithNegative(activity, "确定") != null));
        idle();
        sheetWithNegative(activity, "确定").getNegativeButton().performClick();
        idle();
        // Only the VIP path writes the image and sets zx_mod to "img".
        assertTrue(image.exists());
        assertEquals("img", prefs.getString("zx_mod", ""));
    }

    // ---- share records ----

    @Test
    public void exportedTextRecordAppliesWithItsAlpha() throws Exception {
        // Known values are stored so the exported record can be checked and later restored.
        prefs.edit().putString("txt_style", "+").putFloat("zx_alpha", 0.4f).putInt("zx_txt_size", 22).commit();
        Activity_Zx_Json activity = Robolectric.buildActivity(Activity_Zx_Json.class).setup().get();
        idle();
        activity.findViewById(R.id.zxjson_top_txt_card).performClick();
        idle();
        // The sheet's positive button writes the record into zxjson_cache.
        lastSheet(activity).getPositiveButton().performClick();
        idle();
        File[] files = new File(context.getCacheDir(), "zxjson_cache").listFiles();
        // Exactly one file shows the export created a single record.
        assertEquals(1, files.length);
        JSONObject record = new JSONObject(new String(java.nio.file.Files.readAllBytes(files[0].toPath())));
        assertEquals("+", record.getString("style"));

        // The live values are changed so that applying the record must visibly restore them.
        prefs.edit().putString("txt_style", "x").putFloat("zx_alpha", 1f).putInt("zx_txt_size", 15).commit();
        RecyclerView rec = activity.findViewById(R.id.zxjson_rec);
        layout(rec);
        rec.getChildAt(0).findViewById(R.id.item_zxjson_card_view).performClick();
        idle();
        // Applying the first record in the list copies style, alpha and size back into
        // preferences_index.
        lastSheet(activity).getPositiveButton().performClick();
        idle();
        assertEquals("+", prefs.getString("txt_style", ""));
        // Floats are compared with a 0.001 tolerance.
        assertEquals(0.4f, prefs.getFloat("zx_alpha", 0f), 0.001f);
        assertEquals(22, prefs.getInt("zx_txt_size", 0));
    }

    @Test
    public void sharedRecordGoesOutThroughTheFileProvider() {
        Activity_Zx_Json activity = Robolectric.buildActivity(Activity_Zx_Json.class).setup().get();
        idle();
        activity.findViewById(R.id.zxjson_top_txt_card).performClick();
        idle();
        // The negative button shares the record instead of applying it.
        lastSheet(activity).getNegativeButton().performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/json", send.getType());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is served by the app's FileProvider, whose authority is the package name
        // plus ".fileprovider", and the file ends in .zxjliso.
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".zxjliso"));
    }

    // ---- helpers ----

    private void install(String packageName, String label) {
        // Registers a package with the shadow package manager and a launcher ResolveInfo, so both
        // the app list and a MAIN/LAUNCHER query for that package find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        // The activity name packageName + ".Main" is what a launch intent for the package resolves
        // to.
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    private static void layout(RecyclerView rec) {
        // An exact 1080 by 4000 pixel measure and layout makes the RecyclerView create children
        // and view holders for its first items.
        rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rec.layout(0, 0, 1080, 4000);
    }

    private static PreferenceFragmentCompat fragment(FragmentActivity activity, int container) {
        // Fails the test at once when the container holds no fragment, rather than throwing on the
        // cast.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(container);
        assertNotNull(f);
        return (PreferenceFragmentCompat) f;
    }

    private static BottomSheetMessage sheetWithNegative(FragmentActivity activity, String text) {
        // Returns the first sheet whose negative button reads text, or null; sheets without a
        // negative button are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMessage && ((BottomSheetMessage) f).getNegativeButton() != null
                    && text.equals(((BottomSheetMessage) f).getNegativeButton().getText().toString())) {
                return (BottomSheetMessage) f;
            }
        }
        return null;
    }

    private static BottomSheetMessage lastSheet(FragmentActivity activity) {
        // Keeps the last sheet in the fragment manager's list, the newest one added, and asserts
        // there is one.
        BottomSheetMessage last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMessage) {
                last = (BottomSheetMessage) f;
            }
        }
        assertNotNull(last);
        return last;
    }

    private static void idle() {
        // Advances the main looper by 50 ms of virtual time, running anything due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // Waits up to eight seconds, longer than the account tests, for server-bound checks.
        return TestServer.waitFor(condition, 8000);
    }
}
