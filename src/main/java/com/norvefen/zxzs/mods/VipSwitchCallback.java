/*
 * Handles the string reply of the VIP switch request sent from Zxjl_Mode.showVipDialog. It parses
 * four JSON string fields and opens either the server's link or a fixed VIP page, and can also
 * show a toast supplied by the server.
 */
package com.norvefen.zxzs.mods;

import android.content.Context;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.NetworkUtils;

class VipSwitchCallback extends StringCallback {
  final Context context;

  VipSwitchCallback(Context context2) {
    this.context = context2;
  }

  @Override
  public void onSuccess(final Response<String> response) {
    String text = response.body();
    if (text != null) {
      try {
        JSONObject jsonObject = new JSONObject(text);
        String swtich = jsonObject.getString("swtich");
        String str = jsonObject.getString("link");
        String str2 = jsonObject.getString("toastsw");
        String str3 = jsonObject.getString("toast");
        // Only the exact string "true" in swtich selects the fixed page. Any other value opens
        // link. A missing field throws JSONException, so nothing opens.
        if (!swtich.equals("true")) {
          NetworkUtils.openUrl(context, str);
        } else {
          NetworkUtils.openUrl(context, "https://server.example/iso/zxzs/new/user/vip/index.php?type=5");
          if (str2.equals("true")) {
            Toast.makeText(context, str3, Toast.LENGTH_LONG).show();
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
