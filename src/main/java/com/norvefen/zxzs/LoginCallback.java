/*
 * Handles the server's answer to a login request from Activity_User_login by reading "title" and
 * "content" from the JSON body. Each of the three known titles leads to its own dialog or toast,
 * and any other title shows nothing. On success, the typed credentials are written through the
 * login screen's editor and the screen finishes.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

class LoginCallback extends StringCallback {

    /**
     * Context of the clicked view; the dialogs are built on it, while the toasts use the
     * application context.
     */
    final Context context;
    final Activity_User_login activity;
    final String userName;
    final String password;

    LoginCallback(Activity_User_login activity, Context context, String userName, String password) {
        this.activity = activity;
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String responseBody = response.body();
        try {
            // getString throws JSONException when a key is absent. A body that is not JSON, or
            // lacks "title" or "content", therefore lands in the catch and shows the failure
            // toast.
            JSONObject jsonObject = new JSONObject(responseBody);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            Log.e("TAG", title);
            // These are separate ifs rather than else-if, but one title can equal at most one of
            // the three strings.
            if (title.equals("拉黑")) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("你已经被拉黑");
                builder.setMessage(content);
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
            if (title.equals("账号或密码错误")) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("提示");
                builder.setMessage("账号或密码错误，请重新尝试");
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
            if (title.equals("成功")) {
                Toast.makeText(activity.getApplicationContext(), "登陆成功", Toast.LENGTH_LONG).show();
                // Writing these two keys lets initViews fill both fields next time and passes the
                // saved-login check in Activity_User_modify.
                Activity_User_login.getEditor(activity).putString("user_name", userName);
                Activity_User_login.getEditor(activity).putString("user_pass", password);
                Activity_User_login.getEditor(activity).apply();
                Activity_User_login.getEditor(activity).commit();
                activity.finish();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "登录失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }
}
