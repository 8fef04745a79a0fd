/*
 * Shows crosshair style categories as swipeable pages with a tab strip on top. onCreate applies
 * the theme, sets two static request URLs on Activity_Imgset, then builds the toolbar, pager and
 * tabs. Tab titles are taken from styleNames by page position, so its order has to match the page
 * order of StylePagerAdapter.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import adapters.StylePagerAdapter;

public class Activity_Favorites extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private AppBarLayout appBar;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private StylePagerAdapter pagerAdapter;
    /**
     * Eleven labels indexed by pager position in setupTabs; a page beyond index 10 would have no
     * label.
     */
    private String[] styleNames = new String[]{
            "文本", "标准", "爆头线", "倍镜专用", "多彩炫酷", "多彩渐变",
            "透明渐变", "炫彩", "眩光", "简约黑", "简约白"
    };

    private void initViews() {
        toolbar = findViewById(R.id.favorites_toolbar);
        appBar = findViewById(R.id.favorites_appbar);
        viewPager = findViewById(R.id.favorites_viewpager);
        tabLayout = findViewById(R.id.favorites_tablayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        setupPager();
        setupTabs();
        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);
    }

    private void setupTabs() {
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setText(styleNames[position]);
        }).attach();
    }

    private void setupPager() {
        pagerAdapter = new StylePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_favorites);
        // Both static fields are set before initViews creates the pager and its pages.
        Activity_Imgset.likeUrl = "https://api.example/new_api.php?type=zx_img_dizans";
        Activity_Imgset.imageListUrl = "https://api.example/new_api.php?type=zx_image_get";
        initViews();
    }
}
