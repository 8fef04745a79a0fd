/*
 * Handles the login reply that gates a multi-crosshair switch. onSuccess acts only when title is
 * "成功" and the returned sum equals this device's id. A grade other than the two VIP grades opens
 * the VIP dialog. Otherwise it stores true under enabledKey, checks the switch, enables the count
 * item, refreshes summaries and, while the index window is shown, rebuilds its multi views. The
 * no-argument constructor binds the image switch; a subclass passes its own key and preferences.
 */
package app.crosshair;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.FloatWindowService;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the d_login reply for the image multi-crosshair switch. A VIP account on this device turns
 * the switch on; any other account sees the VIP sheet. TxtMultiLoginCallback does the same for the
 * text multi-crosshair switch.
 */
class ImgMultiLoginCallback extends StringCallback {
    private final String enabledKey;
    private final SwitchPreference multiSwitch;
    private final Preference countPref;

    ImgMultiLoginCallback() {
        // The preference references are copied from CrosshairPrefsFragment's static fields when
        // the callback is built, so that fragment must have set them first.
        this("img_multi_crosshair_enabled", CrosshairPrefsFragment.imgMultiSwitchPref, CrosshairPrefsFragment.imgMultiCountPref);
    }

    ImgMultiLoginCallback(String enabledKey, SwitchPreference multiSwitch, Preference countPref) {
        this.enabledKey = enabledKey;
        this.multiSwitch = multiSwitch;
        this.countPref = countPref;
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            JSONObject json = new JSONObject(response.body());
            // Any other title, or a sum for another device, leaves everything unchanged without a
            // message.
            if (json.getString("title").equals("成功") && DeviceIdUtil.getDeviceId(CrosshairPrefsFragment.appContext).equals(json.getString("sum"))) {
                if (!json.getString("grade").equals("永久VIP") && !json.getString("grade").equals("限时VIP")) {
                    Zxjl_Mode.showVipDialog(CrosshairPrefsFragment.appContext);
                    return;
                }
                // Stored before the UI changes, so the enabled state is persisted even if the
                // screen is gone.
                CrosshairPrefsFragment.getPrefsEditor().putBoolean(enabledKey, true);
                CrosshairPrefsFragment.getPrefsEditor().apply();
                multiSwitch.setChecked(true);
                countPref.setEnabled(true);
                CrosshairPrefsFragment.refreshSummaries(CrosshairPrefsFragment.appContext);
                if (FloatWindowService.indexShown == 1) {
                    View_Xfc_Index.rebuildMultiViews(CrosshairPrefsFragment.appContext);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
