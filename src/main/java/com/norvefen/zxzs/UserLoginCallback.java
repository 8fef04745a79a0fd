/*
 * Handles the login server's JSON reply, where the title picks the outcome. 拉黑 shows the server's
 * content. The wrong-password title shows a fixed message. 成功 stores the typed username and
 * password, hides the keyboard, clears the three input fields and refreshes the user info. A reply
 * without a title and content string ends in a failure toast.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import org.json.JSONException;
import org.json.JSONObject;

// 登录回调（成功时保存账号密码）
 class UserLoginCallback extends StringCallback {
    final UserFragment fragment;
    /**
     * These are kept from the request so they are stored only after the server answers 成功.
     */
    final String username;
    final String password;

    UserLoginCallback(UserFragment fragment, String username, String password) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = response.body();
        try {
            JSONObject resultJson = new JSONObject(body);
            String title = resultJson.getString("title");
            String content = resultJson.getString("content");

            // The checks are independent ifs, so a title matching none of the three does nothing
            // visible.
            if (title.equals("拉黑")) {
                Zxjl_Mode.showMessageDialog(UserFragment.rootView.getContext(), content);
            }
            if (title.equals("账号或密码错误")) {
                Zxjl_Mode.showMessageDialog(UserFragment.rootView.getContext(), "账号或密码错误，请重新尝试");
            }
            if (title.equals("成功")) {
                Toast.makeText(UserFragment.rootView.getContext(), "登陆成功", Toast.LENGTH_LONG).show();

                // 保存账号密码
                UserFragment.getUserPrefsEditor().putString("user_name", username);
                UserFragment.getUserPrefsEditor().putString("user_pass", password);
                // All three calls go through getUserPrefsEditor, then the edits are written with
                // apply and also commit.
                UserFragment.getUserPrefsEditor().apply();
                UserFragment.getUserPrefsEditor().commit();

                // 隐藏键盘
                View currentFocus = fragment.requireActivity().getCurrentFocus();
                // The keyboard is hidden against the window token of whichever view currently has
                // focus in the activity.
                InputMethodManager imm = (InputMethodManager) fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

                // 清空输入框
                UserFragment.loginUserLayout.getEditText().setText("");
                UserFragment.loginPassLayout.getEditText().setText("");
                UserFragment.loginCodeLayout.getEditText().setText("");

                // This runs last, once the account is stored and the form is cleared.
                UserFragment.refreshUserInfo(fragment.getContext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(UserFragment.rootView.getContext(), "登录失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }
}
