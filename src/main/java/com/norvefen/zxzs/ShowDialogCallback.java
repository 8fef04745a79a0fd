/*
 * OkGo string callback for the remote notice requested from Activity_Oozx_locset. It parses the
 * body as JSON, reads ooo_zx_dialog_title and ooo_zx_dialog_show, shows a BottomSheetMessage with
 * the title and a comment icon, then fills in the text. A body that is not JSON, or lacks either
 * key, raises JSONException, which is printed, and no sheet is shown.
 */
package com.norvefen.zxzs;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import app.util.BottomSheetMessage;

import org.json.JSONException;
import org.json.JSONObject;

class ShowDialogCallback extends StringCallback {
    /**
     * The activity supplies the fragment manager the sheet is shown with.
     */
    final Activity_Oozx_locset activity;

    ShowDialogCallback(Activity_Oozx_locset oozx_locset) {
        activity = oozx_locset;
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            JSONObject responseJson = new JSONObject(response.body());
            String showText = responseJson.getString("ooo_zx_dialog_show");
            String dialogTitle = responseJson.getString("ooo_zx_dialog_title");

            BottomSheetMessage bottomSheetMessage = new BottomSheetMessage(
                    dialogTitle,
                    R.drawable.ic_comment_black_24dp,
                    null,
                    null,
                    "SHOW_TEXT"
            );

            bottomSheetMessage.show(activity.getSupportFragmentManager(), bottomSheetMessage.getTag());

            // show only commits a fragment transaction, so the text is set in a later main-thread
            // message, when getTextView is read.
            new Handler(Looper.getMainLooper()).post(() ->
                    bottomSheetMessage.getTextView().setText(showText)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
