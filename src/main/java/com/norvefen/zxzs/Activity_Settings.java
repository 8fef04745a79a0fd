/*
 * Hosts SettingsFragment and recreates itself when app_theme or set_black_mod changes, so onCreate
 * runs Zxjl_Mode.applyTheme again with the new values. The preference listener is registered in
 * onCreate and removed in onDestroy. It is kept in a field because SharedPreferences does not hold
 * a strong reference to its listeners, so an unreferenced listener could be collected and stop
 * firing.
 */
package com.norvefen.zxzs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.crosshair.SettingsFragment;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Settings extends AppCompatActivity {
    public Toolbar toolbar;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private void setupToolbar() {
        toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_main, new SettingsFragment()).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);

        // Made transparent before the layout is set, so content can show behind the navigation
        // bar.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_settings);

        prefsEditor = (prefs = getSharedPreferences("preferences_index", MODE_PRIVATE)).edit();

        setupToolbar();

        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only the two theme keys trigger recreate; changes to other preferences made in
                // the fragment leave the screen as it is.
                if (key.equals("app_theme") || key.equals("set_black_mod")) {
                    Activity_Settings.this.recreate();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a finished activity from being recreated by a later theme change.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }
}
