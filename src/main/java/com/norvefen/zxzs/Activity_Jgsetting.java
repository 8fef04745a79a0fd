/*
 * Hosts a crosshair settings fragment under a toolbar whose back arrow closes the screen. onCreate
 * applies the theme before inflating the layout, then setupToolbar wires the action bar and loads
 * the fragment. The toolbar is kept in a static field, which onDestroy clears only when it still
 * belongs to this instance's views.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.crosshair.CrosshairSettingsFragment3;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Jgsetting extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance, and a newer instance can overwrite it before an
     * older one is destroyed.
     */
    public static Toolbar toolbar;

    private void setupToolbar() {
        toolbar = findViewById(R.id.jgzx_pref_settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportFragmentManager().beginTransaction().replace(R.id.jgzx_pref_settings_content, new CrosshairSettingsFragment3()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Activity_Jgsetting activity = this;
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme must be set before setContentView so that the inflated views pick it up.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_jgsetting);
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance from clearing a toolbar that a newer instance
        // has since stored.
        if (toolbar != null && toolbar == findViewById(R.id.jgzx_pref_settings_toolbar)) {
            toolbar.setNavigationOnClickListener(null);
            toolbar = null;
        }
        super.onDestroy();
    }
}
