/*
 * Handles the server's reply to a submission made from a bottom sheet. The body is read as JSON
 * with a title and a content string. A title of 账号或密码错误 overwrites the stored user_pass and shows
 * a toast. A title of 提交成功 swaps the input sheet for a success sheet. Any other title, including
 * the credential one, closes the input sheet and shows a sheet with the server's title and
 * content.
 */
package com.norvefen.zxzs;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;

import app.util.BottomSheetMessage;

import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ZxSubmitCallback extends StringCallback {
    final Activity_Gxzx activity;
    final BottomSheetMessage dialog;

    ZxSubmitCallback(Activity_Gxzx activity, BottomSheetMessage dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String data = response.body();// 服务器返回的数据
        try {
            //转换为json对象
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when either key is missing, so such a reply ends up
            // in the catch below.
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            if (title.equals("账号或密码错误")) {
                // The stored password is replaced with "v". Both apply and commit are called on
                // the editor returned by getEditor.
                Activity_Gxzx.getEditor().putString("user_pass", "v");
                Activity_Gxzx.getEditor().apply();
                Activity_Gxzx.getEditor().commit();
                Toast.makeText(this.activity.getApplicationContext(), "账号或密码错误", Toast.LENGTH_LONG).show();
            }
            // This check is separate from the one above, so a credential error gets both the toast
            // and the error sheet from the else branch.
            if (title.equals("提交成功")) {
                this.dialog.dismiss();//删除弹框
                BottomSheetMessage ps1 = new BottomSheetMessage("成功", R.drawable.baseline_check_24, null, "关闭", "SHOW_TEXT");
                ps1.show(this.activity.getSupportFragmentManager(), ps1.getTag());
                // The posted task runs after show's fragment transaction has been handled on the
                // main looper. By then the sheet's button and text view exist to be configured.
                Handler mainHandler1 = new Handler(Looper.getMainLooper());
                mainHandler1.post(() -> {
                    ps1.getNegativeButton().setOnClickListener(v1 -> ps1.dismiss());
                    ps1.getTextView().setText("准星提交审核成功！请耐心等待审核通过！");//设置内容
                });
            } else {//其他错误信息
                this.dialog.dismiss(); //删除弹框
                //提示错误信息
                BottomSheetMessage ps1 = new BottomSheetMessage(title, R.drawable.ic_baseline_error_24, null, "确定", "SHOW_TEXT");
                ps1.show(this.activity.getSupportFragmentManager(), ps1.getTag());
                Handler mainHandler1 = new Handler(Looper.getMainLooper());
                mainHandler1.post(() -> {
                    //单按钮
                    ps1.getNegativeButton().setOnClickListener(v -> ps1.dismiss());
                    ps1.getTextView().setText(content);//设置内容
                });
            }

        } catch (JSONException e) {
            // A reply that isn't this JSON is logged and reported with a toast; the input sheet stays open.
            e.printStackTrace();
            Toast.makeText(this.activity.getApplicationContext(), "提交失败，服务器返回异常", Toast.LENGTH_LONG).show();
        }
    }
}
