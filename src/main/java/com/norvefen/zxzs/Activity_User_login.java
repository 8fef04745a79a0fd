/*
 * Shows a login form that checks the user name, password and a case-matched verification code on
 * the device, stops if a VPN is connected, and then posts the credentials plus a device id to the
 * server. onCreate must open the shared preferences and their editor before initViews, because
 * initViews fills the fields from the saved "user_name" and "user_pass" entries. The LoginCallback
 * built on each click reaches that same editor through getEditor. When the server reports success,
 * it writes the typed credentials back, so the next visit opens with them filled in.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.crosshair.DeviceIdUtil;

import app.util.NetworkUtils;

import com.lzy.okgo.OkGo;

public class Activity_User_login extends AppCompatActivity {

    public CoordinatorLayout mainLayout;
    public Toolbar toolbar;
    public TextInputLayout userLayout;
    public TextInputLayout passLayout;
    public TextInputLayout codeLayout;
    public VerificationCodeView codeView;
    public MaterialButton loginButton;
    public MaterialButton registerButton;
    public TextView passRecoveryButton;

    /**
     * Opened in onCreate on the file "preferences_index"; holds the saved user name and password,
     * with "v" as the value that means nothing is saved.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Gives LoginCallback, a separate class in the same package, the editor this screen opened.
     * Its writes then go to the same preferences file the fields are filled from.
     */
    static SharedPreferences.Editor getEditor(Activity_User_login activity) {
        return activity.editor;
    }

    // 设置监听器
    private void setupListeners() {
        // 检查网络连接
        if (!NetworkUtils.isInternetAvailable(this)) {
            // The network check runs once, while the screen opens, and not on each click; with no
            // connection it shows a long toast and asks the activity to finish.
            Toast.makeText(this, "无网络，请打开网络重试", Toast.LENGTH_LONG).show();
            finish();
        }
        loginButton.setOnClickListener(v -> {
            // Context of the clicked view; it is used for the VPN check, the VPN dialog and the
            // callback's dialogs.
            final Context context = v.getContext();
            String userName = userLayout.getEditText().getText().toString();
            String password = passLayout.getEditText().getText().toString();
            String verificationCode = codeLayout.getEditText().getText().toString();

            // 检查用户名、密码和验证码是否为空
            if (userName.length() == 0) {
                userLayout.setError("账号名不能为空");
                return;
            }
            userLayout.setErrorEnabled(false);

            if (password.length() == 0) {
                passLayout.setError("密码不能为空");
                return;
            }
            passLayout.setErrorEnabled(false);

            if (verificationCode.length() == 0) {
                codeLayout.setError("验证码不能为空");
                return;
            }
            codeLayout.setErrorEnabled(false);

            // 检查验证码是否正确
            if (!verificationCode.equals(codeView.getVerificationCode())) {
                codeLayout.setError("验证码错误，注意大小写");
                return;
            }
            codeLayout.setErrorEnabled(false);

            // 检查VPN连接
            if (NetworkUtils.isVpnConnected(context)) {
                // Checked only after the whole form passes; it shows a dialog and returns without
                // sending any request.
                Zxjl_Mode.showMessageDialog(context, "请关闭游戏加速器或VPN重试！");
                return;
            }

            // 发送登录请求
            OkGo.post("https://server.example/user/new_api.php?type=login")
                    .isMultipart(true)
                    .params("user", userName)
                    .params("pass", password)
                    .params("base", DeviceIdUtil.getDeviceId(v.getContext()))
                    .cacheTime(200)
                    .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .headers("X-Requested-With", "XMLHttpRequest")
                    .execute(new LoginCallback(this, context, userName, password));
        });

        registerButton.setOnClickListener(v -> {
            // finish() runs first so this login screen is closed and the registration screen opens
            // in its place.
            finish();
            v.getContext().startActivity(new Intent(v.getContext(), Activity_User_Registered.class));
        });

        // Password recovery opens on top without finishing this screen, so going back returns to
        // the login form.
        passRecoveryButton.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), Activity_User_Pass_rell.class)));

    }


    // 初始化视图组件和设置
    private void initViews() {
        mainLayout = findViewById(R.id.login_main);
        toolbar = findViewById(R.id.login_toolbar);
        userLayout = findViewById(R.id.login_user);
        passLayout = findViewById(R.id.login_pass);
        codeLayout = findViewById(R.id.login_code);
        codeView = findViewById(R.id.login_code_view);
        loginButton = findViewById(R.id.login_login_button);
        registerButton = findViewById(R.id.login_zc_button);
        passRecoveryButton = findViewById(R.id.login_passrell_button);

        // The toolbar becomes the action bar before getSupportActionBar is used; its navigation
        // button simply closes the screen.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        codeView.setMatchCase(true);
        passLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

        // The default "v" stands for nothing saved, so only a stored value other than "v" is
        // placed into the field. After ModifyCallback resets "user_pass" to "v", the password
        // field stays empty while the user name is still filled.
        String savedPass = preferences.getString("user_pass", "v");
        if (!savedPass.equals("v")) {
            passLayout.getEditText().setText(savedPass);
        }

        String savedUser = preferences.getString("user_name", "v");
        if (!savedUser.equals("v")) {
            userLayout.getEditText().setText(savedUser);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, ahead of inflating the layout.
        Zxjl_Mode.applyTheme(this);

        // The preferences and editor must exist before initViews reads saved values and before any
        // LoginCallback writes through getEditor.
        preferences = getSharedPreferences("preferences_index", MODE_PRIVATE);
        editor = preferences.edit();

        setContentView(R.layout.activity_user_login);
        initViews();
        setupListeners();
    }
}
