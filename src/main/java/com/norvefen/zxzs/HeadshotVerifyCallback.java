/*
 * Handles the save button's login reply. If the reply reports success for this device's id with a
 * VIP grade, it captures the preview as a bitmap, shows it in a bottom sheet and, on confirm,
 * saves it as the crosshair image. It reads the preview, the preferences and the editor through
 * Activity_Zxbtdiy's statics. When FloatWindowService.indexShown is 1, it also updates the
 * floating overlay's image, size and position at once.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import app.crosshair.DeviceIdUtil;

import app.util.BitmapLoader;
import app.util.BottomSheetMessage;

import com.lzy.okgo.callback.StringCallback;

import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the login response for a VIP account on this device and, if so,
 * offers to save the crosshair preview as the crosshair image.
 */
class HeadshotVerifyCallback extends StringCallback {
    /**
     * The activity supplies the fragment manager for the sheet; the view is the clicked save
     * button, used for its context.
     */
    final Activity_Zxbtdiy activity;
    final View view;
    final Context context;

    HeadshotVerifyCallback(Activity_Zxbtdiy activity, View view, Context context) {
        this.activity = activity;
        this.view = view;
        this.context = context;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = (String) response.body();
        try {
            JSONObject json = new JSONObject(body);
            // Both the "成功" title and a "sum" equal to this device's id are required; otherwise
            // nothing is shown. A missing key makes getString throw, which ends in the catch
            // below.
            if (json.getString("title").equals("成功") && DeviceIdUtil.getDeviceId(view.getContext()).equals(json.getString("sum"))) {
                // Any grade other than the two VIP values gets the VIP dialog instead of the
                // sheet.
                if (!json.getString("grade").equals("永久VIP") && !json.getString("grade").equals("限时VIP")) {
                    Zxjl_Mode.showVipDialog(activity);
                    return;
                }
                final BottomSheetMessage bottomSheet = new BottomSheetMessage(
                        "准星图标",
                        R.drawable.ic_baseline_chat_24,
                        null,
                        "确定",
                "SHOW_IMAGE");

                bottomSheet.show(activity.getSupportFragmentManager(), bottomSheet.getTag());

                new Handler(Looper.getMainLooper()).post(() -> {
                    // The preview is captured once, and that same bitmap is displayed, saved and
                    // pushed to the overlay.
                    Bitmap previewBitmap = BitmapLoader.viewToBitmap(Activity_Zxbtdiy.previewContainer);
                    bottomSheet.getNegativeButton().setOnClickListener(btn -> {
                        boolean result = Zxjl_Mode.saveWatermarkImage(view.getContext(), previewBitmap, "del");
                        // "zx_mod" is set to "img" whatever the save returns; only a successful
                        // save updates the overlay and shows the toast.
                        Activity_Zxbtdiy.getEditor().putString("zx_mod", "img");
                        Activity_Zxbtdiy.getEditor().apply();
                        Activity_Zxbtdiy.getEditor().commit();
                        if (result) {
                            if (FloatWindowService.indexShown == 1) {
                                View_Xfc_Index.zxImageView.setImageBitmap(previewBitmap);
                                View_Xfc_Index.zxImageView.setVisibility(View.VISIBLE);
                                View_Xfc_Index.zxTextView.setVisibility(View.GONE);
                                ViewGroup.LayoutParams layoutParams = View_Xfc_Index.zxImageView.getLayoutParams();
                                // Both sides take "zx_img_size" (default 100) and the position
                                // comes from "zx_img_x" and "zx_img_y" (default 0); the window
                                // manager then re-lays out the overlay view with these params.
                                layoutParams.height = Activity_Zxbtdiy.getPrefs().getInt("zx_img_size", 100);
                                layoutParams.width = Activity_Zxbtdiy.getPrefs().getInt("zx_img_size", 100);
                                View_Xfc_Index.zxImageView.setLayoutParams(layoutParams);
                                FloatWindowService.indexParams.x = Activity_Zxbtdiy.getPrefs().getInt("zx_img_x", 0);
                                FloatWindowService.indexParams.y = Activity_Zxbtdiy.getPrefs().getInt("zx_img_y", 0);
                                FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                            }

                            Toast.makeText(Activity_Zxbtdiy.coordinatorLayout.getContext(), "已设置准星图标！", Toast.LENGTH_LONG).show();
                        }
                        bottomSheet.dismiss();
                    });
                    bottomSheet.getImageView().setImageBitmap(previewBitmap);
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
