/*
 * Runs a four-step flow that moves an account to a new QQ: sign in to the existing account, sign
 * in with the new QQ, submit, finish. Sign-in works either through form fields checked against
 * stored preferences, with a server check for the password, or through the Tencent QQ SDK. In the
 * SDK path, the token flows from loginListener into loadUserInfo, which routes the openid by
 * loginMode. Views, preferences and the progress indicator live in static fields so static helpers
 * and the separate callback classes can reach them, which means onCreate must run first. The
 * string "v" marks any unset value.
 */
package com.norvefen.zxzs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tencent.connect.UserInfo;
import app.crosshair.DeviceIdUtil;
import app.util.AuthResponseParser;
import app.util.NetworkUtils;

import com.againstsky.verificationcode.VerificationCodeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.git.step.FlowViewHorizontal;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.IUiListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.callback.StringCallback;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_User_unlineqq extends AppCompatActivity {
  /**
   * Receives the QQ login result from both startQqLogin and onActivityResult. It stores the
   * returned token in qqSession before calling loadUserInfo, which needs a valid session to fetch
   * user info.
   */
  static IUiListener loginListener = new AuthResponseParser.ResponseCallback() {
    @Override
    protected void onJsonResponse(JSONObject response) {
      AuthResponseParser.parseAuthToken(response, qqSession);
      loadUserInfo();
    }

    @Override
    protected void onFailure() {}
  };
  public static Toolbar toolbar;
  public static FlowViewHorizontal flowView;
  public static TextInputLayout userLayout;
  public static TextInputLayout passLayout;
  public static TextInputLayout codeLayout;
  public static VerificationCodeView codeView;
  public static MaterialButton loginButton;
  public static MaterialButton qqLoginButton;
  public static MaterialButton newQqButton;
  public static MaterialButton postButton;
  public static LinearLayout layout1;
  public static LinearLayout layout2;
  public static LinearLayout layout3;
  /**
   * Selects what loadUserInfo does with the QQ openid: "login" signs in to the existing account
   * and "new_login" checks the new QQ. Any other value, including this initial empty string, does
   * nothing.
   */
  public static String loginMode = "";
  public static Tencent qqSession;

  /**
   * Labels for the four progress steps; ChangePasswordCallback reads them through getLabels.
   */
  private static String[] stepTitles = new String[] {"登录", "新QQ", "提交", "完成"};
  /**
   * Set by finishLogin from preferences; "v" means not signed in yet, which the new-QQ and submit
   * buttons check.
   */
  private static String userName = "v";
  private static String userPass = "v";
  /**
   * Set only when checkNewQq gets a success reply; submit needs it to differ from "v".
   */
  private static String newOpenId = "v";
  private static SharedPreferences prefs;
  /**
   * Created once in onCreate and handed to ChangePasswordCallback through getPrefsEditor.
   */
  private static SharedPreferences.Editor prefsEditor;

  static SharedPreferences.Editor getPrefsEditor() {
    return prefsEditor;
  }

  static String[] getLabels() {
    return stepTitles;
  }

  /**
   * Entry point for LoginRequestCallback, which lives in another class and cannot call the private
   * finishLogin.
   */
  static void onLoginSuccess() {
    finishLogin();
  }

  private void initViews() {
    toolbar = findViewById(R.id.user_unlineqq_toolbar);
    toolbar = findViewById(R.id.user_unlineqq_toolbar);
    flowView = findViewById(R.id.user_unlineqq_hflowview);
    userLayout = findViewById(R.id.user_unlineqq_user);
    passLayout = findViewById(R.id.user_unlineqq_pass);
    codeLayout = findViewById(R.id.user_unlineqq_code);
    codeView = findViewById(R.id.user_unlineqq_code_view);
    loginButton = findViewById(R.id.user_unlineqq_loding_button);
    qqLoginButton = findViewById(R.id.user_unlineqq_login_qq_button);
    layout1 = findViewById(R.id.user_unlineqq_layout1);
    layout2 = findViewById(R.id.user_unlineqq_layout2);
    layout3 = findViewById(R.id.user_unlineqq_layout3);
    newQqButton = findViewById(R.id.user_unlineqq_login_newqq_button);
    postButton = findViewById(R.id.user_unlineqq_login_post_button);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    toolbar.setNavigationOnClickListener((view) -> finish());

    codeView.setMatchCase(true);
    // Starts the indicator at step 0 of the four labels; later steps move it to 1, 2, 3 and 4.
    flowView.setProgress(0, stepTitles.length, stepTitles, null);
    passLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
  }

  private void setListeners() {
    // Checks run in order and only the first failure is shown: empty account, empty password,
    // empty code, code mismatch (case-sensitive via setMatchCase), then an account not matching
    // the stored user. For example, a stored user "abc" typed correctly with a password that
    // differs from the stored one leads to a server check rather than an error.
    loginButton.setOnClickListener((view) -> {
      // Missing preferences fall back to "v", so a form entry of "v" would match an empty store.
      String user = prefs.getString("user_name", "v");
      String pass = prefs.getString("user_pass", "v");

      String qq1 = userLayout.getEditText().getText().toString();
      String qq2 = passLayout.getEditText().getText().toString();
      String qq3 = codeLayout.getEditText().getText().toString();
      String qqcode = codeView.getVerificationCode();
      if (!qq1.equals("")) {
        if (!qq2.equals("")) {
          if (!qq3.equals("")) {
            if (qq3.equals(qqcode)) {
              if (qq1.equals(user)) {
                if (qq2.equals(pass)) {
                  // The typed password equals the stored one, so sign-in completes without a
                  // request.
                  finishLogin();
                } else {
                  // Sends the stored account name with the typed password, and
                  // LoginRequestCallback handles the reply. While a VPN is connected nothing is
                  // sent and no message is shown.
                  if (!NetworkUtils.isVpnConnected(view.getContext()))
                    (OkGo.post(
                                "https://app-server.example/iso/zxzs/new/user/new_api.php?type=d_login")
                            .isMultipart(true)
                            .params("user", user)
                            .params("pass", qq2)
                            .cacheTime(200)
                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .headers("X-Requested-With", "XMLHttpRequest"))
                        .execute(new LoginRequestCallback(this));
                }
              } else {
                userLayout.setError("非本机登录用户，请重试");
              }
            } else {
              codeLayout.setError("验证码错误，请重试");
            }
          } else {
            codeLayout.setError("验证码不能为空");
          }
        } else {
          passLayout.setError("密码不能为空");
        }
      } else {
        userLayout.setError("账号不能为空");
      }
    });
    qqLoginButton.setOnClickListener((view) -> {
      loginMode = "login";
      startQqLogin(this);
    });
    newQqButton.setOnClickListener((view) -> {
      // A new QQ can only be linked once the original account is signed in, since only finishLogin
      // sets userName.
      if (!Objects.equals(userName, "v")) {
        loginMode = "new_login";
        startQqLogin(this);
      } else {
        Zxjl_Mode.showMessageDialog(this, "请先登录原始账号");
      }
    });
    postButton.setOnClickListener(
        (view) -> {
          // All three values must be set: the account and password from finishLogin, and the
          // openid from a successful checkNewQq.
          if (!Objects.equals(userName, "v")
              && !Objects.equals(userPass, "v")
              && !Objects.equals(newOpenId, "v")) {
            if (!NetworkUtils.isVpnConnected(layout1.getContext())) {
              // Moves to step 3 before the request is sent; ChangePasswordCallback moves to step 4
              // on success.
              flowView.setProgress(3, stepTitles.length, stepTitles, null);
              (OkGo.post(
                          "https://app-server.example/iso/zxzs/new/user/new_api.php?type=qq_recovery")
                      .isMultipart(true)
                      .params("user", userName)
                      .params("pass", userPass)
                      .params("openid", newOpenId)
                      .cacheTime(200)
                      .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                      .headers("X-Requested-With", "XMLHttpRequest"))
                  .execute(new ChangePasswordCallback(this));
            }
          }
        });

    postButton.setOnLongClickListener(
        (v) -> {
          // Returning false leaves the long press unconsumed, so the regular click handler can
          // still run when the finger lifts.
          flowView.setProgress(4, stepTitles.length, stepTitles, null);
          return false;
        });
  }

  /**
   * Reads the account back from preferences rather than from the form, locks the sign-in controls,
   * hides the first section and advances to step 1. It is reached from the form, from
   * LoginRequestCallback and from both QQ sign-in paths.
   */
  private static void finishLogin() {
    userName = prefs.getString("user_name", "v");
    userPass = prefs.getString("user_pass", "v");
    userLayout.setEnabled(false);
    passLayout.setEnabled(false);
    loginButton.setEnabled(false);
    qqLoginButton.setEnabled(false);
    layout1.setVisibility(View.GONE);
    flowView.setProgress(1, stepTitles.length, stepTitles, null);

    Toast.makeText(codeLayout.getContext(), "成功登录", Toast.LENGTH_LONG).show();
  }

  /**
   * When the QQ openid equals the stored password value, the stored account is filled in and
   * sign-in completes locally. Otherwise the server is asked with the openid and this device's id,
   * and a reply titled with the success text does the same. Any other title shows the server's
   * content as a dialog.
   */
  private static void loginWithOpenId(String openid) {
    String user = prefs.getString("user_name", "v");
    String pass = prefs.getString("user_pass", "v");
    String user222 = user;
    if (openid.equals(pass)) {
      userLayout.getEditText().setText(user222);
      finishLogin();
    } else {
      if (!NetworkUtils.isVpnConnected(layout1.getContext()))
        (OkGo.post(
                    "https://app-server.example/iso/zxzs/new/user/new_api.php?type=qq_login")
                .isMultipart(true)
                .params("pass", openid)
                .params("base", DeviceIdUtil.getDeviceId(layout1.getContext()))
                .cacheTime(200)
                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .headers("X-Requested-With", "XMLHttpRequest"))
            .execute(
                new StringCallback() {
                  @Override
                  public void onSuccess(Response response) {
                    JSONObject o = null;
                    String json = (String) response.body();
                    try {
                      o = new JSONObject(json);
                      String title = o.getString("title");
                      String content = o.getString("content");
                      if (title.equals("成功")) {
                        String user22 = user;
                        userLayout.getEditText().setText(user22);
                        finishLogin();
                      } else {
                        Zxjl_Mode.showMessageDialog(layout1.getContext(), content);
                      }
                    } catch (JSONException e) {
                      // A body that is not JSON, or that lacks title or content, ends here.
                      e.printStackTrace();
                      Zxjl_Mode.showMessageDialog(layout1.getContext(), "服务器返回数据异常，请稍后重试");
                    }
                  }
                });
    }
  }

  /**
   * Rejects, without a request, an openid equal to the stored password value, which it treats as
   * already bound. Otherwise it sends the stored account, password and new openid. On success it
   * keeps the openid for submit, disables the new-QQ button so the step is not repeated, and
   * advances to step 2.
   */
  private static void checkNewQq(String openid) {
    String user = prefs.getString("user_name", "v");
    String pass = prefs.getString("user_pass", "v");
    if (openid.equals(pass)) {
      Zxjl_Mode.showMessageDialog(layout1.getContext(), "此QQ已绑定「准星精灵」账号，无法再次绑定！");
    } else {
      if (!NetworkUtils.isVpnConnected(layout1.getContext()))
        (OkGo.post(
                    "https://app-server.example/iso/zxzs/new/user/new_api.php?type=qq_chick")
                .isMultipart(true)
                .params("user", user)
                .params("pass", pass)
                .params("openid", openid)
                .cacheTime(200)
                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .headers("X-Requested-With", "XMLHttpRequest"))
            .execute(
                new StringCallback() {
                  @Override
                  public void onSuccess(Response response) {
                    JSONObject o = null;
                    String json = (String) response.body();
                    try {
                      o = new JSONObject(json);
                      String title = o.getString("title");
                      String content = o.getString("content");
                      if (title.equals("成功")) {
                        newOpenId = openid;
                        newQqButton.setEnabled(false);
                        flowView.setProgress(2, stepTitles.length, stepTitles, null);
                        Toast.makeText(codeLayout.getContext(), "新qq成功登录", Toast.LENGTH_LONG).show();
                      } else {
                        Zxjl_Mode.showMessageDialog(layout1.getContext(), content);
                      }
                    } catch (JSONException e) {
                      // Covers replies that are not JSON or lack title or content; newOpenId stays
                      // unset, so submit remains blocked.
                      e.printStackTrace();
                      Zxjl_Mode.showMessageDialog(layout1.getContext(), "服务器返回数据异常，请稍后重试");
                    }
                  }
                });
    }
  }

  /**
   * Does nothing unless loginListener has given qqSession a valid token. The user-info reply
   * itself is not read; its arrival only triggers the openid step chosen by loginMode.
   */
  static void loadUserInfo() {
    if (qqSession != null && qqSession.isSessionValid()) {
      AuthResponseParser.ResponseCallback userInfoListener =
          new AuthResponseParser.ResponseCallback() {
            @Override
            protected void onFailure() {
              // Uses UserFragment's card context, as the success path below does, because this
              // static method holds no activity reference.
              Toast.makeText(UserFragment.aboutCard.getContext(), "登录失败", Toast.LENGTH_LONG)
                  .show();
            }

            @Override
            protected void onJsonResponse(JSONObject response) {
              if (loginMode.equals("login")) {
                loginWithOpenId(qqSession.getOpenId());
              } else if (loginMode.equals("new_login")) {
                checkNewQq(qqSession.getOpenId());
              }
            }
          };

      // Takes its context from a card in UserFragment rather than from this activity, so that card
      // must exist when this runs.
      UserInfo userInfo = new UserInfo(UserFragment.aboutCard.getContext(), qqSession.getQQToken());
      userInfo.getUserInfo(userInfoListener);
    }
  }

  public void startQqLogin(Activity a) {
    qqSession.login(a, "all", loginListener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // request codes used by the QQ login flow
    if (requestCode == 11101 || requestCode == 10102) {
      // Hands the SDK result to loginListener, which is how the token reaches qqSession and then
      // loadUserInfo.
      Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Zxjl_Mode.applyTheme(Activity_User_unlineqq.this);
    // Preferences and the editor must be set before any listener runs, because the static helpers
    // and callbacks read them.
    prefs = this.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();

    // Created before the views and listeners are set up so both QQ buttons have a session to log
    // in with.
    qqSession = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    setContentView(R.layout.activity_user_unlineqq);
    initViews();
    setListeners();
  }
}
