/*
 * Applies the shared theme through Zxjl_Mode and then shows the static activity_gxzx_try layout,
 * with no further setup or logic.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Gxzx_Try extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_gxzx_try);
    }

}
