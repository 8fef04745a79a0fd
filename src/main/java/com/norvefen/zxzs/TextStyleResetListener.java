package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.norvefen.zxzs.view.View_Xfc_Index;

class TextStyleResetListener implements DialogInterface.OnClickListener {
    final FloatWindowService service;

    TextStyleResetListener(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(FloatWindowService.indexShown == 1){
            View_Xfc_Index.zxTextView.setText("⊹");
        }
        FloatWindowService.getPrefsEditor().putString("txt_style", "⊹");
        FloatWindowService.getPrefsEditor().apply();
        FloatWindowService.getPrefsEditor().commit();
        Toast.makeText(FloatWindowService.drawerLayout.getContext(),"已恢复默认",Toast.LENGTH_LONG).show();
    }
}
