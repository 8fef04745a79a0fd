/*
 * Handles the server's reply to a QQ registration. The body must be JSON with "title" and
 * "content". A title of exactly "注册成功" opens a bottom sheet showing the server's content, and
 * closing it stores the QQ number as user_name and the open ID as user_pass, then finishes the
 * activity. Other titles show the content in a dialog, and an unparsable body shows a data-error
 * dialog.
 */
package com.norvefen.zxzs;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

import app.util.BottomSheetMessage;

/**
 * Created per request with the QQ number and open ID that were checked in the dialog.
 */
class QqRegisterCallback extends StringCallback {
    final Activity_User_Registered activity;
    final String qq;
    final String openId;

    QqRegisterCallback(
            Activity_User_Registered activity,
            String qq,
            String openId
    ) {
        this.activity = activity;
        this.qq = qq;
        this.openId = openId;

    }

    @Override
    public void onSuccess(Response<String> response) {
        String json = response.body();
        try {
            JSONObject obj = new JSONObject(json);
            String title = obj.getString("title");
            // A missing key throws here, which sends the reply to the data-error dialog below.
            String content = obj.getString("content");
            if (title.equals("注册成功")) {
                final String title1 = title;
                final String content1 = content;
                // For QQ accounts, the QQ number acts as the saved user name and the OAuth open ID
                // as the saved password.
                final String username = qq;
                final String password = openId;
                final BottomSheetMessage sheet = new BottomSheetMessage(
                        title1,
                        R.drawable.ic_comment_black_24dp,
                        null,
                        "确定",
                        "SHOW_TEXT"
                );
                sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main thread after show() so the sheet's button and text view are
                // read in a later message.
                handler.post(()->{
                    sheet.getNegativeButton().setOnClickListener(v -> sheet.dismiss());
                    TextView contentView = sheet.getTextView();
                    contentView.setAutoLinkMask(android.text.util.Linkify.ALL);
                    contentView.setText(content1);
                    // Credentials are written and the activity finishes only once the user
                    // dismisses the sheet.
                    sheet.setOnSheetCloseListener(()->{
                        Activity_User_Registered.getEditor(activity).putString("user_name", username);
                        Activity_User_Registered.getEditor(activity).putString("user_pass", password);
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
            Zxjl_Mode.showMessageDialog(activity, "注册失败，服务器返回数据异常");
        }
    }

}
