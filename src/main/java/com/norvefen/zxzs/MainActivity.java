/*
 * Builds the main screen. The theme is applied, then the drawer toggle is wired, then a ViewPager
 * of four fragments is kept in step with a bottom navigation bar. The FloatWindowService fragment
 * goes into the drawer, next to a list of saved game packages that launch on tap. The game list is
 * rebuilt from the "game_list" preference on create and on each local REFRESH_GAME_LIST broadcast,
 * whose receiver lives from onCreate to onDestroy. Static fields expose the live pager, drawer and
 * header to other classes. onActivityResult routes the avatar pick and QQ sign-in results back to
 * the account page.
 */
package com.norvefen.zxzs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.tencent.tauth.Tencent;

import app.util.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a drawer with the crosshair settings (FloatWindowService) and the game list, and a
 * pager with the four pages the bottom bar switches between.
 */
public class MainActivity extends AppCompatActivity {
    public static ViewPager viewPager;
    public static DrawerLayout drawerLayout;
    private static View navHeader;
    /**
     * Bottom bar item ids in page order: index i here is pager page i, used both to move the pager
     * from the bar and to check the bar item from the pager.
     */
    private static final int[] NAV_ITEMS = {R.id.bottom_navigation_home, R.id.bottom_navigation_cygn,
            R.id.bottom_navigation_sczx, R.id.bottom_navigation_user};
    private final List<String> games = new ArrayList<>();
    private RecyclerView gameRec;

    private final BroadcastReceiver gameListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGameList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, because inflated views take their styling from the theme
        // in effect when they are created.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.mian_index_drawer_layout);
        navHeader = findViewById(R.id.main_nav_header);
        Toolbar toolbar = findViewById(R.id.mian_index_toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        List<Fragment> pages = new ArrayList<>();
        pages.add(new IndexFragment());
        pages.add(new LoveStarFragment());
        pages.add(new MainIndexFragment());
        pages.add(new UserFragment());
        viewPager = findViewById(R.id.main_index_view_pager);
        // With four pages, a limit of 3 keeps every page's view alive once created, so switching
        // tabs never tears one down.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        BottomNavigationView bottomNavigation = findViewById(R.id.main_index_bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            for (int i = 0; i < NAV_ITEMS.length; i++) {
                // The size check keeps a menu id without a page from moving the pager; returning
                // true lets the bar mark the item selected in every case.
                if (NAV_ITEMS[i] == item.getItemId() && i < pages.size()) {
                    viewPager.setCurrentItem(i);
                }
            }
            return true;
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the menu item directly updates the highlight without going through the
                // item-selected listener, so pager and bar do not drive each other in a loop.
                bottomNavigation.getMenu().findItem(NAV_ITEMS[position]).setChecked(true);
            }
        });

        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // instance, which a replace here would discard for a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mian_index_mian, new FloatWindowService()).commit();
        }
        gameRec = findViewById(R.id.mian_index_game_rec);
        gameRec.setLayoutManager(new LinearLayoutManager(this));
        gameRec.setAdapter(new GameAdapter());
        findViewById(R.id.mian_index_to_addac).setOnClickListener(v -> startActivity(new Intent(this, Activity_Applist.class)));
        // Runs after the adapter is set, since loadGameList notifies gameRec's adapter.
        loadGameList();
        LocalBroadcastManager.getInstance(this).registerReceiver(gameListReceiver,
                new IntentFilter("com.norvefen.zxzs.REFRESH_GAME_LIST"));
        refreshUserState(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888 && data != null) {
            // avatar picked from the account page
            Uri imageUri = data.getData();
            // The saved file path is what refreshUserState later decodes for the drawer header,
            // while the account page's image is set straight from the uri.
            getSharedPreferences("preferences_index", MODE_PRIVATE).edit()
                    .putString("user_image_path", BitmapLoader.getPathFromUri(this, imageUri)).apply();
            UserFragment.avatarImage.setImageBitmap(BitmapLoader.loadFromUri(getApplicationContext(), imageUri));
            refreshUserState(this);
        }
        if (requestCode == 11101 || requestCode == 10102) {
            // QQ sign-in started from the account page
            Tencent.onActivityResultData(requestCode, resultCode, data, UserFragment.authCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here ends the receiver's life with the activity that registered it in
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gameListReceiver);
        super.onDestroy();
    }

    /**
     * Shows the signed-in user (or none) in the drawer header.
     */
    public static void refreshUserState(Context context) {
        // navHeader is set only in onCreate, so a call before any MainActivity has been created
        // does nothing.
        if (navHeader == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        SharedPreferences info = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        TextView name = navHeader.findViewById(R.id.mian_index_user_name);
        TextView mode = navHeader.findViewById(R.id.mian_index_user_mode);
        ImageView image = navHeader.findViewById(R.id.mian_index_user_image);
        // "v" is the default for a missing key, so signed in means both user_name and user_pass
        // are stored and neither equals "v"; a saved name with no password counts as signed out.
        boolean loggedIn = !"v".equals(prefs.getString("user_name", "v")) && !"v".equals(prefs.getString("user_pass", "v"));
        name.setText(loggedIn ? prefs.getString("user_name", "") : "未登录");
        mode.setText(loggedIn ? info.getString("grade", "") : "");
        String imagePath = prefs.getString("user_image_path", "");
        // Falls back to the launcher icon when signed out, when no path is saved, or when the
        // saved file no longer exists.
        if (loggedIn && !imagePath.isEmpty() && new File(imagePath).exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } else {
            image.setImageResource(R.mipmap.ic_launcher);
        }
    }

    /**
     * Reads the saved games ("@pkg1@pkg2...") that the start tile launches.
     */
    private void loadGameList() {
        games.clear();
        for (String game : getSharedPreferences("preferences_index", MODE_PRIVATE).getString("game_list", "").split("@")) {
            if (!game.isEmpty()) {
                games.add(game);
            }
        }
        gameRec.getAdapter().notifyDataSetChanged();
    }

    private class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String game = games.get(position);
            ((TextView) holder.itemView).setText(game);
            holder.itemView.setOnClickListener(v -> {
                // Null for a package that is not installed or has no launcher activity, in which
                // case the tap does nothing.
                Intent launch = getPackageManager().getLaunchIntentForPackage(game);
                if (launch != null) {
                    startActivity(launch);
                }
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }
}
