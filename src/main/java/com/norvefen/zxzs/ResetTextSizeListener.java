package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.preference.Preference;

import com.norvefen.zxzs.view.View_Xfc_Index;

// 恢复默认大小
class ResetTextSizeListener implements DialogInterface.OnClickListener {
    final FloatWindowService service;
    final Preference preference;

    ResetTextSizeListener(FloatWindowService service, Preference preference) {
        this.service = service;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (FloatWindowService.getPrefs().getString("zx_mod", "txt").equals("txt")) {
            View_Xfc_Index.setSize(service.requireActivity(), 15);
            preference.setSummary("15");
        } else {
            View_Xfc_Index.setSize(service.requireActivity(), 100);
            preference.setSummary("100");
        }
        Toast.makeText(FloatWindowService.drawerLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
    }
}
