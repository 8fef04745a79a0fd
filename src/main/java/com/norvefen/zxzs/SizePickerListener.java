package com.norvefen.zxzs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.widget.PickValueView;

import app.util.BottomSheetMessage;

class SizePickerListener implements DialogInterface.OnClickListener {
    final FloatWindowService service;
    final Preference preference;

    SizePickerListener(FloatWindowService service, Preference preference) {
        this.service = service;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = service.requireActivity();
        Context context = activity;
        final BottomSheetMessage bottomSheetMessage = new BottomSheetMessage("准星大小", R.drawable.ic_baseline_album_24, null,null, "SHOW_VIEW");
        bottomSheetMessage.show(activity.getSupportFragmentManager(), bottomSheetMessage.getTag());
        new Handler(Looper.getMainLooper())
                .post(() -> {
            View view = View.inflate(context, R.layout.bottom_dialog_num, null);
            bottomSheetMessage.setCustomView(view);
            PickValueView picker = view.findViewById(R.id.bottom_dialog_num_pick);
            //配置选择器内容，设置默认选中的选项
            Integer[] objects = new Integer[2000];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = i + 1;}
            picker.setValueData(objects, FloatWindowService.getPrefs().getInt("zx_img_size", 100));
            picker.setLeftStep(1);
            //绑定滑动监听，选中变化时更新准星大小
            picker.setOnSelectedChangeListener((picker1, newVal, oldVal, userTriggered) -> {
                int newValue = (int) newVal;
                preference.setSummary(String.valueOf(newValue));
                    View_Xfc_Index.setSize(service.requireActivity(), newValue);
            });
        });
    }
}
