/*
 * Decides from the saved game_list and FloatWindowService.indexShown whether to disable the index
 * overlay, launch the first saved game and start the overlay, or only start the overlay, then
 * finishes without transition animations.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvefen.zxzs.view.View_Xfc_Index;

import app.util.StringUtils;

public class Activity_Start extends AppCompatActivity {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(0,0);
        prefs = getApplicationContext().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        String gameList = prefs.getString("game_list", "");

        if (!gameList.equals("")) {
            // When games are saved and indexShown is 1, this launch disables the overlay instead
            // of starting it.
            if (FloatWindowService.indexShown == 1) {
                View_Xfc_Index.disable(Activity_Start.this);
                finish();
                overridePendingTransition(0,0);
            } else {
                // launch the package of the first saved game entry
                String gamePackageName = StringUtils.split(StringUtils.removeCharAt(gameList, 0), "@")[0];
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(gamePackageName);
                // getLaunchIntentForPackage returns null for a package with no launcher activity
                // or one that is not installed; the overlay still starts then.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                FloatWindowService.startIndexOverlay(Activity_Start.this);
                finish();
                overridePendingTransition(0,0);
            }
        } else {
            // With no saved games nothing is launched, and the overlay starts only when indexShown
            // is 0.
            if (FloatWindowService.indexShown == 0) {
                FloatWindowService.startIndexOverlay(Activity_Start.this);
            }
            finish();
            overridePendingTransition(0,0);
        }
    }
}
