/*
 * Handles the server's answer to a password change posted by Activity_User_modify, keyed on the
 * JSON "title". On success it sets the saved "user_pass" back to "v", which the login screen
 * treats as nothing saved, and closes the change screen. Titles other than the two handled show
 * nothing.
 */
package com.norvefen.zxzs;

import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

class ModifyCallback extends StringCallback {

    final Activity_User_modify activity;

    ModifyCallback(Activity_User_modify activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String responseBody = response.body();
        try {
            // A body that is not JSON, or has no "title", throws JSONException and shows the
            // failure toast.
            JSONObject jsonObject = new JSONObject(responseBody);
            String title = jsonObject.getString("title");
            if (title.equals("账号或密码错误")) {
                Toast.makeText(activity.getApplicationContext(), "账号或密码错误", Toast.LENGTH_LONG).show();
            }
            if (title.equals("成功")) {
                // Only the password is reset; the saved user name stays and still fills the login
                // form.
                Activity_User_modify.getEditor(activity).putString("user_pass", "v");
                Activity_User_modify.getEditor(activity).apply();
                Activity_User_modify.getEditor(activity).commit();
                Toast.makeText(activity.getApplicationContext(), "密码修改成功，请重新登录", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "修改失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }
}
