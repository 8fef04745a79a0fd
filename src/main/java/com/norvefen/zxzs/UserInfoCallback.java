/*
 * Handles the d_login reply for the user-info click: on a "成功" title it shows a bottom sheet whose
 * custom layout is filled from the JSON. Other titles are ignored without a message, and a JSON
 * error shows a toast.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.widget.cy.HomePageFirstOneItemView;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BottomSheetMessage;

// 用户信息请求回调（弹窗显示）
 class UserInfoCallback extends StringCallback {
    /**
     * fragment supplies the fragment manager for the sheet; context inflates the layout and shows
     * the error toast.
     */
    final UserFragment fragment;
    final Context context;

    UserInfoCallback(UserFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = response.body();
        try {
            JSONObject resultJson = new JSONObject(body);
            String title = resultJson.getString("title");

            // All fields are read before the sheet is built, so a missing key shows the toast and
            // no sheet opens.
            if (title.equals("成功")) {
                String userName = resultJson.getString("user");
                String sum = resultJson.getString("sum");
                resultJson.getString("state");
                String grade = resultJson.getString("grade");
                String expiry = resultJson.getString("expiry");
                String email = resultJson.getString("email");
                String date = resultJson.getString("date");
                String time = resultJson.getString("time");
                String card = resultJson.getString("card");
                String viptime = resultJson.getString("viptime");
                String viptype = resultJson.getString("viptype");
                // optString gives "" for a missing qqopenid, whereas each getString above throws
                // JSONException.
                String qqOpenId = resultJson.optString("qqopenid");

                BottomSheetMessage dialog = new BottomSheetMessage("个人信息",
                        R.drawable.baseline_co_present_24, null, null, "SHOW_VIEW");
                dialog.show(fragment.getParentFragmentManager(), dialog.getTag());

                // Building the view is posted to the main looper so that it runs after show()
                // returns and setCustomView acts on the shown sheet.
                new Handler(Looper.getMainLooper()).post(() -> {
                    View customView = View.inflate(context, R.layout.bottom_dialog_user_center, null);
                    dialog.setCustomView(customView);

                    LinearLayout innerLayout = customView.findViewById(R.id.inner_layout);
                    TextView tvUserName = customView.findViewById(R.id.tv_user_name);
                    TextView tvDeviceCode = customView.findViewById(R.id.tv_device_code);
                    TextView tvUserStatus = customView.findViewById(R.id.tv_user_status);
                    TextView tvEmail = customView.findViewById(R.id.tv_email_address);
                    TextView tvRegisterTime = customView.findViewById(R.id.tv_registration_time);
                    TextView tvLastLoginTime = customView.findViewById(R.id.tv_last_login_time);
                    TextView tvQq = customView.findViewById(R.id.tv_qq);
                    TextView tvCardNumber = customView.findViewById(R.id.tv_card_number);
                    TextView tvVipTime = customView.findViewById(R.id.tv_vip_time);
                    HomePageFirstOneItemView itemVipTime = customView.findViewById(R.id.item_vip_time);
                    TextView tvVipType = customView.findViewById(R.id.tv_vip_type);

                    tvUserName.setText(userName);
                    tvDeviceCode.setText(sum);
                    // The status line shows the expiry field.
                    tvUserStatus.setText(expiry);
                    tvEmail.setText(email);
                    tvRegisterTime.setText(date);
                    tvLastLoginTime.setText(time);

                    if (qqOpenId == null || qqOpenId.isEmpty()) {
                        tvQq.setText("暂未绑定QQ，点击绑定");
                    } else {
                        tvQq.setText("已绑定QQ");
                    }

                    tvCardNumber.setText(card);
                    tvVipTime.setText(viptime);
                    tvVipType.setText(viptype);

                    // The VIP section shows when the grade contains "vip" in any case; for example
                    // "限时VIP" shows it and "普通用户" hides it.
                    if (grade.toLowerCase().contains("vip")) {
                        innerLayout.setVisibility(View.VISIBLE);
                    } else {
                        innerLayout.setVisibility(View.GONE);
                    }

                    // toLowerCase has no effect on "永久", so this is a plain substring test; a
                    // permanent type hides both expiry views.
                    if (viptype.toLowerCase().contains("永久")) {
                        itemVipTime.setVisibility(View.GONE);
                        tvVipTime.setVisibility(View.GONE);
                    } else {
                        itemVipTime.setVisibility(View.VISIBLE);
                        tvVipTime.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();
        }
    }
}
