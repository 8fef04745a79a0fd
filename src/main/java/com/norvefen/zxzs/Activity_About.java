package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvefen.zxzs.mods.Zxjl_Mode;

import java.util.Objects;

public class Activity_About extends AppCompatActivity {
	public static CoordinatorLayout coordinatorLayout;
	public static Toolbar toolbar;

	private void initViews() {
		coordinatorLayout = findViewById(R.id.about_index_snklay);
		toolbar = findViewById(R.id.about_index_toolbar);
		K0(toolbar);
		//设置Toolbar返回图标
		Objects.requireNonNull(B0()).t(true);
		B0().w(true);
		toolbar.setNavigationOnClickListener(v -> finish());
	}

	private void initFragment() {
		AboutFragment fragment = new AboutFragment();
		u0().l().q(R.id.about_main, fragment).h();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme is applied before setContentView so the inflated views pick it up.
		Zxjl_Mode.applyTheme(Activity_About.this);
		setContentView(R.layout.activity_about);
		initViews();
		initFragment();
	}
}
