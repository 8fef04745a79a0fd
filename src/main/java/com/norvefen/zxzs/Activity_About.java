/*
 * Shows the About screen: applies the app theme, inflates the layout, makes the toolbar the action
 * bar with a back arrow that finishes the activity, then places an AboutFragment in the about_main
 * container.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import java.util.Objects;

public class Activity_About extends AppCompatActivity {
	/**
	 * Static, so shared by every instance; onDestroy clears these only when they still hold this
	 * instance's views.
	 */
	public static CoordinatorLayout coordinatorLayout;
	public static Toolbar toolbar;

	private void initViews() {
		coordinatorLayout = findViewById(R.id.about_index_snklay);
		toolbar = findViewById(R.id.about_index_toolbar);
		setSupportActionBar(toolbar);
		//设置Toolbar返回图标
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(v -> finish());
	}

	private void initFragment() {
		AboutFragment fragment = new AboutFragment();
		// replace drops any fragment already in about_main, such as one restored after recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.about_main, fragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the inflated views pick up the chosen theme.
		Zxjl_Mode.applyTheme(Activity_About.this);
		setContentView(R.layout.activity_about);
		initViews();
		initFragment();
	}

	@Override
	protected void onDestroy() {
		// Identity check keeps a newer instance's views when an older instance is destroyed later.
		if (coordinatorLayout == findViewById(R.id.about_index_snklay)) coordinatorLayout = null;
		if (toolbar == findViewById(R.id.about_index_toolbar)) toolbar = null;
		super.onDestroy();
	}
}
