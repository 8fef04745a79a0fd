/*
 * Handles the activation server's reply for Activity_Jihuo by parsing the body as JSON and
 * branching on its "title" field. On "成功" the progress closes, and the "content" text appears in a
 * message dialog and in a bottom sheet whose closing finishes the activity. On "失败", "不存在" or
 * "VIP" the progress closes and the content is shown in a dialog.
 */
package com.norvefen.zxzs;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.util.BottomSheetMessage;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

class JihuoCallback extends StringCallback {
    /**
     * Holds the requesting activity so that dialogs, the sheet and finish() all act on the screen
     * that sent the card.
     */
    final Activity_Jihuo jihuo;

    JihuoCallback(Activity_Jihuo activity) {
        this.jihuo = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = (String) response.body();
        try {
            JSONObject json = new JSONObject(body);
            String title = json.getString("title");
            if (title.equals("成功")) {
                Zxjl_Mode.dismissProgress();
                FragmentActivity activity = jihuo;
                String content = json.getString("content");
                Zxjl_Mode.showMessageDialog(activity, json.getString("content"));
                BottomSheetMessage sheet = new BottomSheetMessage("提示", R.drawable.ic_comment_black_24dp, null, "关闭", "SHOW_TEXT");
                sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                // As in Activity_Jihuo, the sheet's button, text and close listener are set in a
                // later main-thread message, after show() has been issued.
                new Handler(Looper.getMainLooper()).post(() -> {
                    sheet.getNegativeButton().setOnClickListener(v -> sheet.dismiss());
                    sheet.getTextView().setText(content);
                    sheet.setOnSheetCloseListener(() -> jihuo.finish());
                });
            }
            if (title.equals("失败")) {
                Zxjl_Mode.dismissProgress();
                Zxjl_Mode.showMessageDialog(jihuo, json.getString("content"));
            }
            if (title.equals("不存在")) {
                Zxjl_Mode.dismissProgress();
                Zxjl_Mode.showMessageDialog(jihuo, json.getString("content"));
            }
            if (title.equals("VIP")) {
                Zxjl_Mode.dismissProgress();
                Zxjl_Mode.showMessageDialog(jihuo, json.getString("content"));
            }
        } catch (JSONException e) {
            Zxjl_Mode.dismissProgress();
            e.printStackTrace();
        }
    }
}
