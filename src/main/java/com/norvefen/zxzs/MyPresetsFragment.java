package com.norvefen.zxzs;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import preset.PresetConfig;

/**
 * The "网络" tab of Activity_CrosshairPresets: the presets other users submitted and the server
 * approved (type=get_crosshair_data, an object keyed "1".."n" whose "准星" is a preset's JSON). A
 * tap previews and can apply one; they are not edited here.
 */
public class MyPresetsFragment extends PresetListFragment {

    @Override
    protected void loadPresets() {
        all.clear();
        onPresetsLoaded();
        OkGo.<String>post("https://crosshair.example/iso/zxzs/new/user/new_api.php?type=get_crosshair_data")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (getView() == null) return;
                        all.clear();
                        try {
                            JSONObject list = new JSONObject(response.body());
                            for (int i = list.length(); i > 0; i--) {
                                JSONObject entry = new JSONObject(list.getString(String.valueOf(i)));
                                PresetConfig preset = PresetConfig.fromJson(new JSONObject(entry.getString("准星")));
                                if (preset.createTime == null) preset.createTime = entry.optString("ID");
                                all.add(preset);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onPresetsLoaded();
                    }
                });
    }

    @Override
    protected boolean hasItemMenu() {
        return false;
    }
}
