/*
 * Handles the server's reply to an email registration. The body must be JSON with "title" and
 * "content". A title of exactly "注册成功" opens a bottom sheet repeating the username and password,
 * and closing the sheet saves them to the activity's preferences and finishes the activity. Any
 * other title shows "content" in a dialog, and a body that cannot be parsed shows a parse-failure
 * dialog.
 */
package com.norvefen.zxzs;

import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.widget.TextView;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

import app.util.BottomSheetMessage;

/**
 * The fields are captured at click time, so later edits to the form do not change what is shown or
 * saved.
 */
class EmailRegisterCallback extends StringCallback {
    final Activity_User_Registered activity;
    final String username;
    final String password;
    final String confirmPassword;

    EmailRegisterCallback(
            Activity_User_Registered activity,
            String username,
            String password,
            String confirmPassword
    ) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.confirmPassword = confirmPassword;

    }

    @Override
    public void onSuccess(Response<String> response) {
        String json = response.body();
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws when a key is missing, so a reply lacking either key takes the
            // parse-failure path even if registration succeeded.
            String title = obj.getString("title");
            String content = obj.getString("content");
            if (title.equals("注册成功")) {
                BottomSheetMessage sheet = new BottomSheetMessage(
                        title,
                        R.drawable.baseline_check_24,
                        null,
                        "确定",
                        "SHOW_TEXT"
                );
                sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                Handler handler = new Handler(Looper.getMainLooper());
                // Sheet setup is posted to the main thread as a later message after show(),
                // because it reads the sheet's button and text view.
                handler.post(()->{
                    sheet.getNegativeButton().setOnClickListener(v -> sheet.dismiss());
                    TextView contentView = sheet.getTextView();
                    contentView.setAutoLinkMask(Linkify.ALL);
                    String text = "请牢记以下信息！密码丢失后账号无法找回！\n" +
                            "\n" +
                            "账号:" + username + "\n" +
                            "密码:" + password;
                    contentView.setText(text);
                    // On close, user_name and user_pass are written and the activity finishes, so
                    // the credentials are saved only after the user dismisses the sheet.
                    sheet.setOnSheetCloseListener(()->{
                        Activity_User_Registered.getEditor(activity).putString("user_name", username);
                        Activity_User_Registered.getEditor(activity).putString("user_pass", confirmPassword);
                        Activity_User_Registered.getEditor(activity).apply();
                        Activity_User_Registered.getEditor(activity).commit();
                        activity.finish();
                    });
                });
            } else {
                Zxjl_Mode.showMessageDialog(activity, content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Zxjl_Mode.showMessageDialog(activity, "注册结果解析失败");
        }
    }

}
