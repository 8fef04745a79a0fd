/*
 * Handles the server's password check from the sign-in form: a success title calls onLoginSuccess,
 * and the wrong-credentials title marks the password field. A reply that is not valid JSON or
 * lacks a title marks the field with a generic failure.
 */
package com.norvefen.zxzs;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

class LoginRequestCallback extends StringCallback {
    final Activity_User_unlineqq activity;

    LoginRequestCallback(Activity_User_unlineqq activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
        JSONObject o = null;
        String json = response.body();

        try {
            o = new JSONObject(json);
            String title = o.getString("title");
            // Titles other than these two leave the form unchanged.
            if (title.equals("账号或密码错误")) {
                Activity_User_unlineqq.passLayout.setError("密码不正确，请重试");
            }

            if (title.equals("成功")) {
                Activity_User_unlineqq.onLoginSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Activity_User_unlineqq.passLayout.setError("登录失败，请重试");
        }

    }
}
