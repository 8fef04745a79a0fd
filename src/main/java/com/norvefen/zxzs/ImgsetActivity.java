package com.norvefen.zxzs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ImgsetActivity extends AppCompatActivity {

    private ViewPager img_set_viewPager;
    private TabLayout img_set_tabLayout;
    private String[] img_set_mTitles;
    private String[] img_set_titles = new String[]{"标准", "爆头线","倍镜专用","多彩炫酷"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ImgsetActivity.this);
        Boolean AutoMode = sharedPreferences.getBoolean("at_mod", true);
        if (AutoMode && (mod.getTimeh() >= 18 || mod.getTimeh() < 6)) {
            setTheme(R.style.TopTheme_Night);

        }

        setContentView(R.layout.activity_imgset);
        Toolbar img_set_toolbar = (Toolbar) findViewById(R.id.img_set_toolbar);
        setSupportActionBar(img_set_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setHomeButtonEnabled(true);// 使左上角图标是可点击的
        img_set_viewPager =  findViewById(R.id.img_set_viewpager);
        img_set_tabLayout =  findViewById(R.id.img_set_tab);
        img_set_tabLayout.addTab(img_set_tabLayout.newTab().setText(img_set_titles[0]));
        img_set_tabLayout.addTab(img_set_tabLayout.newTab().setText(img_set_titles[1]));
        img_set_tabLayout.addTab(img_set_tabLayout.newTab().setText(img_set_titles[2]));
        img_set_tabLayout.addTab(img_set_tabLayout.newTab().setText(img_set_titles[3]));

        MyFragmentViewPager viewPageAdapter = new MyFragmentViewPager(getSupportFragmentManager(), img_set_titles);
        img_set_viewPager.setAdapter(viewPageAdapter);
        img_set_tabLayout.setupWithViewPager(img_set_viewPager);
        img_set_viewPager.setOffscreenPageLimit(4);

    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class MyFragmentViewPager extends FragmentPagerAdapter {

        public MyFragmentViewPager(FragmentManager fm, String[] titles) {
            super(fm);
            ImgsetActivity.this.img_set_mTitles = titles;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ImgsetVp1Activity();
                case 1:
                    return new ImgsetVp2Activity();
                case 2:
                    return new ImgsetVp3Activity();
                case 3:
                    return new ImgsetVp4Activity();
            }
            return new ImgsetVp1Activity();
        }
        @Override
        public int getCount() {
            return img_set_mTitles.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return img_set_mTitles[position];
        }
    }

}
