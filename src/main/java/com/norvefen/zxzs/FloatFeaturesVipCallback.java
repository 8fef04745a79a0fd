/*
 * Handles the account query answer for OtherSettingsFragment's static merged-window switch. A
 * network error turns the switch off. A JSON body whose "title" is "成功" and whose "sum" equals
 * this device's id is acted on: grade "永久VIP" or "限时VIP" turns the switch on and removes the five
 * separate floating windows, and any other grade opens the VIP dialog and turns the switch off.
 * Any other title or sum leaves the switch as it was, and malformed JSON is only logged.
 */
package com.norvefen.zxzs;

import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Battery;
import com.norvefen.zxzs.view.View_Xfc_Clock;
import com.norvefen.zxzs.view.View_Xfc_Cpuwd;
import com.norvefen.zxzs.view.View_Xfc_Fps;
import com.norvefen.zxzs.view.View_Xfc_Inter;

import app.crosshair.DeviceIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of d_login for the merged status window switch: a VIP account bound to this device turns
 * the switch on, takes the separate net/clock/fps/battery-temperature/battery windows down and shows
 * the merged window when the basic crosshair is on; any other grade sees the VIP sheet.
 */
class FloatFeaturesVipCallback extends StringCallback {
    final OtherSettingsFragment fragment;

    FloatFeaturesVipCallback(OtherSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        OtherSettingsFragment.mergeFloatSwitch.setChecked(false);
        fragment.updateEnabledStates(false);
    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = response.body();
        try {
            JSONObject j = new JSONObject(body);
            String title = j.getString("title");
            // getString throws JSONException when "title", "sum" or "grade" is missing, which
            // lands in the catch and leaves the switch unchanged.
            if (title.equals("成功") && DeviceIdUtil.getDeviceId(fragment.requireActivity()).equals(j.getString("sum"))) {
                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                    OtherSettingsFragment.mergeFloatSwitch.setChecked(true);
                    fragment.updateEnabledStates(true);
                    View_Xfc_Inter.remove(fragment.requireActivity());
                    View_Xfc_Clock.remove(fragment.requireActivity());
                    View_Xfc_Fps.remove(fragment.requireActivity());
                    View_Xfc_Cpuwd.remove(fragment.requireActivity());
                    View_Xfc_Battery.remove(fragment.requireActivity());
                    // The separate windows are already removed at this point whatever indexShown
                    // holds; only a value of 1 brings up the merged window, any other value gets
                    // the toast instead.
                    if (FloatWindowService.indexShown == 1) {
                        FloatWindowService.showMergeFloat(fragment.requireActivity());
                    } else {
                        Toast.makeText(OtherSettingsFragment.rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Zxjl_Mode.showVipDialog(fragment.requireActivity());
                    OtherSettingsFragment.mergeFloatSwitch.setChecked(false);
                    fragment.updateEnabledStates(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
