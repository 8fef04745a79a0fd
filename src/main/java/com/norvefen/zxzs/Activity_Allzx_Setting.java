/*
 * Settings screen that applies the theme, sets a toolbar with a back arrow that finishes the
 * activity, and hosts CrosshairSettingsFragment2 in allten_setting_mi.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.crosshair.CrosshairSettingsFragment2;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Allzx_Setting extends AppCompatActivity {
	/**
	 * Static and shared across instances, so onDestroy nulls it only if it is still this
	 * activity's toolbar.
	 */
	public static Toolbar toolbar;

	private void initViews() {
		toolbar=findViewById(R.id.allten_setting_toolbar);
		setSupportActionBar(toolbar);
		//设置Toolbar返回图标
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(v -> finish());
	}
	private void initFragment() {
		CrosshairSettingsFragment2 fragment = new CrosshairSettingsFragment2();
		getSupportFragmentManager().beginTransaction().replace(R.id.allten_setting_mi, fragment).commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme must be set before the layout is inflated.
		Zxjl_Mode.applyTheme(Activity_Allzx_Setting.this);
		setContentView(R.layout.activity_allten_setting);
		initViews();
		initFragment();
	}
	@Override
	protected void onDestroy() {
		// A newer instance may already own the field, so comparing references avoids clearing its
		// toolbar.
		if (toolbar != null && toolbar == findViewById(R.id.allten_setting_toolbar)) {
			toolbar = null;
		}
		super.onDestroy();
	}
}
