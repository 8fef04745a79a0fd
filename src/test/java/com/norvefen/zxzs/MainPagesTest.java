/*
 * Robolectric tests for MainActivity's four ViewPager pages and the account login rules, run
 * against the test server. open builds the activity, selects a page and pumps the main looper, and
 * many widgets are then reached through static fields of IndexFragment, UserFragment and
 * MainActivity rather than through the activity. Lists are measured and laid out by hand so that
 * their view holders exist before a click, and waitFor polls the looper in 20 ms sleeps for up to
 * 8 s while server answers arrive. Accounts are made by direct posts to the user API with a device
 * id. tearDown turns the overlay off and resets indexShown, so crosshair state does not pass
 * between tests.
 */
package com.norvefen.zxzs;

import static com.norvefen.zxzs.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.crosshair.DeviceIdUtil;
import app.util.BottomSheetMessage;
import com.norvefen.zxzs.view.View_Xfc_Index;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** MainActivity's four pages (home, 常用功能, 收藏准星, account) and the login rules. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    /**
     * Two favourites, each a brace record of type, image and text, each followed by the separator
     * FEN; one text "+" and one image mian_zx2.png, so the favourite grids expect 2 rows.
     */
    private static final String FAV = "{type:txt,img:mian_zx1.png,txt:+}FEN{type:img,img:mian_zx2.png,txt:-}FEN";
    /**
     * Counts registrations within one run and is combined with nanoTime in register to keep
     * account names apart.
     */
    private static int users;
    private Context context;
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        // Overlay permission is granted so that the crosshair switch can start the overlay.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);
        // With the Choreographer paused and a 16 ms frame delay, frames advance only as idle moves
        // the looper clock, about three frames per 50 ms step.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        TestServer.setNetwork(context, false);
        TestServer.get(context);
    }

    @After
    public void tearDown() {
        // Disabling the overlay and clearing the static flag stops a crosshair turned on by one
        // test from showing in the next.
        View_Xfc_Index.disable(context);
        FloatWindowService.indexShown = 0;
    }

    @Test
    public void homeCrosshairSwitchTurnsOnAndOff() {
        open(0);
        main.findViewById(main_index_vp1_top_item1_card).performClick();
        // Both the service flag and the switch must agree after each click.
        assertTrue(FloatWindowService.indexShown == 1 && IndexFragment.topItem1Switch.isChecked());
        main.findViewById(main_index_vp1_top_item1_card).performClick();
        assertFalse(FloatWindowService.indexShown == 1 || IndexFragment.topItem1Switch.isChecked());
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        open(0);
        // Ids and screens pair up by index, so the two lists must stay the same length and in the
        // same order.
        opens(new int[] {main_index_vp1_buttom_about, main_index_vp1_buttom_setting, main_index_vp1_buttom_tiyan,
                main_index_vp1_buttom_gg, main_index_vp1_setting_jiguang, main_index_vp1_setting_yuan,
                main_index_vp1_setting_shizi, main_index_vp1_setting_jichu, main_index_vp1_vip_dongtai,
                main_index_vp1_vip_gaoji}, Activity_About.class, Activity_Settings.class, Activity_Share.class,
                Activity_Gg.class, Activity_Jgsetting.class, Activity_Oozx_setting.class, Activity_Allzx_Setting.class,
                Activity_Putong.class, Activity_Rgbset.class, Activity_Ohter.class);
    }

    @Test
    public void homeGridsLoadAndAnItemSetsTheTextCrosshair() throws Exception {
        prefs.edit().putString("mian_vp1_my_data", FAV).commit();
        open(0);
        TextView note = main.findViewById(main_index_vp1_note_txt);
        // The note text shows that the server's notices have arrived, and with them the grids'
        // data.
        assertTrue(waitFor(() -> note.getText().toString().startsWith("首页可直接开启准星"))); // the second notice
        rec(main_index_vp1_my_rec, 2);
        click(rec(main_index_vp1_inter_rec, 6), 2, item_main_pg3_setzx_cd); // five and "more"; item 2 is "⊕"
        // The sheet's negative button confirms the choice.
        sheet().getNegativeButton().performClick();
        assertEquals("⊕", prefs.getString("txt_style", ""));
        assertEquals("txt", prefs.getString("zx_mod", ""));
    }

    @Test
    public void homeLayoutOptionsApply() {
        // Theme style 2 is expected to give the top grid one column, and a false title setting
        // hides the note layout.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("set_mian1_theme_style", 2)
                .putBoolean("set_mian1_title", false).commit();
        open(0);
        assertEquals(View.GONE, main.findViewById(main_index_vp1_note_layout).getVisibility());
        assertEquals(1, ((GridLayout) main.findViewById(main_index_vp1_top_gridLayout)).getColumnCount());
    }

    @Test
    public void cardsFollowTheSavedOrder() {
        // The reversed order "4,3,2,1,0" with set_mian2_day false leaves out one of the five
        // cards, so four children remain, in reverse order.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("set_mian2_card_order", "4,3,2,1,0")
                .putBoolean("set_mian2_day", false).commit();
        open(1);
        ViewGroup cards = main.findViewById(mian_vp2_main);
        int[] ids = {mian_vp2_mode_layout, mian_vp2_set_layout, mian_vp2_img_layout, mian_vp2_txt_layout};
        assertEquals(ids.length, cards.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], cards.getChildAt(i).getId());
        }
    }

    @Test
    public void tagButtonsSwitchTheCrosshairMode() {
        open(1);
        // tag matches on the button's label, so a renamed label fails here with that label as the
        // message.
        tag(mian_vp2_img_flowayout, "切换为图标准星").performClick();
        assertEquals("img", prefs.getString("zx_mod", ""));
        tag(mian_vp2_txt_flowayout, "切换为文本准星").performClick();
        assertEquals("txt", prefs.getString("zx_mod", ""));
    }

    @Test
    public void saveModeRenameApplyAndDelete() throws Exception {
        // A known text crosshair state, so that the saved mode can later be checked to restore it.
        prefs.edit().putString("zx_mod", "txt").putString("txt_style", "+").putInt("zx_txt_size", 21).commit();
        open(1);
        main.findViewById(mian_vp2_zxzs_lovezx_add).performClick();
        // The latest dialog is the name prompt the add button just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(utw_lovezx_name_edit)).getEditText().setText("plus");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        File dir = new File(context.getCacheDir(), "zxjson_love");
        // A saved mode is a file in cache/zxjson_love named after the name typed in.
        assertTrue(new File(dir, "plus").exists());

        RecyclerView saved = rec(mian_vp2_zxzs_lovezx_rec, 1);
        // Renaming goes through the long-press menu and a sheet; the file must move from the old
        // name to the new one.
        menu(saved, "修改名称");
        sheet().getEditTextLayout().getEditText().setText("cross");
        sheet().getNegativeButton().performClick();
        assertTrue(new File(dir, "cross").exists() && !new File(dir, "plus").exists());

        // The preferences are changed first, so applying the saved mode has to restore "+" and 21.
        prefs.edit().putString("txt_style", "x").putInt("zx_txt_size", 9).commit();
        click(saved, 0, item_zxjson_card_view);
        sheet().getNegativeButton().performClick();
        assertEquals("+", prefs.getString("txt_style", ""));
        assertEquals(21, prefs.getInt("zx_txt_size", 0));

        // Deleting removes both the file and the row.
        menu(saved, "删除");
        assertFalse(new File(dir, "cross").exists());
        assertEquals(0, saved.getAdapter().getItemCount());
    }

    @Test
    public void crosshairPageGridsAndImageItemSetsTheIcon() throws Exception {
        prefs.edit().putString("mian_vp1_my_data", FAV).commit();
        open(2);
        rec(main_index_vp3_rec_nice, 4);
        rec(main_index_vp3_my_rec, 2);
        // The inter grid is laid out before the click, because click needs a view holder at
        // position 1.
        click(rec(main_index_vp3_rec_inter, 6), 1, item_main_pg3_setzx_cd); // mian_zx2.png
        sheet().getNegativeButton().performClick();
        assertEquals("img", prefs.getString("zx_mod", ""));
        assertEquals("mian_zx2.png", prefs.getString("img_zx_filename", ""));
        assertTrue(new File(context.getFilesDir(), "imgzx.png").exists());
    }

    @Test
    public void shortcutsPinTheTrampolineOfTheirLabel() {
        // Each loop pass reopens the shortcut dialog and picks list item 0 and then item 1.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int which = 0; which < 2; which++) {
            StarSettingsMenu.handleStarOption(main, "快捷方式");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        }
        Map<String, String> targets = new HashMap<>();
        // Maps each pinned shortcut's short label to the class its intent opens.
        for (ShortcutInfo shortcut : main.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            targets.put(shortcut.getShortLabel().toString(), shortcut.getIntent().getComponent().getClassName());
        }
        assertEquals(Activity_Open.class.getName(), targets.get("准星开关"));
        assertEquals(Activity_Start.class.getName(), targets.get("打开游戏"));
    }

    @Test
    public void removeFavouriteUpdatesBothGrids() throws Exception {
        prefs.edit().putString("mian_vp1_my_data", FAV).commit();
        open(2);
        // Long-pressing the second favourite, the image one, opens a popup whose first item
        // removes it.
        rec(main_index_vp3_my_rec, 2).findViewHolderForAdapterPosition(1).itemView
                .findViewById(item_main_pg3_setzx_cd).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        // Only the first record, with its trailing FEN, is left in the preference.
        assertEquals("{type:txt,img:mian_zx1.png,txt:+}FEN", prefs.getString("mian_vp1_my_data", ""));
        // Both the crosshair page grid and the home page grid must drop to one row.
        rec(main_index_vp3_my_rec, 1);
        rec(main_index_vp1_my_rec, 1);
    }

    @Test
    public void loginShowsTheUserName() throws Exception {
        // Registered with this device's id so that the login's device binding matches.
        String user = register(DeviceIdUtil.getDeviceId(context));
        open(3);
        fillLogin(user, "pw", "");
        UserFragment.loginButton.performClick();
        assertTrue(waitFor(() -> user.equals(UserFragment.nameText.getText().toString())));
        assertEquals(user, prefs.getString("user_name", ""));
        assertEquals("普通用户", UserFragment.gradeText.getText().toString());
        // The name also reaches MainActivity's header outside the account page.
        assertEquals(user, ((TextView) main.findViewById(mian_index_user_name)).getText().toString());
    }

    @Test
    public void loginRulesRefuse() throws Exception {
        String user = register(DeviceIdUtil.getDeviceId(context));
        open(3);
        fillLogin(user, "pw", "");
        // With the agreement unticked the login stops and a sheet asks for it.
        UserFragment.agreementCheckBox.setChecked(false);
        UserFragment.loginButton.performClick();
        assertTrue(sheet() != null); // the agreement is asked for
        // Each case holds user, password, captcha input and the expected error; "" types the shown
        // captcha and "-" leaves the field empty.
        String[][] cases = {{"", "pw", "", "账号名不能为空"}, {user, "", "", "密码不能为空"},
                {user, "pw", "-", "验证码不能为空"}, {user, "pw", "zzzzz", "验证码错误，注意大小写"}};
        for (String[] c : cases) {
            fillLogin(c[0], c[1], c[2]);
            UserFragment.loginButton.performClick();
            // An empty user name checks the user field, an empty password the password field, and
            // any other case the captcha field.
            TextInputLayout field = c[0].isEmpty() ? UserFragment.loginUserLayout
                    : c[1].isEmpty() ? UserFragment.loginPassLayout : UserFragment.loginCodeLayout;
            assertEquals(c[3], String.valueOf(field.getError()));
        }
        fillLogin(user, "wrong", "");
        UserFragment.loginButton.performClick();
        assertTrue(waitFor(() -> "账号或密码错误，请重新尝试".equals(String.valueOf(sheet().getTextView().getText()))));
        // The default "v" means either nothing was stored or the logged-out value is still there;
        // a failed login must not store this user.
        assertEquals("v", prefs.getString("user_name", "v"));
    }

    @Test
    public void deviceMismatchLogsOut() throws Exception {
        String user = loggedIn(0);
        // Logging the same account in with another device id takes over its binding.
        post("login", user, "another-device"); // the account logs in on another device
        MainActivity.viewPager.setCurrentItem(3); // the account page refreshes on resume
        assertTrue(waitFor(() -> sheet() != null
                && "账号信息已过期，请重新登录。".equals(String.valueOf(sheet().getTextView().getText()))));
        // Being logged out by the mismatch resets the stored password to "v".
        assertEquals("v", prefs.getString("user_pass", ""));
    }

    @Test
    public void accountCardsSheetsAndLogout() throws Exception {
        String user = loggedIn(3);
        opens(new int[] {main_index4_user_jh_view, main_index4_user_buy_view, main_index4_user_ab_view,
                main_index4_user_modify_view, main_index4_user_user_zx_view, main_index4_user_login_zc_button,
                main_index4_user_login_passrell_button}, Activity_Jihuo.class, Activity_Buyvip.class, Activity_Web.class,
                Activity_User_modify.class, Activity_User_zxtxt.class, Activity_User_Registered.class,
                Activity_User_Pass_rell.class);
        // The profile sheet is filled asynchronously, so the wait checks for its dialog and its
        // name view before reading it.
        UserFragment.userViewContainer.performClick();
        assertTrue(waitFor(() -> sheet() != null && sheet().getDialog() != null
                && sheet().getDialog().findViewById(tv_user_name) != null));
        assertEquals(user, ((TextView) sheet().getDialog().findViewById(tv_user_name)).getText().toString());
        UserFragment.cancelAccountCard.performClick();
        // The cancel-account card asks for confirmation in a sheet that names the account.
        assertTrue(waitFor(() -> String.valueOf(sheet().getTextView().getText()).contains("账号" + user)));
        UserFragment.qqLayout.performClick(); // the QQ stand-in never signs in
        idle();
        assertFalse(UserFragment.qqSwitch.isChecked());
        // Logging out resets the stored name to "v" and the header to "未登录".
        UserFragment.logoutCard.performClick();
        assertEquals("v", prefs.getString("user_name", ""));
        assertEquals("未登录", ((TextView) main.findViewById(mian_index_user_name)).getText().toString());
    }

    @Test
    public void emailRowWithoutNetwork() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Empty network capabilities leave the active network without transports, so the app sees
        // no usable connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        UserFragment.email = null; // static: an earlier test may have fetched one
        open(3);
        UserFragment.emailLayout.performClick(); // no email was fetched
        // The row's switch is expected to end checked after the click.
        assertTrue(UserFragment.emailSwitch.isChecked());
    }

    @Test
    public void pickedAvatarIsStored() throws Exception {
        open(3);
        UserFragment.avatarImage.performClick();
        // The avatar click must start a pick intent, which is captured instead of opened.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(context.getCacheDir(), "avatar.png");
        // A 4x4 PNG written to the cache stands for the picked image.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The stored path is the file path behind the returned file URI.
        assertEquals(png.getAbsolutePath(), prefs.getString("user_image_path", ""));
    }

    // ---- helpers ----

    private void open(int page) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the page makes the pager attach that page's fragment; idle then runs its first
        // tasks.
        MainActivity.viewPager.setCurrentItem(page);
        idle();
    }

    /** A new account bound to this device, stored as the login; the page opened once its profile is shown. */
    private String loggedIn(int page) throws Exception {
        String user = register(DeviceIdUtil.getDeviceId(context));
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        open(page);
        // The grade text "普通用户" appears once the profile answer has been shown.
        assertTrue(waitFor(() -> "普通用户".equals(UserFragment.gradeText.getText().toString())));
        return user;
    }

    private String register(String device) throws Exception {
        // For example, the third registration at a nanoTime ending in 12345 gives "pages312345".
        String user = "pages" + (++users) + System.nanoTime() % 100000;
        // The server's reply must contain "注册成功", or the test stops here.
        assertTrue(post("register", user, device).contains("注册成功"));
        return user;
    }

    private String post(String type, String user, String device) throws Exception {
        Request request = new Request.Builder()
                .url(context.getString(R.string.server_address) + "/iso/zxzs/new/user/new_api.php?type=" + type)
                .post(new FormBody.Builder().add("user", user).add("pass", "pw").add("base", device).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Agreement ticked; code "" types the shown captcha, "-" leaves the field empty. */
    private void fillLogin(String user, String pass, String code) {
        UserFragment.agreementCheckBox.setChecked(true);
        UserFragment.loginUserLayout.getEditText().setText(user);
        UserFragment.loginPassLayout.getEditText().setText(pass);
        View codeField = UserFragment.loginCodeLayout.getEditText();
        ((TextView) codeField).setText(code.isEmpty() ? UserFragment.verificationCodeView.getVerificationCode()
                : code.equals("-") ? "" : code);
        codeField.requestFocus();
        // Robolectric does not move the activity's focus by itself, so the focused field is set on
        // the shadow as well.
        shadowOf(main).setCurrentFocus(codeField); // where the typing left the focus
    }

    private void opens(int[] ids, Class<?>... screens) {
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private View tag(int flow, String label) {
        ViewGroup group = main.findViewById(flow);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child of the flow layout holds its button under the same id.
            TextView button = group.getChildAt(i).findViewById(main_vp2_item_button_tag);
            if (label.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError(label);
    }

    private RecyclerView rec(int id, int count) throws Exception {
        RecyclerView rec = main.findViewById(id);
        // Waits for the exact row count, then lays the list out so that holders exist for its
        // rows.
        assertTrue(waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() == count));
        layout(rec, 4000);
        return rec;
    }

    private static void click(RecyclerView rec, int position, int id) {
        // Laid out again in case the list changed since rec, so findViewHolderForAdapterPosition
        // finds the row.
        layout(rec, 4000);
        rec.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /** Long-presses the first saved mode and picks {@code label} in its AppCompat popup menu. */
    private void menu(RecyclerView rec, String label) {
        layout(rec, 4000);
        rec.findViewHolderForAdapterPosition(0).itemView.findViewById(item_zxjson_card_view).performLongClick();
        idle();
        // The AppCompat popup menu shows as a PopupWindow whose content is a ListView of
        // MenuItems.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The list is laid out so getChildAt returns the row that performItemClick is given.
        layout(list, 1000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(label);
    }

    private static void layout(View v, int height) {
        // 1080 px wide exactly and at most the given height, so rows up to that height get views.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, height);
    }

    private BottomSheetMessage sheet() {
        // Pumps first so that a sheet posted by the last click has been added to the fragment
        // manager.
        idle();
        BottomSheetMessage last = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            last = f instanceof BottomSheetMessage ? (BottomSheetMessage) f : last;
        }
        return last;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 20 ms between polls, giving the HTTP client's threads real time to answer.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
