/*
 * Handles the reply to the submit request. On a success title it resets the stored password to
 * "v", advances the indicator to the last step and closes the activity. Any other title shows the
 * server's content, and an unparseable reply shows a failure toast.
 */
package com.norvefen.zxzs;

import android.widget.Toast;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

class ChangePasswordCallback extends StringCallback {
    final Activity_User_unlineqq activity;

    ChangePasswordCallback(Activity_User_unlineqq activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
        JSONObject o = null;
        String json = response.body();

        try {
            o = new JSONObject(json);
            String title = o.getString("title");
            String content = o.getString("content");
            if (title.equals("成功")) {
                // Writes the unset marker "v" over the stored password, which is why the toast
                // asks the user to sign in again.
                Activity_User_unlineqq.getPrefsEditor().putString("user_pass", "v");
                Activity_User_unlineqq.getPrefsEditor().apply();
                Activity_User_unlineqq.getPrefsEditor().commit();
                Toast.makeText(this.activity.getApplicationContext(), "修改成功，请重新登录", Toast.LENGTH_LONG).show();
                Activity_User_unlineqq.flowView.setProgress(4, Activity_User_unlineqq.getLabels().length, Activity_User_unlineqq.getLabels(), null);
                this.activity.finish();
            } else {
                Zxjl_Mode.showMessageDialog(Activity_User_unlineqq.layout1.getContext(), content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.activity.getApplicationContext(), "修改失败，请稍后重试", Toast.LENGTH_LONG).show();
        }

    }
}
