/*
 * Shows the activation screen: an info WebView, a card-code field that posts an activation request
 * with the stored credentials and a device id, and a button that opens the purchase screen.
 * onCreate loads the preferences, applies the theme, binds the views, wires the web page and
 * buttons, and then checks the login, in that order, because each step uses fields set by the one
 * before. Stored credentials use "v" as the marker for "not logged in". When the device is online
 * and either credential is missing, a bottom sheet says that login is needed and closes the
 * activity once dismissed. The server reply is handled by JihuoCallback.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.crosshair.DeviceIdUtil;
import app.util.BottomSheetMessage;
import app.util.NetworkUtils;
import app.util.StringUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

public class Activity_Jihuo extends AppCompatActivity {
    private WebView webView;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView usernameView;
    private TextInputLayout cardInput;
    private MaterialButton editButton, buyButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void showLoginPrompt(Context context) {
        BottomSheetMessage sheet = new BottomSheetMessage("错误", R.drawable.ic_baseline_error_24, null, "关闭", "SHOW_TEXT");
        sheet.show(((FragmentActivity) context).getSupportFragmentManager(), sheet.getTag());
        Activity_Jihuo activity = this;
        // The setup runs in a later main-thread message, after show() has queued the sheet, before
        // its button and text view are touched.
        new Handler(Looper.getMainLooper()).post(() -> {
            sheet.resetDialog();
            sheet.getNegativeButton().setOnClickListener(v -> sheet.dismiss());
            sheet.getTextView().setText("此功能需要登陆！您还未登陆账户。");
            // Closing the sheet also finishes this activity, so the screen is not left open
            // without a login.
            sheet.setOnSheetCloseListener(() -> activity.finish());
        });
    }

    private void setupWebAndButtons() {
        // Sends an open event to a counting endpoint before the info page loads.
        DeviceIdUtil.reportEvent(this, "https://service.example/iso/zxzs/new/jsphp/count.php?tion=open_vip");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(NetworkUtils.serverUrl(this, "https://service.example/iso/zxzs/new/vipabout/"));
        // Returning true after loading the URL in this same view keeps link navigation inside the
        // WebView instead of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        Activity_Jihuo activity = this;
        editButton.setOnClickListener(view -> {
            Zxjl_Mode.showProgress(activity, "正在激活中，请稍候...", true);
            // Removes every space and newline, so "ABCD 1234\n" becomes "ABCD1234"; tabs and other
            // whitespace stay.
            String cardCode = StringUtils.replace(StringUtils.replace(activity.cardInput.getEditText().getText().toString(), " ", ""), "\n", "");
            if (!cardCode.equals("")) {
                String user = activity.prefs.getString("user_name", "v");
                String pass = activity.prefs.getString("user_pass", "v");
                // "v" is the default for a missing key, so a missing name or password counts as
                // not logged in, and no request is sent.
                if (!user.equals("v") && !pass.equals("v")) {
                    // Only sends the request when no VPN is active; otherwise the progress closes
                    // and the user is asked to turn off the accelerator or VPN. The multipart post
                    // carries user, pass, device id and card, with a cacheTime of 200, and hands
                    // the reply to JihuoCallback.
                    if (!NetworkUtils.isVpnConnected(view.getContext())) {
                        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post("https://service.example/iso/zxzs/new/user/new_api.php?type=buy_vip")
                                .isMultipart(true)).params("user", user, new boolean[0]))
                                .params("pass", pass, new boolean[0]))
                                .params("base", DeviceIdUtil.getDeviceId(view.getContext()), new boolean[0]))
                                .params("card", cardCode, new boolean[0])).cacheTime(200L))
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"))
                                .headers("X-Requested-With", "XMLHttpRequest"))
                                .execute(new JihuoCallback(activity));
                    } else {
                        Zxjl_Mode.dismissProgress();
                        Zxjl_Mode.showMessageDialog(activity, "请关闭游戏加速器或VPN重试！");
                    }
                }
                // This return means the empty-field error below is reached only when the stripped
                // code is empty.
                return;
            }
            Zxjl_Mode.dismissProgress();
            activity.cardInput.setError("激活码不能为空");
        });

        buyButton.setOnClickListener(view -> {
            Context context = view.getContext();
            context.startActivity(new Intent(context, Activity_Buyvip.class));
        });
    }

    private void checkLoginState() {
        // When offline, nothing happens here: the username is not filled in and no login prompt
        // appears.
        if (NetworkUtils.isInternetAvailable(this)) {
            String user = prefs.getString("user_name", "v");
            String pass = prefs.getString("user_pass", "v");
            if (!user.equals("v") && !pass.equals("v")) {
                usernameView.setText(user);
                return;
            }
            showLoginPrompt(this);
        }
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.jihuo_webview);
        appBar = (AppBarLayout) findViewById(R.id.jihuo_appbar);
        toolbar = (Toolbar) findViewById(R.id.jihuo_toolbar);
        usernameView = (TextView) findViewById(R.id.jihuo_username);
        cardInput = (TextInputLayout) findViewById(R.id.jihuo_mdedit);
        editButton = (MaterialButton) findViewById(R.id.jihuo_bottom_edit_but);
        buyButton = (MaterialButton) findViewById(R.id.jihuo_bottom_edit_buy);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Activity_Jihuo activity = this;
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Mode 0 is Context.MODE_PRIVATE; "preferences_index" is the file that holds the user_name
        // and user_pass keys read below.
        prefs = getSharedPreferences("preferences_index", 0);
        prefsEditor = prefs.edit();
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_jihuo);
        bindViews();
        setupWebAndButtons();
        checkLoginState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setForceDark exists only from API 29 (Q). Running it on each resume applies a night-mode
        // change made while the user was away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Zxjl_Mode.isNightMode(this)) {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
    }
}
