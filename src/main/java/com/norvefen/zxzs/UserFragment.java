/*
 * Runs the account screen, which swaps between a login panel and a user-info panel and keeps every
 * view, preference handle and SDK object in static fields that the static helpers and the instance
 * listeners share. onCreateView sets those fields in order: it opens both preference files,
 * creates the QQ SDK, finds the views and binds the listeners. refreshUserInfo (also run on every
 * resume) posts the stored credentials to the d_login endpoint and fills the views from the JSON
 * reply. A stored user name or password of "v" means logged out. QQ sign-in goes from authCallback
 * to verifyLogin and then to qqLogin or bindQqAccount, chosen by loginMode.
 */
package com.norvefen.zxzs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import crypto.StringCipher;

import app.crosshair.DeviceIdUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AuthResponseParser;
import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;

/**
 * Static state here outlives any one fragment instance, so the static helpers act on the views of
 * whichever instance last ran onCreateView.
 */
public class UserFragment extends Fragment {
    // 常量
    private static final String PANEL_LOGIN = "login";
    private static final String PANEL_LINE = "line";
    /**
     * Repeated once per character of the email to build the hidden form shown when emailSwitch is
     * off.
     */
    private static final String MASK_CHAR = "*";

    // 界面相关
    public static View rootView;
    public static LinearLayout topBgLayout;
    public static MaterialCardView bottomCard;
    /**
     * showLoginPanel always sets userView and loadingView to opposite visibilities: panel 0 shows
     * userView and panel 1 shows loadingView.
     */
    public static LinearLayout userView;
    public static LinearLayout loadingView;
    public static LinearLayout userViewContainer;
    public static LinearLayout vipTimeLayout;

    /**
     * These text views are written only by the success branch of refreshUserInfo, so they keep
     * stale values after a failed or blocked refresh.
     */
    public static TextView emailText;
    public static TextView gradeText;
    public static TextView nameText;
    public static TextView vipCodeText;
    public static TextView lowTimeText;
    public static TextView vipTimeText;
    public static TextView leftVipTimeText;

    /**
     * refreshUserInfo fades buyCard, activateCard and bottomCard in or out according to the grade
     * the server returns.
     */
    public static MaterialCardView buyCard;
    public static MaterialCardView aboutCard;
    public static MaterialCardView logoutCard;
    public static MaterialCardView modifyCard;
    public static MaterialCardView unbindQqCard;
    public static MaterialCardView cancelAccountCard;
    public static MaterialCardView unbindEmailCard;
    public static MaterialCardView zxCard;
    public static MaterialCardView activateCard;

    // QQ登录相关
    public static LinearLayout qqLayout;
    /**
     * Checked whenever the last refresh returned a non-empty qqopenid; its listener updates
     * qqStatusText, and qqLayout starts binding only while it is unchecked.
     */
    public static MaterialSwitch qqSwitch;
    public static TextView qqStatusText;
    public static FloatingActionButton qqLoginButton;
    /**
     * Set by the QQ login button and by the QQ bind row just before startQqAuth, then read in
     * verifyLogin once the SDK reports back.
     */
    public static String loginMode = PANEL_LOGIN;

    // 头像与邮箱
    public static ImageView avatarImage;
    public static LinearLayout emailLayout;
    public static MaterialSwitch emailSwitch;
    /**
     * Raw email from the last successful refresh; updateEmailMask reads it on every toggle of
     * emailSwitch.
     */
    public static String email;

    // 登录输入相关
    public static TextInputLayout loginUserLayout;
    public static TextInputLayout loginPassLayout;
    public static TextInputLayout loginCodeLayout;
    /**
     * Holds the captcha that the login button compares with the typed code using a case-sensitive
     * equals.
     */
    public static VerificationCodeView verificationCodeView;
    public static MaterialCheckBox agreementCheckBox;
    public static MaterialButton loginButton;
    public static TextView registerButton;
    public static TextView passResetButton;

    // SharedPreferences
    private static SharedPreferences indexPrefs;
    private static SharedPreferences.Editor indexPrefsEditor;
    private static SharedPreferences userPrefs;
    private static SharedPreferences.Editor userPrefsEditor;

    // 第三方QQ SDK
    public static Tencent qqSdk;

