/*
 * Hosts CrosshairSettingsFragment below a toolbar whose back arrow finishes the activity; the
 * static toolbar field is cleared on destroy only while it still belongs to this instance.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.crosshair.CrosshairSettingsFragment;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Oozx_setting extends AppCompatActivity {
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_oozx_setting);
        setupToolbarAndContent();
    }

    private void setupToolbarAndContent() {
        toolbar = findViewById(R.id.oozx_pref_settings_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run before getSupportActionBar, or the later calls get null.
        getSupportFragmentManager().beginTransaction().replace(R.id.oozx_pref_settings_content, new CrosshairSettingsFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }


    @Override
    protected void onDestroy() {
        // Skips clearing if a newer instance has already replaced the static reference.
        if (toolbar == findViewById(R.id.oozx_pref_settings_toolbar)) {
            toolbar = null;
        }
        super.onDestroy();
    }
}
