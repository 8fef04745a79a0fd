/*
 * Shows OtherSettingsFragment under a toolbar whose navigation arrow finishes the activity.
 * onCreate applies the theme before inflating the layout, then setupToolbar sets the action bar,
 * loads the fragment and wires the arrow.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Ohter extends AppCompatActivity {
    public Toolbar toolbar;

    private void setupToolbar() {
        toolbar = findViewById(R.id.activity_ohter_toolbar);
        setSupportActionBar(toolbar);
        // replace() swaps out any fragment restored after recreation instead of stacking a second
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_ohter_mi, new OtherSettingsFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Activity_Ohter activity = this;
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_other_settings);
        setupToolbar();
    }
}
