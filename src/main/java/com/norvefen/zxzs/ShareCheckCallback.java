package com.norvefen.zxzs;

import android.content.Intent;
import android.widget.Toast;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.crosshair.DeviceIdUtil;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.model.Response;

class ShareCheckCallback extends StringCallback{
    final FloatWindowService service;

    ShareCheckCallback(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Response<String> response) {
        String data = (String) response.body();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.getString("title").equals("成功")){
                //判断登陆设备码与已存数据是否一样，不一样就清空
                if (!DeviceIdUtil.getDeviceId(service.requireContext()).equals(jsonObject.getString("sum"))) {
                    FloatWindowService.getPrefsEditor().putString("user_pass", "v");
                    FloatWindowService.getPrefsEditor().apply();
                    FloatWindowService.getPrefsEditor().commit();
                    Toast.makeText(FloatWindowService.drawerLayout.getContext(),"VIP信息已过期，请重新登陆。",Toast.LENGTH_LONG).show();
                } else {
                    if (jsonObject.getString("grade").equals("永久VIP") || jsonObject.getString("grade").equals("限时VIP")) {
                        Zxjl_Mode.showMessageDialog(service.requireActivity(),"你已是VIP，无需使用体验VIP！");
                    }else{
                        service.requireActivity().startActivity(new Intent(service.requireActivity(), Activity_Share.class));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
