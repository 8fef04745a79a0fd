/*
 * Hosts two tabbed pages in a ViewPager: a notice list (Activity_Gg_Vp1) and an update log
 * (Activity_Gg_Vp2), titled from titles. onCreate applies the theme and layout, then initViews
 * finds the views and sets up the toolbar before setupTabs uses them, so that order is required.
 * The pager adapter writes its titles into the activity's tabTitles field, and its getCount and
 * getPageTitle read them back from there.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

public class Activity_Gg extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBar;
    private String[] titles = { "公告","更新日志" };
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Zxjl_Mode.applyTheme(this);

        setContentView(R.layout.activity_gg);


        initViews();
        setupTabs();
    }

    private void setupTabs(){
        // setupWithViewPager below rebuilds the tab strip from the adapter's getPageTitle, so the
        // titles shown come from the array passed to the adapter.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));

        GgPagerAdapter adapter = new GgPagerAdapter(getSupportFragmentManager(),titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // 预加载多少个Tab
        viewPager.setOffscreenPageLimit(2);
    }

    private void initViews(){

        toolbar= findViewById(R.id.gg_toolbar);
        viewPager= findViewById(R.id.gg_viewpager);
        tabLayout= findViewById(R.id.gg_tablayout);
        coordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) findViewById(R.id.gg_main_layout);
        appBar = findViewById(R.id.gg_appbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);



    }

    /**
     * Inner class so its constructor can store the titles in the outer tabTitles field; getCount
     * is therefore 2 for the array above.
     */
    private class GgPagerAdapter extends FragmentPagerAdapter{

        public GgPagerAdapter(FragmentManager fm,String[] tabTitles){
            super(fm);
            Activity_Gg.this.tabTitles = tabTitles;
        }

        @Override
        public int getCount(){
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int i){
            // Position 0 is the notice page and 1 the update log; any other index falls back to
            // the notice page.
            switch(i){
                case 0:
                    return new Activity_Gg_Vp1();
                case 1:
                    return new Activity_Gg_Vp2();
                default:
                    return new Activity_Gg_Vp1();
            }
        }





        }



    }
