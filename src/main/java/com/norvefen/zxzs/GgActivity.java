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

public class GgActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] mTitles;
    private String[] titles = new String[]{"公告", "更新记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GgActivity.this);
        Boolean AutoMode = sharedPreferences.getBoolean("at_mod", true);
        if (AutoMode && (mod.getTimeh() >= 18 || mod.getTimeh() < 6)) {
            setTheme(R.style.TopTheme_Night);

        }
        setContentView(R.layout.activity_gg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gg_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setHomeButtonEnabled(true);// 使左上角图标是可点击的
        viewPager =  findViewById(R.id.viewpager);
        tabLayout =  findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
        MyFragmentViewPager viewPageAdapter = new MyFragmentViewPager(getSupportFragmentManager(), titles);
        viewPager.setAdapter(viewPageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(2);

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
            GgActivity.this.mTitles = titles;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Viewpage1Activity();
                case 1:
                    return new Viewpage2Activity();

            }
            return new Viewpage1Activity();
        }
        @Override
        public int getCount() {
            return mTitles.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

}
