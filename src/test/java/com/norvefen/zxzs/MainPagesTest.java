package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.crosshair.DeviceIdUtil;
import app.util.BottomSheetMessage;
import com.norvefen.zxzs.view.View_Xfc_Index;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** MainActivity's four pages: home, 常用功能, 收藏准星 and the account page, with the login rules. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    private static final String FAV = "{type:txt,img:mian_zx1.png,txt:+}FEN{type:img,img:mian_zx2.png,txt:-}FEN";
    private static int users;
    private Context context;
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        TestServer.get(context);
    }

    @After
    public void tearDown() {
        View_Xfc_Index.disable(context);
        FloatWindowService.indexShown = 0;
    }

    // ---- home ----

    @Test
    public void homeCrosshairSwitchTurnsOnAndOff() {
        open(0);
        View card = main.findViewById(R.id.main_index_vp1_top_item1_card);
        card.performClick();
        assertEquals(1, FloatWindowService.indexShown);
        assertTrue(IndexFragment.topItem1Switch.isChecked());
        card.performClick();
        assertEquals(0, FloatWindowService.indexShown);
        assertFalse(IndexFragment.topItem1Switch.isChecked());
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        open(0);
        int[] ids = {R.id.main_index_vp1_buttom_about, R.id.main_index_vp1_buttom_setting, R.id.main_index_vp1_buttom_tiyan,
                R.id.main_index_vp1_buttom_gg, R.id.main_index_vp1_setting_jiguang, R.id.main_index_vp1_setting_yuan,
                R.id.main_index_vp1_setting_shizi, R.id.main_index_vp1_setting_jichu, R.id.main_index_vp1_vip_dongtai,
                R.id.main_index_vp1_vip_gaoji};
        Class<?>[] screens = {Activity_About.class, Activity_Settings.class, Activity_Share.class, Activity_Gg.class,
                Activity_Jgsetting.class, Activity_Oozx_setting.class, Activity_Allzx_Setting.class, Activity_Putong.class,
                Activity_Rgbset.class, Activity_Ohter.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void homeShowsNoticeRecommendedAndFavourites() {
        prefs.edit().putString("mian_vp1_my_data", FAV).commit();
        open(0);
        TextView note = main.findViewById(R.id.main_index_vp1_note_txt);
        assertTrue(waitFor(() -> note.getText().toString().startsWith("首页可直接开启准星")));
        RecyclerView inter = main.findViewById(R.id.main_index_vp1_inter_rec);
        assertTrue(waitFor(() -> inter.getAdapter() != null && inter.getAdapter().getItemCount() == 6)); // 5 + more
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.main_index_vp1_my_rec)).getAdapter().getItemCount());
    }

    @Test
    public void homeGridItemSetsTheTextCrosshair() {
        open(0);
        RecyclerView inter = main.findViewById(R.id.main_index_vp1_inter_rec);
        assertTrue(waitFor(() -> inter.getAdapter() != null && inter.getAdapter().getItemCount() == 6));
        clickItem(inter, 2, R.id.item_main_pg3_setzx_cd); // "⊕"
        sheet().getNegativeButton().performClick();
        assertEquals("⊕", prefs.getString("txt_style", ""));
        assertEquals("txt", prefs.getString("zx_mod", ""));
    }

    @Test
    public void homeLayoutOptionsApply() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("set_mian1_theme_style", 2)
                .putBoolean("set_mian1_title", false).commit();
        open(0);
        assertEquals(View.GONE, main.findViewById(R.id.main_index_vp1_note_layout).getVisibility());
        assertEquals(1, ((android.widget.GridLayout) main.findViewById(R.id.main_index_vp1_top_gridLayout)).getColumnCount());
    }

    // ---- 常用功能 ----

    @Test
    public void cardsFollowTheSavedOrder() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("set_mian2_card_order", "4,3,2,1,0")
                .putBoolean("set_mian2_day", false).commit();
        open(1);
        ViewGroup cards = main.findViewById(R.id.mian_vp2_main);
        int[] ids = {R.id.mian_vp2_mode_layout, R.id.mian_vp2_set_layout, R.id.mian_vp2_img_layout, R.id.mian_vp2_txt_layout};
        assertEquals(ids.length, cards.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], cards.getChildAt(i).getId());
        }
    }

    @Test
    public void tagButtonsSwitchTheCrosshairMode() {
        open(1);
        tag(R.id.mian_vp2_img_flowayout, "切换为图标准星").performClick();
        assertEquals("img", prefs.getString("zx_mod", ""));
        tag(R.id.mian_vp2_txt_flowayout, "切换为文本准星").performClick();
        assertEquals("txt", prefs.getString("zx_mod", ""));
    }

    @Test
    public void saveModeRenameApplyAndDelete() {
        prefs.edit().putString("zx_mod", "txt").putString("txt_style", "+").putInt("zx_txt_size", 21).commit();
        open(1);
        main.findViewById(R.id.mian_vp2_zxzs_lovezx_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.utw_lovezx_name_edit))
                .getEditText().setText("plus");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        File dir = new File(context.getCacheDir(), "zxjson_love");
        assertTrue(new File(dir, "plus").exists());

        RecyclerView saved = main.findViewById(R.id.mian_vp2_zxzs_lovezx_rec);
        longClickMenu(saved, "修改名称");
        BottomSheetMessage rename = sheet();
        rename.getEditTextLayout().getEditText().setText("cross");
        rename.getNegativeButton().performClick();
        idle();
        assertTrue(new File(dir, "cross").exists());
        assertFalse(new File(dir, "plus").exists());

        prefs.edit().putString("txt_style", "x").putInt("zx_txt_size", 9).commit();
        clickItem(saved, 0, R.id.item_zxjson_card_view);
        sheet().getNegativeButton().performClick();
        assertEquals("+", prefs.getString("txt_style", ""));
        assertEquals(21, prefs.getInt("zx_txt_size", 0));

        longClickMenu(saved, "删除");
        assertFalse(new File(dir, "cross").exists());
        assertEquals(0, saved.getAdapter().getItemCount());
    }

    // ---- 收藏准星 ----

    @Test
    public void crosshairPageGridsAndImageItemSetsTheIcon() {
        prefs.edit().putString("mian_vp1_my_data", FAV).commit();
        open(2);
        RecyclerView inter = main.findViewById(R.id.main_index_vp3_rec_inter);
        RecyclerView nice = main.findViewById(R.id.main_index_vp3_rec_nice);
        assertTrue(waitFor(() -> inter.getAdapter() != null && nice.getAdapter() != null));
        assertEquals(6, inter.getAdapter().getItemCount());
        assertEquals(4, nice.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.main_index_vp3_my_rec)).getAdapter().getItemCount());
        clickItem(inter, 1, R.id.item_main_pg3_setzx_cd); // mian_zx2.png
        sheet().getNegativeButton().performClick();
        assertEquals("img", prefs.getString("zx_mod", ""));
        assertEquals("mian_zx2.png", prefs.getString("img_zx_filename", ""));
        assertTrue(new File(context.getFilesDir(), "imgzx.png").exists());
    }

    @Test
    public void removeFavouriteUpdatesBothGrids() {
        prefs.edit().putString("mian_vp1_my_data", FAV).commit();
        open(2);
        RecyclerView mine = main.findViewById(R.id.main_index_vp3_my_rec);
        layout(mine);
        mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_main_pg3_setzx_cd).performLongClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("{type:txt,img:mian_zx1.png,txt:+}FEN", prefs.getString("mian_vp1_my_data", ""));
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.main_index_vp1_my_rec)).getAdapter().getItemCount());
    }

    // ---- account ----

    @Test
    public void loginShowsTheUserName() throws Exception {
        String user = register(DeviceIdUtil.getDeviceId(context));
        open(3);
        fillLogin(user, "pw", true);
        UserFragment.loginButton.performClick();
        assertTrue(waitFor(() -> user.equals(UserFragment.nameText.getText().toString())));
        assertEquals(user, prefs.getString("user_name", ""));
        assertEquals("普通用户", UserFragment.gradeText.getText().toString());
        assertEquals(user, ((TextView) main.findViewById(R.id.mian_index_user_name)).getText().toString());
    }

    @Test
    public void loginFormRulesRefuse() throws Exception {
        String user = register(DeviceIdUtil.getDeviceId(context));
        open(3);
        fillLogin(user, "pw", false); // agreement not ticked
        UserFragment.loginButton.performClick();
        assertNotNull(sheet());
        UserFragment.agreementCheckBox.setChecked(true);
        String[][] cases = {{"", "pw", "ok", "账号名不能为空"}, {user, "", "ok", "密码不能为空"},
                {user, "pw", "", "验证码不能为空"}, {user, "pw", "zzzzz", "验证码错误，注意大小写"}};
        for (String[] c : cases) {
            fillLogin(c[0], c[1], true);
            if (!c[2].equals("ok")) {
                UserFragment.loginCodeLayout.getEditText().setText(c[2]);
            }
            UserFragment.loginButton.performClick();
            idle();
            CharSequence error = c[3].startsWith("账号") ? UserFragment.loginUserLayout.getError()
                    : c[3].startsWith("密码") ? UserFragment.loginPassLayout.getError() : UserFragment.loginCodeLayout.getError();
            assertEquals(c[3], String.valueOf(error));
        }
        fillLogin(user, "wrong", true);
        UserFragment.loginButton.performClick();
        assertTrue(waitFor(() -> sheetCount() >= 2));
        assertEquals("v", prefs.getString("user_name", "v"));
    }

    @Test
    public void deviceMismatchLogsOut() throws Exception {
        String user = register("another-device");
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        open(3);
        assertTrue(waitFor(() -> "v".equals(prefs.getString("user_pass", ""))));
        assertTrue(waitFor(() -> sheetOrNull() != null
                && "账号信息已过期，请重新登录。".equals(String.valueOf(sheetOrNull().getTextView().getText()))));
    }

    @Test
    public void accountCardsSheetsAndLogout() throws Exception {
        String user = register(DeviceIdUtil.getDeviceId(context));
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        open(3);
        assertTrue(waitFor(() -> "普通用户".equals(UserFragment.gradeText.getText().toString())));
        View[] cards = {UserFragment.activateCard, UserFragment.buyCard, UserFragment.aboutCard, UserFragment.modifyCard,
                UserFragment.zxCard, UserFragment.registerButton, UserFragment.passResetButton};
        Class<?>[] screens = {Activity_Jihuo.class, Activity_Buyvip.class, Activity_Web.class, Activity_User_modify.class,
                Activity_User_zxtxt.class, Activity_User_Registered.class, Activity_User_Pass_rell.class};
        for (int i = 0; i < cards.length; i++) {
            cards[i].performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        UserFragment.userViewContainer.performClick();
        assertTrue(waitFor(() -> sheetOrNull() != null && sheetOrNull().getDialog() != null
                && sheetOrNull().getDialog().findViewById(R.id.tv_user_name) != null));
        assertEquals(user, ((TextView) sheet().getDialog().findViewById(R.id.tv_user_name)).getText().toString());
        UserFragment.cancelAccountCard.performClick();
        assertTrue(waitFor(() -> String.valueOf(sheet().getTextView().getText()).contains("申请注销准星精灵账号" + user)));

        UserFragment.qqLayout.performClick(); // the QQ stand-in never signs in
        idle();
        assertFalse(UserFragment.qqSwitch.isChecked());

        UserFragment.logoutCard.performClick();
        assertEquals("v", prefs.getString("user_name", ""));
        assertEquals("未登录", ((TextView) main.findViewById(R.id.mian_index_user_name)).getText().toString());
    }

    @Test
    public void pickedAvatarIsStored() throws Exception {
        open(3);
        UserFragment.avatarImage.performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(context.getCacheDir(), "avatar.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(png.getAbsolutePath(), prefs.getString("user_image_path", ""));
    }

    // ---- helpers ----

    private void open(int page) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.viewPager.setCurrentItem(page);
        idle();
    }

    private Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    private String register(String device) throws Exception {
        String user = "pages" + (++users) + System.nanoTime() % 100000;
        Request request = new Request.Builder()
                .url(context.getString(R.string.server_address) + "/iso/zxzs/new/user/new_api.php?type=register")
                .post(new FormBody.Builder().add("user", user).add("pass", "pw").add("base", device).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("注册成功"));
        }
        return user;
    }

    private void fillLogin(String user, String pass, boolean agree) {
        UserFragment.agreementCheckBox.setChecked(agree);
        UserFragment.loginUserLayout.getEditText().setText(user);
        UserFragment.loginPassLayout.getEditText().setText(pass);
        UserFragment.loginCodeLayout.getEditText().setText(UserFragment.verificationCodeView.getVerificationCode());
        UserFragment.loginCodeLayout.getEditText().requestFocus();
    }

    private View tag(int flow, String label) {
        ViewGroup group = main.findViewById(flow);
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i).findViewById(R.id.main_vp2_item_button_tag);
            if (label.equals(((TextView) button).getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no tag " + label);
    }

    private void clickItem(RecyclerView rec, int position, int id) {
        layout(rec);
        rec.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /** Long-presses the first saved mode and picks {@code label} in its (AppCompat) popup menu. */
    private void longClickMenu(RecyclerView rec, String label) {
        layout(rec);
        rec.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_zxjson_card_view).performLongClick();
        idle();
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        layoutList(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layoutList(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 600, 1000);
    }

    private static void layout(RecyclerView rec) {
        rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rec.layout(0, 0, 1080, 4000);
    }

    private int sheetCount() {
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            n += f instanceof BottomSheetMessage ? 1 : 0;
        }
        return n;
    }

    private BottomSheetMessage sheet() {
        idle();
        BottomSheetMessage last = sheetOrNull();
        assertNotNull(last);
        return last;
    }

    private BottomSheetMessage sheetOrNull() {
        BottomSheetMessage last = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMessage) {
                last = (BottomSheetMessage) f;
            }
        }
        return last;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }
}
