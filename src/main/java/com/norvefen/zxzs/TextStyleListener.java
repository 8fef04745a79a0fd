package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.view.View_Xfc_Index;

class TextStyleListener implements DialogInterface.OnClickListener {
    final FloatWindowService service;
    final TextInputLayout layout;

    TextStyleListener(FloatWindowService service, TextInputLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(layout.getEditText().getText().toString().equals("")){
            Toast.makeText(FloatWindowService.drawerLayout.getContext(),"输入不能为空",Toast.LENGTH_LONG).show();
        }else{
            if(FloatWindowService.indexShown == 1){
                View_Xfc_Index.zxTextView.setText(String.valueOf(layout.getEditText().getText()));
                View_Xfc_Index.zxTextView.setTextSize(FloatWindowService.getPrefs().getInt("zx_txt_size", 15) + 1);
                View_Xfc_Index.zxTextView.setTextSize(FloatWindowService.getPrefs().getInt("zx_txt_size", 15) - 1);
                View_Xfc_Index.zxTextView.setTextSize(FloatWindowService.getPrefs().getInt("zx_txt_size", 15));
            }
            FloatWindowService.getPrefsEditor().putString("txt_style", String.valueOf(layout.getEditText().getText()));
            FloatWindowService.getPrefsEditor().apply();
            FloatWindowService.getPrefsEditor().commit();
            Toast.makeText(FloatWindowService.drawerLayout.getContext(),"文本准星符号已设置",Toast.LENGTH_LONG).show();
        }
    }
}