    // 第三方QQ登录回调
    static IUiListener authCallback = new AuthResponseParser.ResponseCallback() {
        @Override
        protected void onJsonResponse(JSONObject jsonObject) {
            // Stores the returned token on qqSdk first so that isSessionValid and getQQToken in
            // verifyLogin see the new session.
            AuthResponseParser.parseAuthToken(jsonObject, qqSdk);
            verifyLogin();
        }

        @Override
        protected void onFailure() {
        }
    };

    /**
     * 绑定QQ账号请求
     */
    private static void bindQqAccount(Context context, String qqOpenId) {
        if (NetworkUtils.isVpnConnected(context)) {
            Zxjl_Mode.showMessageDialog(context, "请关闭游戏加速器或VPN重试");
            // A VPN or accelerator blocks the request, and the login panel is shown instead.
            showLoginPanel(1);
            return;
        }

        // If nothing is stored, the literal "v" is sent for both fields.
        String username = userPrefs.getString("user_name", "v");
        String password = userPrefs.getString("user_pass", "v");

        PostRequest<String> request = OkGo.post(
                "https://service.example/iso/zxzs/new/user/new_api.php?type=login_line_qq");
        request.isMultipart(true);
        request.params("user", username);
        request.params("pass", password);
        request.params("openid", qqOpenId);
        request.cacheTime(200L);
        request.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        request.headers("X-Requested-With", "XMLHttpRequest");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    JSONObject resultJson = new JSONObject(body);
                    Log.d("TAG", String.valueOf(resultJson));
                    String title = resultJson.getString("title");
                    // Both title and content are read with getString, so a reply missing either
                    // one ends in the JSONException branch.
                    if (title.equals("成功")) {
                        Toast.makeText(rootView.getContext(), "绑定成功", Toast.LENGTH_LONG).show();
                        refreshUserInfo(rootView.getContext());
                    } else {
                        String content = resultJson.getString("content");
                        Zxjl_Mode.showMessageDialog(context, content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * QQ登录验证请求
     */
    private static void qqLogin(Context context, String token, JSONObject qqInfo) {
        if (NetworkUtils.isVpnConnected(context)) {
            Toast.makeText(rootView.getContext(), "请关闭游戏加速器或VPN重试", Toast.LENGTH_LONG).show();
            showLoginPanel(1);
            return;
        }

        PostRequest<String> request = OkGo.post(
                "https://service.example/iso/zxzs/new/user/new_api.php?type=qq_login");
        request.isMultipart(true);
        request.params("user", "");
        request.params("pass", token);
        request.params("base", DeviceIdUtil.getDeviceId(context));
        request.cacheTime(200L);
        request.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        request.headers("X-Requested-With", "XMLHttpRequest");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    JSONObject resultJson = new JSONObject(body);
                    String title = resultJson.getString("title");
                    String content = resultJson.getString("content");
                    if (title.equals("成功")) {
                        Toast.makeText(rootView.getContext(), "登陆成功", Toast.LENGTH_LONG).show();
                        // The user name comes from the server reply because the request carried no
                        // user name.
                        userPrefsEditor.putString("user_name", resultJson.getString("user"));
                        userPrefsEditor.putString("user_pass", token);
                        userPrefsEditor.apply();
                        userPrefsEditor.commit();
                        refreshUserInfo(rootView.getContext());
                    } else {
                        Zxjl_Mode.showMessageDialog(rootView.getContext(), content);
                        // Only the password is reset; the stored user name is kept, and
                        // refreshUserInfo still treats the pair as logged out.
                        userPrefsEditor.putString("user_pass", "v");
                        userPrefsEditor.apply();
                        userPrefsEditor.commit();
                        setLoginPanel(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 面板切换：0-用户信息页，1-登录页
     */
    private static void showLoginPanel(int panelType) {
        if (panelType == 0) {
            userView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        if (panelType == 1) {
            userView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 校验QQ登录结果
     */
    static void verifyLogin() {
        if (qqSdk != null && qqSdk.isSessionValid()) {
            IUiListener listener = new AuthResponseParser.ResponseCallback() {
                @Override
                protected void onJsonResponse(JSONObject jsonObject) {
                    Context context = aboutCard.getContext();
                    if (loginMode.equals(PANEL_LOGIN)) {
                        qqLogin(context, qqSdk.getOpenId(), jsonObject);
                    } else {
                        bindQqAccount(context, qqSdk.getOpenId());
                    }
                }

                @Override
                protected void onFailure() {
                    Toast.makeText(aboutCard.getContext(), "登录失败", Toast.LENGTH_LONG).show();
                }
            };
            (new UserInfo(aboutCard.getContext(), qqSdk.getQQToken())).getUserInfo(listener);
        }
    }

    /**
     * This accessor and the ones below it give package-level access to the private static state
     * and helpers.
     */
    static SharedPreferences getIndexPrefs() {
        return indexPrefs;
    }

    static SharedPreferences.Editor getUserPrefsEditor() {
        return userPrefsEditor;
    }

    static void refreshEmailMask() {
        updateEmailMask();
    }

    /**
     * Performs the QQ binding request and not a sign-in.
     */
    static void lineLogin(Context context, String qqOpenId) {
        bindQqAccount(context, qqOpenId);
    }

    static void callQqLogin(Context context, String token, JSONObject qqInfo) {
        qqLogin(context, token, qqInfo);
    }

    static void setLoginPanel(int panelType) {
        showLoginPanel(panelType);
    }

    /**
     * 重复字符拼接
     */
    private static String repeatMask(String c, String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            result += c;
        }
        return result;
    }

    /**
     * 更新邮箱显示
     */
    private static void updateEmailMask() {
        // A null email is masked as "" so that repeatMask never receives null.
        String mask = repeatMask(MASK_CHAR, email == null ? "" : email);
        if (emailSwitch.isChecked()) {
            emailText.setText(email);
        } else {
            emailText.setText(mask);
        }
    }

    /**
     * Wires the login panel and the user-info container. Every handler reads live view state at
     * click time, so it must run after findUserViews.
     */
    private void bindLoginListeners() {
        // 点击用户信息区域，已登录时弹出个人信息
        userViewContainer.setOnClickListener(view -> {
            Context context = view.getContext();
            userPrefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
            userPrefsEditor = userPrefs.edit();
            String username = userPrefs.getString("user_name", "v");
            String password = userPrefs.getString("user_pass", "v");
            // The request is sent only when both credentials differ from the "v" marker; otherwise
            // the login panel is shown.
            if (!username.equals("v") && !password.equals("v")) {
                if (NetworkUtils.isVpnConnected(context)) {
                    showLoginPanel(1);
                    return;
                }
                PostRequest<String> request = OkGo.post(
                        "https://service.example/iso/zxzs/new/user/new_api.php?type=d_login");
                request.isMultipart(true);
                request.params("user", username);
                request.params("pass", password);
                request.cacheTime(200L);
                request.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                request.headers("X-Requested-With", "XMLHttpRequest");
                request.execute(new UserInfoCallback(this, context));
            } else {
                showLoginPanel(1);
            }
        });

        // QQ登录按钮
        qqLoginButton.setOnClickListener(view -> {
            // Marks the next QQ auth result as a sign-in rather than a binding.
            loginMode = PANEL_LOGIN;
            startQqAuth(requireActivity());
        });

        // 普通登录按钮
        loginButton.setOnClickListener(view -> {
            Context context = view.getContext();
            // Login is refused until the agreement box is ticked. The box shakes along
            // translationX through 35 px swings for 1000 ms, and setInterpolator keeps only the
            // last value set, so the decelerate curve is used.
            if (!agreementCheckBox.isChecked()) {
                Zxjl_Mode.showMessageDialog(requireActivity(), "请点击同意用户协议与隐私政策后重试。");
                ObjectAnimator shake = ObjectAnimator.ofFloat(agreementCheckBox, "translationX",
                        0.0F, 35.0F, -35.0F, 35.0F, -35.0F, 35.0F, 0.0F);
                shake.setDuration(1000L);
                shake.setInterpolator(new AccelerateInterpolator());
                shake.setInterpolator(new DecelerateInterpolator());
                shake.start();
                return;
            }

            // Each TextInputLayout is expected to wrap an EditText; getEditText() is dereferenced
            // without a check.
            String username = loginUserLayout.getEditText().getText().toString();
            String password = loginPassLayout.getEditText().getText().toString();
            String code = loginCodeLayout.getEditText().getText().toString();

            // Checks run in order (user, password, code, captcha match). The first failure sets an
            // error on its field and stops, and each check that passes clears that field's error.
            if (username.length() == 0) {
                loginUserLayout.setError("账号名不能为空");
                return;
            }
            loginUserLayout.setErrorEnabled(false);

            if (password.length() == 0) {
                loginPassLayout.setError("密码不能为空");
                return;
            }
            loginPassLayout.setErrorEnabled(false);

            if (code.length() == 0) {
                loginCodeLayout.setError("验证码不能为空");
                return;
            }
            loginCodeLayout.setErrorEnabled(false);

            // Matching is case-sensitive, as the error text tells the user.
            if (!code.equals(verificationCodeView.getVerificationCode())) {
                loginCodeLayout.setError("验证码错误，注意大小写");
                return;
            }
            loginCodeLayout.setErrorEnabled(false);

            // The VPN check comes only after all local validation passes.
            if (NetworkUtils.isVpnConnected(context)) {
                Zxjl_Mode.showMessageDialog(context, "请关闭游戏加速器或VPN重试！");
                return;
            }

            PostRequest<String> request = OkGo.post(
                    "https://service.example/iso/zxzs/new/user/new_api.php?type=login");
            request.isMultipart(true);
            request.params("user", username);
            request.params("pass", password);
            // The device id goes with the request as base, and refreshUserInfo later compares it
            // with the sum field the server returns.
            request.params("base", DeviceIdUtil.getDeviceId(context));
            request.cacheTime(200L);
            request.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            request.headers("X-Requested-With", "XMLHttpRequest");
            // The typed credentials go to UserLoginCallback together with the response.
            request.execute(new UserLoginCallback(this, username, password));
        });

        // 注册按钮
        registerButton.setOnClickListener(view -> {
            view.getContext().startActivity(new Intent(view.getContext(), Activity_User_Registered.class));
        });

        // 找回密码
        passResetButton.setOnClickListener(view -> {
            view.getContext().startActivity(new Intent(view.getContext(), Activity_User_Pass_rell.class));
        });
    }

    /**
     * Picks the first panel from connectivity: without internet it shows panel 0 with a toast,
     * otherwise panel 1. The refreshUserInfo call right after may switch it. The handlers set here
     * depend on views and prefs already loaded in onCreateView.
     */
    private void bindUserListeners() {
        if (!NetworkUtils.isInternetAvailable(rootView.getContext())) {
            Toast.makeText(rootView.getContext(), "无网络，请打开网络重试", Toast.LENGTH_LONG).show();
            showLoginPanel(0);
        } else {
            showLoginPanel(1);
        }

        refreshUserInfo(getContext());

        zxCard.setOnClickListener(view -> {
            view.getContext().startActivity(new Intent(view.getContext(), Activity_User_zxtxt.class));
        });

        // 激活VIP
        activateCard.setOnClickListener(view -> {
            // Activation is allowed only while gradeText reads "普通用户" or "免费版VIP"; refreshUserInfo
            // writes the latter for the share-count case.
            if (gradeText.getText().equals("普通用户") || gradeText.getText().equals("免费版VIP")) {
                view.getContext().startActivity(new Intent(view.getContext(), Activity_Jihuo.class));
            } else {
                Zxjl_Mode.showMessageDialog(view.getContext(), "检测到你已经是VIP，无需重复激活。");
            }
        });

        // 购买VIP
        buyCard.setOnClickListener(view -> {
            Context context = view.getContext();
            // A counting URL is requested before the purchase screen opens.
            DeviceIdUtil.requestUrl(context, "https://service.example/iso/zxzs/new/jsphp/count.php?tion=buy");
            context.startActivity(new Intent(context, Activity_Buyvip.class));
        });

        // 关于VIP
        aboutCard.setOnClickListener(view -> {
            Context context = view.getContext();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://service.example/iso/zxzs/new/user/vip/about.php"));
            // The explicit class name sends this VIEW intent to the app's own web activity and not
            // to an outside browser.
            intent.setClassName("com.norvefen.zxzs", "com.norvefen.zxzs.Activity_Web");
            context.startActivity(intent);
        });

        // 修改资料
        modifyCard.setOnClickListener(view -> {
            view.getContext().startActivity(new Intent(view.getContext(), Activity_User_modify.class));
        });

        // 退出登录
        logoutCard.setOnClickListener(view -> {
            // Logout only sets both credentials to "v"; the cached "UserInfo" preferences are left
            // unchanged.
            userPrefsEditor.putString("user_name", "v");
            userPrefsEditor.putString("user_pass", "v");
            userPrefsEditor.apply();
            userPrefsEditor.commit();
            Toast.makeText(view.getContext(), "退出登陆成功", Toast.LENGTH_LONG).show();
            MainActivity.refreshUserState(view.getContext());
            showLoginPanel(1);
        });

        // 选择头像
        avatarImage.setOnClickListener(view -> {
            // The host Activity starts the picker, so result code 8888 reaches that Activity's
            // onActivityResult and not this fragment.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
            ((Activity) view.getContext()).startActivityForResult(intent, 8888);
        });

        // 显示缓存头像
        if (!userPrefs.getString("user_image_path", "main").equals("main")) {
            // user_image_path defaults to "main", and any other value means a custom avatar has
            // been saved for BitmapLoader to load.
            Bitmap avatarBitmap = BitmapLoader.loadUserImage(rootView.getContext());
            avatarImage.setImageBitmap(avatarBitmap);
        }

        // 邮箱显示/隐藏切换
        emailLayout.setOnClickListener(view -> {
            // The switch is flipped here rather than by touch, and updateEmailMask runs after each
            // flip so the text follows the new state.
            if (emailSwitch.isChecked()) {
                emailSwitch.setChecked(false);
                updateEmailMask();
            } else {
                emailSwitch.setChecked(true);
                updateEmailMask();
            }
        });

        // QQ绑定开关监听
        qqSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the status text changes here; qqLayout reads the switch state when clicked.
            if (isChecked) {
                qqStatusText.setText("已绑定QQ");
            } else {
                qqStatusText.setText("未绑定QQ，点击绑定QQ");
            }
        });

        // QQ绑定点击
        qqLayout.setOnClickListener(view -> {
            // The bind flow starts only while unbound; unbinding has its own screen behind
            // unbindQqCard.
            if (!qqSwitch.isChecked()) {
                loginMode = PANEL_LINE;
                startQqAuth(requireActivity());
            }
        });

        // 解绑QQ
        unbindQqCard.setOnClickListener(view -> {
            view.getContext().startActivity(new Intent(view.getContext(), Activity_User_unlineqq.class));
        });

        // 注销账号
        cancelAccountCard.setOnClickListener(view -> {
            Context context = view.getContext();
            BottomSheetMessage dialog = new BottomSheetMessage("申请注销账号",
                    R.drawable.ic_baseline_error_24, "复制邮箱", "关闭", "SHOW_TEXT");
            // The button listeners and text are set in a main-looper post, so they run after
            // show() returns, once the sheet's views can exist.
            dialog.show(getParentFragmentManager(), dialog.getTag());

            new Handler(Looper.getMainLooper()).post(() -> {
                dialog.getPositiveButton().setOnClickListener(v -> {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("email", "support@service.example");
                    cm.setPrimaryClip(clip);
                    Toast.makeText(getContext(), "已经复制官方邮箱号", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                });

                dialog.getNegativeButton().setOnClickListener(v -> dialog.dismiss());

                // Reads the cache written by a successful refreshUserInfo; without one, the email
                // and user name appear as empty strings in the message.
                SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                String myEmail = prefs.getString("email", "");
                String username = prefs.getString("user", "");
                prefs.getString("sum", "");

                String msg = "请您注意，注销账号是一个不可逆的过程。一旦您的账号被注销，它将无法再次被注册使用，且与该账号相关的所有数据和信息将被永久删除。此外，任何剩余的VIP服务时间将不会获得退款，无论您的VIP是否到期。\n\n"
                        + "如您在深思熟虑后，仍然决定注销您的账号。请使用您当前绑定的邮箱" + "「" + myEmail + "」" + "向准星精灵官方邮箱" + "「support@service.example" + "」" + "发送注销请求。在邮件中，您需要提供以下信息：\n\n"
                        + "-标题：申请注销准星精灵账号" + username + "\n"
                        + "-内容：请附上您的个人信息界面的截图，以及任何其他您认为必要的资料、截图或邮件等。\n\n"
                        + "如果您当前绑定的邮箱无法使用，您也可以选择使用其他邮箱发送申请。但是您需要提供您的账号密码以验证身份。此外，如果您的账号是任意VIP类型且VIP服务尚未到期，您还需要提供购买VIP时的支付记录或订单号等相关支付凭证。\n\n"
                        + "我们将在15个工作日内进行处理。一旦账号注销成功，我们将从后台彻底删除所有与账号相关的全部信息，并且这一过程是不可逆的，不支持任何形式的数据恢复。\n\n"
                        + "在您提交注销请求之前，我们强烈建议您再次确认您的决定。一旦提交，所有的操作将无法撤销。\n\n"
                        + "请仔细阅读并理解以上内容。在确认无误后，如果您仍然决定申请注销账号，请发送邮件联系我们进行操作。我们感谢您一直以来的支持，并希望在未来有机会再次为您服务。";
                dialog.getTextView().setText(msg);
            });
        });

        // 隐私协议文字
        agreementCheckBox.setText(Html.fromHtml("同意<a href=\"https://service.example/iso/zxzs/new/privacy/terms.php\">《用户协议》</a>与<a href=\"https://service.example/iso/zxzs/new/privacy/\">《隐私政策》</a>"));
        // Without LinkMovementMethod the anchors made by Html.fromHtml would show but not respond
        // to taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 刷新用户资料
     */
    static void refreshUserInfo(Context context) {
        indexPrefs = context.getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        indexPrefsEditor = indexPrefs.edit();
        userPrefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        userPrefsEditor = userPrefs.edit();

        String username = userPrefs.getString("user_name", "v");
        String password = userPrefs.getString("user_pass", "v");

        // Set on every refresh, including the early returns, so the password field always offers
        // its visibility toggle.
        loginPassLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        if (username.equals("v") || password.equals("v")) {
            showLoginPanel(1);
            return;
        }

        if (NetworkUtils.isVpnConnected(context)) {
            Toast.makeText(rootView.getContext(), "请关闭游戏加速器或VPN重试", Toast.LENGTH_LONG).show();
            showLoginPanel(1);
            return;
        }

        PostRequest<String> request = OkGo.post(
                "https://service.example/iso/zxzs/new/user/new_api.php?type=d_login");
        request.isMultipart(true);
        request.params("user", username);
        request.params("pass", password);
        request.cacheTime(200L);
        request.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        request.headers("X-Requested-With", "XMLHttpRequest");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    JSONObject resultJson = new JSONObject(body);
                    String title = resultJson.getString("title");

                    // Each title is tested on its own; "拉黑" resets the password and shows the
                    // login panel with no message.
                    if (title.equals("拉黑")) {
                        userPrefsEditor.putString("user_pass", "v");
                        userPrefsEditor.apply();
                        userPrefsEditor.commit();
                        setLoginPanel(1);
                    }
                    if (title.equals("账号或密码错误")) {
                        userPrefsEditor.putString("user_pass", "v");
                        userPrefsEditor.apply();
                        userPrefsEditor.commit();
                        Toast.makeText(rootView.getContext(), "账号或密码错误", Toast.LENGTH_LONG).show();
                        setLoginPanel(1);
                    }
                    // Every field is read with getString, so one missing key aborts the whole
                    // branch into the JSONException toast before any view is touched.
                    if (title.equals("成功")) {
                        String userName = resultJson.getString("user");
                        String sum = resultJson.getString("sum");
                        String state = resultJson.getString("state");
                        String grade = resultJson.getString("grade");
                        String expiry = resultJson.getString("expiry");
                        String email = resultJson.getString("email");
                        String date = resultJson.getString("date");
                        String time = resultJson.getString("time");
                        String card = resultJson.getString("card");
                        String viptime = resultJson.getString("viptime");
                        String viptype = resultJson.getString("viptype");
                        String qqOpenId = resultJson.getString("qqopenid");

                        // The "UserInfo" file caches these fields for readers outside this method,
                        // such as the account-cancellation sheet.
                        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("user", userName);
                        editor.putString("sum", sum);
                        editor.putString("state", state);
                        editor.putString("grade", grade);
                        editor.putString("expiry", expiry);
                        editor.putString("email", email);
                        editor.putString("date", date);
                        editor.putString("time", time);
                        editor.putString("card", card);
                        editor.putString("viptime", viptime);
                        editor.putString("viptype", viptype);
                        editor.putString("qqopenid", qqOpenId);
                        editor.apply();

                        // Default state before the grade check: bottomCard hidden and the activate
                        // and buy cards shown, which stays in place for a plain grade.
                        setLoginPanel(0);
                        MainActivity.refreshUserState(context);
                        DisplayUtils.fadeOut(bottomCard);
                        DisplayUtils.fadeIn(activateCard);
                        DisplayUtils.fadeIn(buyCard);
                        gradeText.setText(resultJson.getString("grade"));

                        // qqSwitch is set from the server each time, which fires its listener and
                        // updates qqStatusText.
                        if (!resultJson.getString("qqopenid").equals("")) {
                            qqSwitch.setChecked(true);
                        } else {
                            qqSwitch.setChecked(false);
                        }

                        // The account is tied to one device: if the returned sum differs from this
                        // device's id, the stored password is reset and a sheet explains the
                        // logout.
                        if (DeviceIdUtil.getDeviceId(context).equals(resultJson.getString("sum"))) {
                            // "永久VIP" shows bottomCard, hides both purchase cards and hides the
                            // expiry text because there is none.
                            if (resultJson.getString("grade").equals("永久VIP")) {
                                DisplayUtils.fadeIn(bottomCard);
                                DisplayUtils.fadeOut(activateCard);
                                DisplayUtils.fadeOut(buyCard);
                                DisplayUtils.fadeOut(vipTimeText);
                            } else if (resultJson.getString("grade").equals("限时VIP")) {
                                // A timed VIP shows its type after the grade, for example "限时VIP-"
                                // followed by viptype, and shows the expiry row.
                                gradeText.setText(resultJson.getString("grade") + "-" + resultJson.getString("viptype"));
                                DisplayUtils.fadeIn(bottomCard);
                                DisplayUtils.fadeIn(vipTimeLayout);
                                DisplayUtils.fadeIn(vipTimeText);
                                DisplayUtils.fadeOut(activateCard);
                                DisplayUtils.fadeOut(buyCard);
                            } else if (Integer.parseInt(StringCipher.decrypt(getIndexPrefs()
                                    .getString("share_number", "lcyCQrN/3Ehvu6Uc/X9hxw=="), "wodanimade",
                                    "asadfdedwderfvgd")) >= getIndexPrefs().getInt("share_inter_number", 10)) {
                                // Reached for other grades when the decrypted share_number count
                                // is at least share_inter_number (10 when unset); for example 12 ≥
                                // 10 shows "免费版VIP", while 3 leaves the server's grade on screen.
                                gradeText.setText("免费版VIP");
                                DisplayUtils.fadeOut(bottomCard);
                            }
                        } else {
                            // This branch runs in place of the grade branches, but the view
                            // updates below still run with the returned data.
                            userPrefsEditor.putString("user_pass", "v");
                            userPrefsEditor.apply();
                            userPrefsEditor.commit();
                            BottomSheetMessage dialog = new BottomSheetMessage("提示",
                                    R.drawable.ic_comment_black_24dp, null, "关闭", "SHOW_TEXT");
                            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), dialog.getTag());

                            new Handler(Looper.getMainLooper()).post(() -> {
                                dialog.getNegativeButton().setOnClickListener(v -> dialog.dismiss());
                                dialog.getTextView().setText("账号信息已过期，请重新登录。");
                                // Closing the sheet by any means shows the login panel.
                                dialog.setOnSheetCloseListener(() -> setLoginPanel(1));
                            });
                        }

                        nameText.setText(resultJson.getString("user"));
                        // The static email is set before refreshEmailMask, so the masked form has
                        // the new length.
                        UserFragment.email = resultJson.getString("email");
                        refreshEmailMask();
                        lowTimeText.setText(resultJson.getString("time"));
                        vipCodeText.setText("会员卡号：\n" + resultJson.getString("card"));
                        vipTimeText.setText("会员到期时间：\n" + resultJson.getString("viptime"));

                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                        // The remaining VIP time comes from viptime and time in the reply and not
                        // from the device clock.
                        String leftTime = DateUtils.dateDiff(resultJson.getString("viptime"), resultJson.getString("time"));
                        leftVipTimeText.setText(leftTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "服务器数据异常，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 初始化所有控件
     */
    private void findUserViews() {
        topBgLayout = rootView.findViewById(R.id.main_index4_user_top_bglayout);
        emailText = rootView.findViewById(R.id.main_index4_user_email);
        gradeText = rootView.findViewById(R.id.main_index4_user_grade);
        nameText = rootView.findViewById(R.id.main_index4_user_name);
        vipCodeText = rootView.findViewById(R.id.main_index4_user_vip_jhmtxt);
        lowTimeText = rootView.findViewById(R.id.main_index4_user_lowtime);
        buyCard = rootView.findViewById(R.id.main_index4_user_buy_view);
        activateCard = rootView.findViewById(R.id.main_index4_user_jh_view);
        vipTimeLayout = rootView.findViewById(R.id.main_index4_user_vip_time_view);
        vipTimeText = rootView.findViewById(R.id.main_index4_user_vip_time);
        leftVipTimeText = rootView.findViewById(R.id.main_index4_user_leftvip_time);
        aboutCard = rootView.findViewById(R.id.main_index4_user_ab_view);
        bottomCard = rootView.findViewById(R.id.main_index4_user_bottomlayout);

        modifyCard = rootView.findViewById(R.id.main_index4_user_modify_view);
        logoutCard = rootView.findViewById(R.id.main_index4_user_end_view);
        unbindQqCard = rootView.findViewById(R.id.main_index4_user_unlineqq_view);
        cancelAccountCard = rootView.findViewById(R.id.main_index4_user_uninstall_view);
        unbindEmailCard = rootView.findViewById(R.id.main_index4_user_unlinemail_view);

        avatarImage = rootView.findViewById(R.id.main_index4_user_image);
        emailLayout = rootView.findViewById(R.id.main_index4_user_email_layout);
        emailSwitch = rootView.findViewById(R.id.main_index4_user_email_switch);

        userView = rootView.findViewById(R.id.main_index4_user_view);
        userViewContainer = rootView.findViewById(R.id.main_index4_user_view_conter);
        loadingView = rootView.findViewById(R.id.main_index4_user_loding_view);
        zxCard = rootView.findViewById(R.id.main_index4_user_user_zx_view);

        qqLayout = rootView.findViewById(R.id.main_index4_user_qq_layout);
        qqSwitch = rootView.findViewById(R.id.main_index4_user_qq_switch);
        qqStatusText = rootView.findViewById(R.id.main_index4_user_qq);

        loginUserLayout = rootView.findViewById(R.id.main_index4_user_login_user);
        loginPassLayout = rootView.findViewById(R.id.main_index4_user_login_pass);
        loginCodeLayout = rootView.findViewById(R.id.main_index4_user_login_code);
        verificationCodeView = rootView.findViewById(R.id.main_index4_user_login_code_view);
        loginButton = rootView.findViewById(R.id.main_index4_user_login_login_button);
        agreementCheckBox = rootView.findViewById(R.id.main_index4_user_login_zc_tongyi);
        registerButton = rootView.findViewById(R.id.main_index4_user_login_zc_button);
        passResetButton = rootView.findViewById(R.id.main_index4_user_login_passrell_button);
        qqLoginButton = rootView.findViewById(R.id.main_index4_user_login_qq_button);
    }

    /**
     * Requests every QQ scope ("all"); whatever the SDK returns goes to the shared static
     * authCallback.
     */
    public void startQqAuth(Activity sellerAccoutId) {
        qqSdk.login(sellerAccoutId, "all", authCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(inflater.getContext(), R.layout.activity_main_vp4, null);
        indexPrefs = requireActivity().getSharedPreferences("index_sharedpreferences", Context.MODE_PRIVATE);
        indexPrefsEditor = indexPrefs.edit();
        userPrefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        userPrefsEditor = userPrefs.edit();
        qqSdk = Tencent.createInstance("YOUR_QQ_APP_ID", requireActivity());

        findUserViews();
        bindUserListeners();
        bindLoginListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is fetched again on each resume, so the screen shows any changes made in the
        // activities this fragment opens.
        refreshUserInfo(getContext());
    }
}
