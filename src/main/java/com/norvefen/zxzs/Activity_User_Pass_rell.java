/*
 * Collects an account name, an email and a code copied from an on-screen verification view, checks
 * them in order, then posts the name and email to a server endpoint. The QQ button can fill the
 * email from a QQ number typed in the account field. Nothing is sent, and a message is shown
 * instead, when NetworkUtils reports a VPN. The reply is read as JSON with "title" and "content".
 * A success title shows the content in a bottom sheet whose closing finishes the activity; any
 * other title shows the content in a dialog. onCreate must call initViews before initListeners,
 * since the listeners use the view fields.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.util.BottomSheetMessage;
import app.util.NetworkUtils;
import app.util.ValidatorUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_User_Pass_rell extends AppCompatActivity {

    public Toolbar toolbar;
    public TextInputLayout userLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout codeLayout;
    public VerificationCodeView codeView;
    public MaterialButton rellButton;
    public MaterialButton qqButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private void initViews() {
        toolbar = findViewById(R.id.user_pass_rell_toolbar);

        userLayout = findViewById(R.id.user_pass_rell_user);

        emailLayout = findViewById(R.id.user_pass_rell_email);
        
        codeLayout = findViewById(R.id.user_pass_rell_code1);
        
        codeView = findViewById(R.id.user_pass_rell_view);

        rellButton = findViewById(R.id.user_pass_rell_view_rell_button); 

        qqButton = findViewById(R.id.user_pass_rell_view_qq_button); 

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        // The submit handler compares the typed text with getVerificationCode using String.equals,
        // so letter case must match as well.
        codeView.setMatchCase(true);
    }


    /**
     * Wires the QQ fill button and the send button. The network check only shows a toast and does
     * not stop either listener from being set.
     */
    private void initListeners() {
        qqButton.setOnClickListener(new View.OnClickListener(){
                
                @Override
                public void onClick(View v) {
                    String qq = userLayout.getEditText().getText().toString();
					if (ValidatorUtils.isQqNumber(qq)) {
						userLayout.setErrorEnabled(false);
						emailLayout.getEditText().setText(qq + "@qq.com");
					} else {
                        userLayout.setError("非QQ号");
                    }
                }
            });
        if (!NetworkUtils.isInternetAvailable(this)) {
            Toast.makeText(this,"无网络，请打开网络重试",1).show();
        }
        rellButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    v.getContext();

                    String user = userLayout.getEditText().getText().toString();
                    String email = emailLayout.getEditText().getText().toString();
                    String Code = codeLayout.getEditText().getText().toString();
                    // Checks run in the order account, email, code and stop at the first empty
                    // field. Each field that passes has its error cleared, so one tap adds at most
                    // one error.
                    if (user.length() == 0) {
                        userLayout.setError("账号名不能为空");
                    } else {
                        userLayout.setErrorEnabled(false);
                        if (email.length() == 0) {
                            emailLayout.setError("邮箱不能为空");
                        } else {
                            emailLayout.setErrorEnabled(false);
                            if (Code.length() == 0) {
                                codeLayout.setError("验证码不能为空");
                            } else {
                                codeLayout.setErrorEnabled(false);
                                String code = codeLayout.getEditText().getText().toString();
                                String realcode = codeView.getVerificationCode();
                                // Exact String.equals comparison; only a match calls
                                // submitRegistration with the account and email read above.
                                if (!code.equals(realcode)) {
                                    codeLayout.setError("验证码错误，注意大小写");
                                } else {
                                    codeLayout.setErrorEnabled(false);
                                    submitRegistration(user, email);
                                }

                            }

                        }
                    }
                }

                // Builds a multipart POST carrying the user and email params and runs it
                // asynchronously; the callback's onSuccess handles the reply. Nothing is sent when
                // a VPN is detected.
                private void submitRegistration(String user, String email) {
                    if (!NetworkUtils.isVpnConnected(getApplicationContext())) {
                        PostRequest post = OkGo.post("https://service.example/iso/zxzs/new/user/new_api.php?type=pass_chick")
                            .isMultipart(true)
                            .params("user", user)
                            .params("email", email)
                            .cacheTime(200)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest");
                        post.execute(new StringCallback() {

                                @Override
                                public void onSuccess(Response response) {
                                    String s = (String)response.body();
                                    Log.d("TAG", s);
                                    JSONObject jsonObject = null;
                                    // The body must be JSON with both "title" and "content". Bad
                                    // JSON or a missing key ends in the catch, which prints the
                                    // trace and shows the user an error message.
                                    try {
                                        jsonObject = new JSONObject(s);
                                        String r_title = jsonObject.getString("title");
                                        String content = jsonObject.getString("content");
                                        if (r_title.equals("成功")) {
                                            BottomSheetMessage sheet = new BottomSheetMessage("发送成功",R.drawable.ic_comment_black_24dp,null,"关闭","SHOW_TEXT");
                                            sheet.show(getSupportFragmentManager(),sheet.getTag());
                                            // Reads the sheet's button and text view in a later
                                            // main-thread task rather than right after show. It
                                            // then makes the button dismiss the sheet, shows the
                                            // content with links detected, and makes closing the
                                            // sheet finish the activity.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                    sheet.getNegativeButton().setOnClickListener(v->{sheet.dismiss();});
                                                    TextView textView = sheet.getTextView();
                                                    textView.setAutoLinkMask(Linkify.ALL);
                                                    textView.setText(content);
                                                    sheet.setOnSheetCloseListener(()->{finish();});                      
                                                });
                                        } else {
                                                // Any title other than the success title shows the
                                                // server's content text as the message.
                                                Zxjl_Mode.showMessageDialog(Activity_User_Pass_rell.this,content);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Zxjl_Mode.showMessageDialog(Activity_User_Pass_rell.this,"服务器返回数据异常，请稍后重试");
                                    }

                                }  
                            });
                    } else {
                        Zxjl_Mode.showMessageDialog(Activity_User_Pass_rell.this,"请关闭VPN、游戏加速器、抓包工具后重试！");
                    }
                }
            });  
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        prefs = getSharedPreferences("preferences_index",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.activity_user_pass_rell);
        
        initViews();
        initListeners();
    }
}
