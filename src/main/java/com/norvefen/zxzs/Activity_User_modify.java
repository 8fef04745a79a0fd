/*
 * Lets a user change the password. The form checks the new password twice and checks a
 * case-matched verification code, then posts the typed user name, old password and new password to
 * the server. The request is sent only when the shared preferences already hold both a saved user
 * name and a saved password, as after a successful login; otherwise a valid click does nothing.
 * ModifyCallback handles the reply and, on success, uses getEditor to reset the saved password, so
 * the login screen no longer fills it in.
 */
package com.norvefen.zxzs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.util.NetworkUtils;

import com.lzy.okgo.OkGo;

public class Activity_User_modify
        extends AppCompatActivity {

    private Toolbar toolbar;
    private TextInputLayout userLayout;
    private TextInputLayout oldPassLayout;
    private TextInputLayout newPassLayout;
    private TextInputLayout confirmPassLayout;
    private TextInputLayout codeLayout;
    private VerificationCodeView codeView;
    private MaterialButton submitButton;

    /**
     * Same "preferences_index" file the login screen uses; "v" marks a missing entry.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Package-level access that lets ModifyCallback write through this screen's editor.
     */
    static SharedPreferences.Editor getEditor(Activity_User_modify activity) {
        return activity.editor;
    }

    /** 设置所有点击监听器 */
    private void setupListeners() {
        // 检查网络连接状态
        if (!NetworkUtils.isInternetAvailable(this)) {
            // Runs once while the screen opens, not on each submit.
            Toast.makeText(this, "无网络，请打开网络重试", Toast.LENGTH_LONG).show();
            finish();
        }

        // 检查是否已保存用户登录信息（结果未使用）
        preferences.getString("user_name", "v").equals("v");

        submitButton.setOnClickListener(v -> {
            // 获取所有输入框的当前值
            String userName = userLayout.getEditText().getText().toString();
            // Only the new password, its confirmation and the code are checked below; the user
            // name and old password are sent as typed.
            String oldPassword = oldPassLayout.getEditText().getText().toString();
            String newPassword = newPassLayout.getEditText().getText().toString();
            String confirmPassword = confirmPassLayout.getEditText().getText().toString();
            String verificationCode = codeLayout.getEditText().getText().toString();

            // 验证新密码
            if (newPassword.length() == 0) {
                newPassLayout.setError("密码不能为空");
                return;
            }
            newPassLayout.setErrorEnabled(false);

            // 验证确认密码
            if (confirmPassword.length() == 0) {
                confirmPassLayout.setError("密码不能为空");
                return;
            }
            confirmPassLayout.setErrorEnabled(false);

            // 检查两次密码是否一致
            if (!newPassword.equals(confirmPassword)) {
                confirmPassLayout.setError("两次密码不一致");
                return;
            }

            // 验证验证码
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

            // 检查保存的登录信息
            String savedUserName = preferences.getString("user_name", "v");
            // Both saved values must differ from "v". After a successful change, ModifyCallback
            // sets "user_pass" back to "v", so another change needs a fresh login first.
            String savedPassword = preferences.getString("user_pass", "v");

            if (!savedUserName.equals("v") && !savedPassword.equals("v")) {
                // 发送修改密码请求
                OkGo.post(
                        "https://server.example/user/new_api.php?type=alert")
                        .isMultipart(true)
                        .params("user", userName)
                        .params("pass", oldPassword)
                        .params("value", confirmPassword)
                        .cacheTime(200)
                        .headers("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8")
                        .headers("X-Requested-With", "XMLHttpRequest")
                        .execute(new ModifyCallback(this));
            }
        });
    }

    /** 初始化所有视图组件 */
    private void initViews() {
        toolbar = findViewById(R.id.user_modify_toolbar);
        userLayout = findViewById(R.id.user_modify_user);
        oldPassLayout = findViewById(R.id.user_modify_old_pass);
        newPassLayout = findViewById(R.id.user_modify_new_pass1);
        confirmPassLayout = findViewById(R.id.user_modify_new_pass2);
        codeLayout = findViewById(R.id.user_modify_code);
        codeView = findViewById(R.id.user_modify_code_view);
        submitButton = findViewById(R.id.user_modify_button);

        // 设置工具栏
        setSupportActionBar(toolbar);
        // The toolbar acts as the action bar, and its navigation button closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // 设置验证码区分大小写
        codeView.setMatchCase(true);

        // 配置密码输入框
        oldPassLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        newPassLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        confirmPassLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Zxjl_Mode.applyTheme(this);
        // Must run before setupListeners, which reads these preferences both at setup and on each
        // submit.
        preferences = getSharedPreferences("preferences_index", MODE_PRIVATE);
        editor = preferences.edit();

        setContentView(R.layout.activity_user_modify);
        initViews();
        setupListeners();
    }
}
