/*
 * Invisible launcher that toggles the index overlay: it disables it when indexShown is 1,
 * otherwise starts it, then finishes at once with transitions set to zero on both sides so no
 * screen flashes.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvefen.zxzs.view.View_Xfc_Index;

public class Activity_Open extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        if (FloatWindowService.indexShown == 1) {
            View_Xfc_Index.disable(this);
        } else {
            FloatWindowService.startIndexOverlay(this);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
