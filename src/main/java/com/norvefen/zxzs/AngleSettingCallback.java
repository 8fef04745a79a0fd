package com.norvefen.zxzs;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import app.crosshair.DeviceIdUtil;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

class AngleSettingCallback extends StringCallback{
    final FloatWindowService service;

    AngleSettingCallback(FloatWindowService service) {
        this.service = service;
    }
    @Override
    public void onSuccess(Response<String> response) {
        String data = (String) response.body();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.getString("title").equals("成功")){
                if (!DeviceIdUtil.getDeviceId(service.requireContext()).equals(jsonObject.getString("sum"))) {

                } else {
                    if (jsonObject.getString("grade").equals("永久VIP") || jsonObject.getString("grade").equals("限时VIP")) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(service.requireActivity());
                        builder.setTitle("准星角度");
                        View view = LayoutInflater.from(service.requireActivity()).inflate(R.layout.utw_dsb, null);
                        builder.setView(view);
                        Slider slider = view.findViewById(R.id.u_dsb);
                        slider.setValueTo(360);
                        slider.setValue(FloatWindowService.getPrefs().getInt("zx_angle", 0));
                        slider.addOnChangeListener((slider1, get_value, fromUser) -> {
                            FloatWindowService.getPrefsEditor().putInt("zx_angle", (int) get_value);
                            FloatWindowService.getPrefsEditor().apply();
                            FloatWindowService.getPrefsEditor().commit();
                            FloatWindowService.angleSetting.setSummary(get_value + "°");
                            if (FloatWindowService.indexShown == 1) {
                                View_Xfc_Index.zxTextView.setRotation((float) get_value);
                                View_Xfc_Index.zxImageView.setRotation((float) get_value);
                            }
                        });
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else {
                        Zxjl_Mode.showVipDialog(service.requireActivity());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
