/*
 * Handles sign-up through two routes: a form with username, password, confirmation, an on-screen
 * image code and an email, and a QQ route that logs in through the Tencent SDK, fetches the
 * profile and then asks for a QQ number. onCreate applies the theme, opens the "preferences_index"
 * store, creates the shared Tencent session, then binds views before wiring listeners, because the
 * listeners read the bound fields. Both routes POST to the same endpoint with a different type
 * parameter, and only when no VPN is detected. Replies go to EmailRegisterCallback or
 * QqRegisterCallback, which reach the editor through getEditor to save credentials and close the
 * screen.
 */
package com.norvefen.zxzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.crosshair.DeviceIdUtil;
import app.util.AuthResponseParser;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ValidatorUtils;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class Activity_User_Registered extends AppCompatActivity {

    /**
     * Opened in onCreate; the editor below is taken from it once and is shared with both callback
     * classes.
     */
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;


    public String lastResult = "null";

    /**
     * Static, and replaced on every onCreate; read by startQqLogin, autoLogin, showQqDialog and
     * responseListener, so all of them work on the most recently created session.
     */
    public static Tencent oauthSession;
    /**
     * Receives the QQ login result, forwarded from onActivityResult. A JSON reply is parsed into
     * the session's token first, because autoLogin only proceeds when the session is valid; a
     * failure does nothing.
     */
    IUiListener responseListener = new AuthResponseParser.ResponseCallback() {

        @Override
        protected void onJsonResponse(JSONObject response) {
            AuthResponseParser.parseAuthToken(response, oauthSession);
            autoLogin();
        }

        @Override
        protected void onFailure() {
        }
    };


    public Toolbar toolbar;
    public TextInputLayout userLayout;
    public TextInputLayout passwordLayout;
    public TextInputLayout confirmPasswordLayout;
    public TextInputLayout codeLayout;
    public VerificationCodeView codeView;
    public TextInputLayout emailLayout;
    public MaterialButton emailButton;
    public TextInputLayout emailCodeLayout;
    public MaterialButton registerButton;
    public TextView loginButton;
    public FloatingActionButton qqLoginButton;
    public TextView agreementText;

    /**
     * Lets the callback classes, which live outside this class, write to the same editor the
     * activity opened.
     */
    static SharedPreferences.Editor getEditor(Activity_User_Registered activity) {
        return activity.editor;
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; it also wires
     * the toolbar back arrow to finish().
     */
    private void bindViews() {
        toolbar = findViewById(R.id.registered_toolbar);
        userLayout = findViewById(R.id.registered_user);
        passwordLayout = findViewById(R.id.registered_pass1);
        confirmPasswordLayout = findViewById(R.id.registered_pass2);
        codeLayout = findViewById(R.id.registered_code1);
        codeView = findViewById(R.id.registered_code1_view);
        emailLayout = findViewById(R.id.registered_email);
        emailButton = findViewById(R.id.registered_email_button);
        emailCodeLayout = findViewById(R.id.registered_code2);
        registerButton = findViewById(R.id.registered_zc_button);
        agreementText = findViewById(R.id.registered_html);
        loginButton = findViewById(R.id.registered_loding_button);
        qqLoginButton = findViewById(R.id.registered_qq_button);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Works with the validation message below, which tells the user to mind letter case when
        // the typed code differs.
        codeView.setMatchCase(true);
        passwordLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        confirmPasswordLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        String userAgreementLink = "https://app.example/privacy/terms.php";
        String privacyPolicyLink = "https://app.example/privacy/";

        String registrationNotice = "注册账户即代表同意<a href=\"" + userAgreementLink + "\">《用户协议》</a>与<a href=\""
                + privacyPolicyLink + "\">《隐私政策》</a>";

        // fromHtml turns the two anchors into link spans, and LinkMovementMethod is what makes
        // those spans respond to taps.
        agreementText.setText(Html.fromHtml(registrationNotice));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setListeners() {

        //网路是否连接
        if (!NetworkUtils.isInternetAvailable((Activity_User_Registered) this)) {
            Toast.makeText((Activity_User_Registered) this, "无网络，请打开网络重试", Toast.LENGTH_LONG).show();
            finish();
        }

        // Fields are checked in a fixed order and the handler returns at the first failure, so
        // only one error shows at a time; each field that passes has its error cleared.
        registerButton.setOnClickListener(v -> {
            Context context = v.getContext();
            String username = userLayout.getEditText().getText().toString();
            String password = passwordLayout.getEditText().getText().toString();
            String password1 = confirmPasswordLayout.getEditText().getText().toString();
            String z = emailLayout.getEditText().getText().toString();

            if (ValidatorUtils.isQqNumber(z)) {
                z = z + "@qq.com";
            }
            //账号
            if (username.length() != 0) {
                if (username.length() < 7) {
                    userLayout.setError("账号过短");
                    return;
                } else {
                    userLayout.setErrorEnabled(false);
                }
            } else {
                userLayout.setError("账号名不能为空");
                return;
            }
            //密码1
            if (password.length() != 0) {
                if (password.length() < 8) {
                    passwordLayout.setError("密码过短");
                    return;
                } else {
                    passwordLayout.setErrorEnabled(false);
                }
            } else {
                passwordLayout.setError("密码不能为空");
                return;
            }

            //密码2
            if (password1.length() != 0) {
                if (!password.equals(password1)) {
                    confirmPasswordLayout.setError("两次密码不一致");
                    return;
                } else {
                    confirmPasswordLayout.setErrorEnabled(false);
                }
            } else {
                confirmPasswordLayout.setError("密码不能为空");
                return;
            }

            //验证码
            if (codeLayout.getEditText().getText().toString().length() != 0) {
                if (!codeLayout.getEditText().getText().toString().equals(codeView.getVerificationCode())) {
                    codeLayout.setError("验证码错误，注意大小写");
                    return;
                } else {
                    codeLayout.setErrorEnabled(false);
                }
            } else {
                codeLayout.setError("验证码不能为空");
                return;
            }

            //邮箱
            if (emailLayout.getEditText().getText().toString().length() != 0) {
                emailLayout.setErrorEnabled(false);
            } else {
                emailLayout.setError("邮箱不能为空");
                return;
            }

            String status = "register";
            // The request is only sent when isVpnConnected reports false; otherwise a dialog asks
            // the user to turn off VPN, accelerator or capture tools.
            if (!NetworkUtils.isVpnConnected(context)) {
                // Sends username, the confirmation password (equal to the first by now), email,
                // device id and "brand model" as multipart params with form-style headers.
                PostRequest<String> request = OkGo.<String>post("https://app.example/user/new_api.php?type=" + status)
                        .isMultipart(true)
                        .params("user", username, new boolean[0])
                        .params("pass", password1, new boolean[0])
                        .params("email", z, new boolean[0])
                        .params("base", DeviceIdUtil.getDeviceId(context), new boolean[0])
                        .params("phone", Build.BRAND + " " + Build.MODEL, new boolean[0])
                        .cacheTime(200L)
                        .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest");
                // Both passwords are passed on: the callback displays the first and saves the
                // confirmation, which validation has made identical.
                request.execute(new EmailRegisterCallback(this, username, password, password1));
            } else {
                Zxjl_Mode.showMessageDialog(this, "请关闭VPN、游戏加速器、抓包工具后重试！");
            }

        });

        // The login link simply closes this screen, returning to whatever started it.
        loginButton.setOnClickListener(v -> finish());


        // Starts OAuth; the result reaches responseListener through onActivityResult, which leads
        // to autoLogin and then this dialog.
        qqLoginButton.setOnClickListener(v ->
                startQqLogin(this)
        );
    }

    /**
     * QQ注册
     */
    private void showQqDialog(Context context) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle("QQ");
        View layout = LayoutInflater.from(context).inflate(R.layout.utw_mdedit, null);
        builder.setView(layout);
        TextInputLayout qqLayout = layout.findViewById(R.id.u_mdedit);
        qqLayout.setHint("请输入QQ号");
        qqLayout.getEditText().setMinLines(1);
        qqLayout.getEditText().setGravity(Gravity.LEFT);
        qqLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setPositiveButton("注册", (dialog, which) -> {
            String openID = oauthSession.getOpenId();
            String qq = qqLayout.getEditText().getText().toString();
            // Example: a 15-digit entry is rejected by the length check even if isQqNumber accepts
            // it.
            if (!ValidatorUtils.isQqNumber(qq) || qq.length() >= 15 || qq.equals("") || openID.equals("")) {
                Toast.makeText(context, "请输入正确QQ号", Toast.LENGTH_LONG).show();
            } else {
                String status = "qq_register";
                if (!NetworkUtils.isVpnConnected(context)) {
                    PostRequest<String> request = OkGo.<String>post("https://app.example/user/new_api.php?type=" + status)
                            .isMultipart(true)
                            .params("qq", qq, new boolean[0])
                            .params("openid", openID, new boolean[0])
                            .params("base", DeviceIdUtil.getDeviceId(context), new boolean[0])
                            .params("phone", Build.BRAND + " " + Build.MODEL, new boolean[0])
                            .cacheTime(200L)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest");
                    // Inside the lambda, this is still the activity, which QqRegisterCallback
                    // needs for fragments, preferences and finish().
                    request.execute(new QqRegisterCallback(this, qq, openID));
                } else {
                    Zxjl_Mode.showMessageDialog(this, "请关闭VPN、游戏加速器、抓包工具后重试！");
                }
            }
        });
        builder.setNegativeButton("取消", (dialog, which) ->
                Toast.makeText(context, "取消注册", Toast.LENGTH_LONG).show());
        Dialog dialog = builder.create();
        dialog.show();
        // Window gravity and width are changed after show(), once the dialog's window is in use;
        // the width comes from DisplayUtils.getSortedScreenSize with "s".
        dialog.getWindow().setGravity(Gravity.BOTTOM);    // 设置显示到底部
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getSortedScreenSize(layout.getContext(), "s");    // 设置宽度
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        AuthResponseParser.ResponseCallback mListener = new AuthResponseParser.ResponseCallback() {
            @Override
            protected void onJsonResponse(JSONObject response) {
                showQqDialog(Activity_User_Registered.this);
            }

            @Override
            protected void onFailure() {
                Toast.makeText(Activity_User_Registered.this, "登录失败", Toast.LENGTH_LONG).show();
            }
        };
        if (oauthSession != null && oauthSession.isSessionValid()) {
            new UserInfo(this, oauthSession.getQQToken()).getUserInfo(mListener);
        }

    }


    /**
     * 调用QQ登录接口
     */
    public void startQqLogin(Activity activity) {
        // Requests the "all" scope; success or failure is delivered to responseListener.
        oauthSession.login(activity, "all", responseListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only these two request codes are handed to the Tencent result handler; every result
        // still reaches super afterwards.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, responseListener);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        preferences = getSharedPreferences("preferences_index", MODE_PRIVATE);
        editor = preferences.edit();
        setContentView(R.layout.activity_user_registered);
        // Each creation of the activity overwrites the static session, so callbacks from an
        // earlier instance see the new one.
        oauthSession = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        bindViews();
        setListeners();
    }
}
