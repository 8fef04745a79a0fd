/*
 * Drives the account and VIP screens as Robolectric activities: fields are filled, buttons
 * clicked, and outcomes read back from toasts, field errors, bottom-sheet messages, dialogs and
 * the preferences_index store the screens share. Server replies arrive on other threads, so
 * waitFor keeps idling the paused main looper until a condition holds or three seconds pass.
 * Fixtures bypass the screens: api() posts key/value form pairs straight to new_api.php, and
 * login() registers a device-bound account and writes its name and password into preferences. A
 * user_pass of "v" is what the screens leave after a logout in these tests.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvefen.zxzs.Activity_User_unlineqq.*; // the rebind screen's views are static

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.crosshair.DeviceIdUtil;
import app.util.BottomSheetMessage;
import crypto.StringCipher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Account and VIP screens against the replacement server; licence and VIP checks stay in force. */
@RunWith(RobolectricTestRunner.class)
public class AccountVipTest {
    /**
     * Static because JUnit builds a new instance for each test; the counter keeps every generated
     * user name in the class distinct, e.g. account1x, refused2x, member3.
     */
    private static int users;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // With the choreographer paused, frame callbacks run only as the looper clock advances,
        // each 16 ms after posting, so one 50 ms idle() step runs about three frames.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        // The screens read user_name and user_pass from this file, so tests set or inspect login
        // state here.
        prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        // Each test starts with this flag false; the registration test turns it true to get the
        // VPN refusal.
        TestServer.setNetwork(context, false);
        TestServer.get(context);
    }

    @Test
    public void registerThenLoginThenOverviewShowsTheUser() {
        String user = "account" + (++users) + "x";
        Activity_User_Registered reg = Robolectric.buildActivity(Activity_User_Registered.class).setup().get();
        fill(reg.userLayout, user);
        fill(reg.passwordLayout, "password1");
        fill(reg.confirmPasswordLayout, "password1");
        // The captcha is read back from the screen's own code view, so it always matches.
        fill(reg.codeLayout, reg.codeView.getVerificationCode());
        fill(reg.emailLayout, "12345678");
        reg.registerButton.performClick();
        // Success is a message sheet naming the account, e.g. "账号:account1x".
        assertTrue(waitFor(() -> sheetText(reg).contains("账号:" + user)));
        sheet(reg).dismiss();
        // Dismissing the sheet finishes the screen only after the main looper has run the pending
        // work.
        idle();
        assertTrue(reg.isFinishing());

        prefs.edit().putString("user_pass", "v").commit(); // the login screen, not registration, stores it
        Activity_User_login login = Robolectric.buildActivity(Activity_User_login.class).setup().get();
        // No user name is typed here; only the password and captcha are filled.
        fill(login.passLayout, "password1");
        fill(login.codeLayout, login.codeView.getVerificationCode());
        login.loginButton.performClick();
        // A successful login finishes the screen and leaves the 登陆成功 toast.
        assertTrue(waitFor(login::isFinishing));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());

        Activity_User overview = Robolectric.buildActivity(Activity_User.class).setup().get();
        // The overview fills its fields from a server reply, hence the wait.
        assertTrue(waitFor(() -> user.equals(overview.nameText.getText().toString())));
        assertEquals("普通用户", overview.gradeText.getText().toString());
        // The email starts masked with one asterisk per character, 15 for this address, and a tap
        // on its row reveals it.
        assertEquals("*".repeat("12345678@qq.com".length()), overview.emailView.getText().toString());
        overview.emailLayout.performClick();
        assertEquals("12345678@qq.com", overview.emailView.getText().toString());
    }

    @Test
    public void registerRefusesShortMismatchedWrongCaptchaAndVpn() throws IOException {
        String user = "refused" + (++users) + "x";
        Activity_User_Registered reg = Robolectric.buildActivity(Activity_User_Registered.class).setup().get();
        fill(reg.userLayout, user);
        // "short" has five characters and fails the length rule before matching or captcha are
        // checked.
        fill(reg.passwordLayout, "short");
        fill(reg.confirmPasswordLayout, "short");
        fill(reg.codeLayout, reg.codeView.getVerificationCode());
        fill(reg.emailLayout, "r@example.com");
        reg.registerButton.performClick();
        // getError returns a CharSequence that may be null; String.valueOf turns null into "null"
        // so a failing assertion still shows a value.
        assertEquals("密码过短", String.valueOf(reg.passwordLayout.getError()));

        fill(reg.passwordLayout, "password1");
        fill(reg.confirmPasswordLayout, "password2");
        reg.registerButton.performClick();
        assertEquals("两次密码不一致", String.valueOf(reg.confirmPasswordLayout.getError()));

        fill(reg.confirmPasswordLayout, "password1");
        // Appending x spoils the captcha; the message warns that letter case matters.
        fill(reg.codeLayout, reg.codeView.getVerificationCode() + "x");
        reg.registerButton.performClick();
        assertEquals("验证码错误，注意大小写", String.valueOf(reg.codeLayout.getError()));

        fill(reg.codeLayout, reg.codeView.getVerificationCode());
        // With the flag true the same valid form is refused with a sheet asking to turn off the
        // VPN.
        TestServer.setNetwork(context, true);
        reg.registerButton.performClick();
        assertTrue(waitFor(() -> sheetText(reg).contains("请关闭VPN")));
        // none of the four refusals created the account: the name is still free
        assertTrue(api("register", "user", user, "pass", "pw").contains("注册成功"));
    }

    @Test
    public void overviewLogsOutAnAccountBoundToAnotherDevice() throws IOException {
        String user = login();
        // Logging in with base "another-device" binds the account to that id on the server, so
        // this device no longer matches it.
        api("login", "user", user, "pass", "pw", "base", "another-device");
        Activity_User overview = Robolectric.buildActivity(Activity_User.class).setup().get();
        // On finding the foreign binding the overview resets user_pass to "v" and shows an
        // expired-VIP sheet whose button closes the screen.
        assertTrue(waitFor(() -> "v".equals(prefs.getString("user_pass", ""))));
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_massage_show);
        assertEquals("账号VIP信息已过期，请重新登录。", shown.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_massage_button).performClick();
        assertTrue(overview.isFinishing());
    }

    @Test
    public void recoveryShowsTheServersAnswer() throws IOException {
        String user = "recover" + (++users);
        api("register", "user", user, "pass", "pw", "email", "r@example.com");
        Activity_User_Pass_rell rell = Robolectric.buildActivity(Activity_User_Pass_rell.class).setup().get();
        fill(rell.userLayout, user);
        fill(rell.emailLayout, "r@example.com");
        fill(rell.codeLayout, rell.codeView.getVerificationCode());
        rell.rellButton.performClick();
        assertTrue(waitFor(() -> sheetText(rell).contains("密码已重置为：")));
        // The pattern keeps only the digits after 重置为：, and (?s) lets .* span line breaks, so
        // "密码已重置为：482913\n..." gives "482913".
        String reset = sheetText(rell).replaceAll("(?s).*重置为：(\\d+).*", "$1");
        // Logging in with the reset value shows the server itself changed the password.
        assertTrue(api("login", "user", user, "pass", reset).contains("成功"));
    }

    @Test
    public void changePasswordReachesTheServerAndLogsOut() throws IOException {
        String user = login();
        Activity_User_modify modify = Robolectric.buildActivity(Activity_User_modify.class).setup().get();
        fill(modify.findViewById(R.id.user_modify_user), user);
        fill(modify.findViewById(R.id.user_modify_old_pass), "pw");
        fill(modify.findViewById(R.id.user_modify_new_pass1), "newpass12");
        fill(modify.findViewById(R.id.user_modify_new_pass2), "newpass12");
        fill(modify.findViewById(R.id.user_modify_code),
                modify.<VerificationCodeView>findViewById(R.id.user_modify_code_view).getVerificationCode());
        modify.findViewById(R.id.user_modify_button).performClick();
        assertTrue(waitFor(modify::isFinishing));
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // After the change the screen logs out, leaving user_pass at "v".
        assertEquals("v", prefs.getString("user_pass", ""));
        // The server's d_login accepts the new password, answering JSON with "title":"成功".
        assertTrue(api("d_login", "user", user, "pass", "newpass12").contains("\"title\":\"成功\""));
    }

    @Test
    public void qqRebindChecksTheTypedPasswordAndTheQqStandInNeverSignsIn() throws IOException {
        String user = login();
        // A stale stored password makes the rebind screen depend only on what is typed.
        prefs.edit().putString("user_pass", "stale").commit();
        Robolectric.buildActivity(Activity_User_unlineqq.class).setup().get();
        // These views are static fields of Activity_User_unlineqq, reached through the static
        // import.
        fill(userLayout, user);
        fill(passLayout, "wrong");
        fill(codeLayout, codeView.getVerificationCode());
        loginButton.performClick();
        assertTrue(waitFor(() -> "密码不正确，请重试".equals(String.valueOf(passLayout.getError()))));

        fill(passLayout, "pw");
        loginButton.performClick();
        // A correct password hides layout1, the first step of the rebind.
        assertTrue(waitFor(() -> layout1.getVisibility() == View.GONE));
        assertEquals("成功登录", ShadowToast.getTextOfLatestToast());

        // Tapping the new-QQ button leaves no trace: after idling it is enabled again and the
        // newest toast is still the one from the password step.
        newQqButton.performClick();
        idle();
        assertTrue(newQqButton.isEnabled());
        assertEquals("成功登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationRefusesAnEmptyCodeAndTheLicenceStandInRefusesAnyCode() throws IOException {
        String user = login();
        Activity_Jihuo jihuo = Robolectric.buildActivity(Activity_Jihuo.class).setup().get();
        TextInputLayout card = jihuo.findViewById(R.id.jihuo_mdedit);
        View activate = jihuo.findViewById(R.id.jihuo_bottom_edit_but);
        // An empty code is refused locally with a field error.
        activate.performClick();
        assertEquals("激活码不能为空", String.valueOf(card.getError()));

        fill(card, "ABCD-1234-EFGH");
        activate.performClick();
        // The typed card key is answered 卡密不存在, and d_login confirms the account is still 普通用户.
        assertTrue(waitFor(() -> sheetText(jihuo).equals("卡密不存在")));
        assertTrue(api("d_login", "user", user, "pass", "pw").contains("普通用户"));
    }

    @Test
    public void activationWithoutLoginShowsTheLoginSheet() {
        Activity_Jihuo jihuo = Robolectric.buildActivity(Activity_Jihuo.class).setup().get();
        // With no stored login the screen shows this sheet at once; dismissing it finishes the
        // screen.
        assertTrue(waitFor(() -> sheetText(jihuo).equals("此功能需要登陆！您还未登陆账户。")));
        sheet(jihuo).dismiss();
        idle();
        assertTrue(jihuo.isFinishing());
    }

    @Test
    public void shareThroughTheQqStandInCountsNothingAndTheSwitchStaysOff() throws IOException {
        login();
        Activity_Share share = Robolectric.buildActivity(Activity_Share.class).setup().get();
        RecyclerView list = share.findViewById(R.id.share_recycler);
        // Three share cards appear once the list loads, and the share limit share_inter_number is
        // then 10.
        assertTrue(waitFor(() -> list.getChildCount() == 3));
        SharedPreferences index = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        assertEquals(10, index.getInt("share_inter_number", 0));

        list.getChildAt(0).findViewById(R.id.item_share_card).performClick();
        assertTrue(waitFor(() -> sheetText(share).equals("分享失败，请重试")));
        // The fallback is an encrypted default; decrypting the stored share count with the
        // screen's key and IV must give "0", so the failed share counted nothing.
        String stored = index.getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw==");
        assertEquals("0", StringCipher.decrypt(stored, "wodanimade", "asadfdedwderfvgd"));
        assertFalse(share.<MaterialSwitch>findViewById(R.id.share_switch).isChecked());
    }

    @Test
    public void webPageLoadsTheGivenUriWithItsTitleInTheToolbar() {
        String path = "/iso/zxzs/new/user/vip/about.php";
        Activity_Web web = Robolectric.buildActivity(Activity_Web.class,
                new Intent(context, Activity_Web.class).setData(Uri.parse("https://service.example" + path))).setup().get();
        WebView page = web.findViewById(R.id.web);
        assertEquals(context.getString(R.string.server_address) + path, shadowOf(page).getLastLoadedUrl());
        // Reporting 100 percent progress makes the page title appear in the toolbar.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(page.getTitle(), String.valueOf(web.<MaterialToolbar>findViewById(R.id.fvx_toolbar).getTitle()));
    }

    @Test
    public void followPageShowsTheServersPageAndSavesTheQrPicture() {
        ForvxActivity follow = Robolectric.buildActivity(ForvxActivity.class).setup().get();
        assertEquals(context.getString(R.string.server_address) + "/zxzs/fov",
                shadowOf(follow.<WebView>findViewById(R.id.web)).getLastLoadedUrl());
        // The vx_ca menu item saves the QR picture as one MediaStore insert whose MIME type is
        // image/png.
        shadowOf(follow).clickMenuItem(R.id.vx_ca);
        assertTrue(ShadowToast.showedToast("保存成功"));
        ContentValues saved = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void vipSectionOpensForAServerMadeVipOnly() throws IOException {
        login();
        Activity_User plain = Robolectric.buildActivity(Activity_User.class).setup().get();
        assertTrue(waitFor(() -> "普通用户".equals(plain.gradeText.getText().toString())));
        // Half a second of idling lets any delayed reveal run, so the VIP section is checked still
        // hidden after it could have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, plain.bottomLayout.getVisibility());
        plain.activateView.performClick();
        View activate = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_edit_but);
        activate.performClick();
        // For a plain user the activation dialog's button is clicked yet stays enabled.
        assertTrue(activate.isEnabled());

        // makeVip upgrades the account on the server only; a new overview must fetch the new
        // grade.
        TestServer.get(context).makeVip(prefs.getString("user_name", ""));
        Activity_User vip = Robolectric.buildActivity(Activity_User.class).setup().get();
        assertTrue(waitFor(() -> "永久VIP".equals(vip.gradeText.getText().toString())));
        assertTrue(waitFor(() -> vip.bottomLayout.getVisibility() == View.VISIBLE));
    }

    // ---- helpers ----

    /** Registers an account over HTTP bound to this device and stores its login. */
    private String login() throws IOException {
        String user = "member" + (++users);
        // The account is bound to this device's id, so the screens accept it as this device's
        // login.
        assertTrue(api("register", "user", user, "pass", "pw", "base", DeviceIdUtil.getDeviceId(context))
                .contains("注册成功"));
        prefs.edit().putString("user_name", user).putString("user_pass", "pw").commit();
        return user;
    }

    private String api(String type, String... pairs) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Pairs alternate key and value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().post(form.build()).url(context.getString(R.string.server_address)
                + "/iso/zxzs/new/user/new_api.php?type=" + type).build();
        // The call runs synchronously; try-with-resources closes the response once the whole body
        // has been read as text.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static void fill(TextInputLayout layout, String text) {
        layout.getEditText().setText(text);
    }

    /** The newest message sheet of the screen. */
    private static BottomSheetMessage sheet(FragmentActivity activity) {
        // reduce((a, b) -> b) keeps the last BottomSheetMessage in the fragment manager's list, or
        // null when there is none.
        return (BottomSheetMessage) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetMessage).reduce((a, b) -> b).orElse(null);
    }

    private static String sheetText(FragmentActivity activity) {
        BottomSheetMessage s = sheet(activity);
        // An empty string while the sheet or its text view does not exist yet lets waitFor
        // conditions keep polling instead of throwing.
        return s == null || s.getTextView() == null ? "" : s.getTextView().getText().toString();
    }

    private static void idle() {
        // Advances the paused main looper by 50 ms of virtual time, running anything that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive on other threads). */
    private static boolean waitFor(BooleanSupplier condition) {
        // The three-second deadline is wall-clock time; each round idles 50 ms of looper time,
        // tests the condition, then sleeps 20 ms so other threads can deliver replies. An
        // interrupt ends the wait as false.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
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
        return false;
    }
}
