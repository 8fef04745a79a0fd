package com.norvefen.zxzs;

import android.content.Context;
import android.widget.Toast;

import androidx.preference.SwitchPreference;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.crosshair.DeviceIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of d_login for the net-speed window switch: a VIP account bound to this device turns the
 * switch on and shows the window when the basic crosshair is on; any other grade sees the VIP
 * sheet and the switch stays off. StarlightSecondaryAuthCallback answers the same for the FPS window.
 */
class StarlightPrimaryAuthCallback extends StringCallback {
    final OtherSettingsFragment fragment;

    StarlightPrimaryAuthCallback(OtherSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        windowSwitch().setChecked(false);
        fragment.syncEnabledStates();
    }

    @Override
    public void onSuccess(Response<String> response) {
        String body = response.body();
        try {
            JSONObject j = new JSONObject(body);
            String title = j.getString("title");
            if (title.equals("成功") && DeviceIdUtil.getDeviceId(fragment.requireActivity()).equals(j.getString("sum"))) {
                if (j.getString("grade").equals("永久VIP") || j.getString("grade").equals("限时VIP")) {
                    windowSwitch().setChecked(true);
                    fragment.syncEnabledStates();
                    if (FloatWindowService.indexShown == 1) {
                        showWindow(fragment.requireActivity());
                    } else {
                        Toast.makeText(OtherSettingsFragment.rootLayout.getContext(), "基础准星未开启，无法显示效果", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Zxjl_Mode.showVipDialog(fragment.requireActivity());
                    windowSwitch().setChecked(false);
                    fragment.syncEnabledStates();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The switch this answer turns on or off. */
    SwitchPreference windowSwitch() {
        return OtherSettingsFragment.netSwitch;
    }

    /** Shows the window the switch stands for. */
    void showWindow(Context context) {
        FloatWindowService.showInter(context);
    }
}
