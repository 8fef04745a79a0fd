/*
 * On creation it calls View_Xfc_Index.disable with itself and finishes immediately, with both
 * transitions zeroed so nothing visibly opens or closes.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvefen.zxzs.view.View_Xfc_Index;

public class Activity_Zxindex_close extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        View_Xfc_Index.disable(this);
        finish();
        overridePendingTransition(0, 0);
    }
}
