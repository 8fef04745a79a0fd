/*
 * Tabbed screen of ten crosshair image categories, where each tab position maps to one fragment
 * class from app.crosshair. onCreate applies the theme and layout, sets up the toolbar and views
 * in initViews, builds the tabs and pager in setupTabs, then shows a progress indicator and
 * assigns two static endpoint URLs. The pager adapter copies the title array into tabTitles, which
 * sets the page count to ten.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import app.crosshair.ZxImgSetFragment;
import app.crosshair.JianImgSetFragment;
import app.crosshair.ImgsetFragment;
import app.crosshair.GradientImgsetFragment;
import app.crosshair.ImgsetHeadFragment;
import app.crosshair.ImgsetJianFragment;
import app.crosshair.FeatherImageFragment;
import app.crosshair.ChickenImageFragment;
import app.crosshair.ImageSetFragment;
import app.crosshair.CoolColorFragment;

public class Activity_Imgset extends AppCompatActivity {
    private androidx.viewpager.widget.ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] tabTitles;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    /**
     * The order must match the switch in getItem: for example index 3, 多彩炫酷, maps to
     * ZxImgSetFragment, so reordering one means reordering the other.
     */
    private String[] titles = { "标准","爆头线","倍镜专用","多彩炫酷","多彩渐变","透明渐变","炫彩","眩光","简约黑","简约白" };
    /**
     * Static, so other classes can read them without an instance; they are reassigned on every
     * onCreate.
     */
    public static String likeUrl,imageListUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Zxjl_Mode.applyTheme(this);

        setContentView(R.layout.activity_imgset);


        initViews();
        setupTabs();

        Zxjl_Mode.showProgress(Activity_Imgset.this, "加载中", false);

        likeUrl = "https://app.example/iso/zxzs/new/user/new_api.php?type=zx_img_dizans";
        imageListUrl = "https://app.example/iso/zxzs/new/user/new_api.php?type=zx_image_get";

    }

    private void setupTabs(){
        // setupWithViewPager below rebuilds the strip from the adapter's page titles, which come
        // from the same array.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[2]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[3]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[4]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[5]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[6]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[7]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[8]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[9]));

        ImgsetPagerAdapter adapter = new ImgsetPagerAdapter(getSupportFragmentManager(),titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // 预加载多少个Tab
        viewPager.setOffscreenPageLimit(10);
    }

    private void initViews(){
        toolbar= findViewById(R.id.img_set_toolbar);
        viewPager=(androidx.viewpager.widget.ViewPager)findViewById(R.id.img_set_viewpager);
        tabLayout= findViewById(R.id.img_set_tab);
        appBar = findViewById(R.id.img_set_appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);

    }

    private class ImgsetPagerAdapter extends FragmentPagerAdapter{

        /**
         * Writes the titles into the outer field, which getCount and getPageTitle read, so there
         * are exactly as many pages as array entries.
         */
        public ImgsetPagerAdapter(FragmentManager fm,String[] tabTitles){
            super(fm);
            Activity_Imgset.this.tabTitles = tabTitles;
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
            // Maps each tab position to its fragment class; any index outside 0 to 9 falls back to
            // the standard ImageSetFragment page.
            switch(i){
                case 0:
                    return new ImageSetFragment();
                case 1:
                    return new ImgsetHeadFragment();
                case 2:
                    return new ChickenImageFragment();
                case 3:
                    return new ZxImgSetFragment();
                case 4:
                    return new GradientImgsetFragment();
                case 5:
                    return new FeatherImageFragment();
                case 6:
                    return new CoolColorFragment();
                case 7:
                    return new ImgsetFragment();
                case 8:
                    return new ImgsetJianFragment();
                case 9:
                    return new JianImgSetFragment();
                default:
                    return new ImageSetFragment();
            }
        }



    }

}
