/*
 * Hosts CrosshairPrefsFragment in the putong_set_mi frame below a toolbar whose back arrow
 * finishes the activity; the views are held in static fields.
 */
package com.norvefen.zxzs;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.crosshair.CrosshairPrefsFragment;

import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Putong extends AppCompatActivity {
    public static CoordinatorLayout mainLayout;
    public static Toolbar toolbar;
    public static FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_putong);
        // bindViews sets the support action bar; it runs before the fragment transaction, which
        // needs the content view already inflated.
        bindViews();
        showPreferenceFragment();
    }

    private void showPreferenceFragment() {
        // replace swaps any fragment already in the frame, so recreating the activity does not
        // stack duplicate preference screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.putong_set_mi, new CrosshairPrefsFragment()).commit();
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.putong_set_main);
        toolbar = findViewById(R.id.putong_set_toolbar);
        contentFrame = findViewById(R.id.putong_set_mi);
        // Must precede getSupportActionBar, which returns null until a toolbar is set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }
}
