/*
 * Lists the user-installed apps on the device in a staggered grid and lets the user add one to a
 * saved game list. The app list is read on a background thread and handed back to the UI thread,
 * and pull-to-refresh repeats the read. A search sheet rebuilds the list on the main thread,
 * keeping apps whose label contains a keyword. Tapping a card opens a dialog whose confirm button
 * appends the package to an "@"-separated "game_list" string in shared preferences and sends a
 * local broadcast. The static preferences are set in onCreate, so the adapter's click code depends
 * on an activity having been created first.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.StringUtils;

public class Activity_Applist extends AppCompatActivity {

    /**
     * Static so the static adapter can reach them through getPrefs/getEditor; they stay null until
     * onCreate runs, and each new activity instance replaces them.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;


    static SharedPreferences.Editor getEditor() {
        return prefsEditor;
    }

    static SharedPreferences getPrefs() {
        return prefs;
    }
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ExtendedFloatingActionButton searchFab;
    private AppBarLayout appBarLayout;
    /**
     * The adapter is given this list by reference rather than a copy, so loadApps and searchApps
     * change what is shown by editing its contents in place.
     */
    private List appList = new ArrayList<>();

    /**
     * Immutable holder for one app row; label, package, version text and icon are fixed when the
     * list is built.
     */
    private class AppInfo {

        private final String name;
        private final String packageName;
        private final String version;
        private final Drawable icon;

        public AppInfo(String name, String packageName, String version, Drawable icon) {
            this.name = name;
            this.packageName = packageName;
            this.version = version;
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Binds AppInfo rows to item_app_list cards; every element of items must be an AppInfo,
     * because bindItem casts without checking.
     */
    public static class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

        private List items;

        static class AppViewHolder extends RecyclerView.ViewHolder {

            TextView tvName;
            TextView tvPackage;
            TextView tvVersion;
            ImageView ivIcon;
            CardView cardView;

            public AppViewHolder(View itemView) {
                super(itemView);

                tvName    = itemView.findViewById(R.id.item_app_name);
                tvPackage = itemView.findViewById(R.id.item_app_pknm);
                tvVersion = itemView.findViewById(R.id.item_app_ver);
                ivIcon    = itemView.findViewById(R.id.item_app_icon);
                cardView  = itemView.findViewById(R.id.item_app_cd);
            }
        }

        public AppListAdapter(List items) {

            this.items = items;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false);

            return new AppViewHolder(view);
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {

            bindItem(holder, position);
        }

        /**
         * Fills one card from the AppInfo at position and fades the icon, card and name from 0.1
         * to full opacity over 400 ms on every bind, sharing one animation object across the three
         * views.
         */
        public void bindItem(AppViewHolder holder, int position) {

            Activity_Applist.AppInfo itemCont = (Activity_Applist.AppInfo) items.get(position);

            holder.tvName.setText(itemCont.getName()); //app name
            holder.tvPackage.setText(itemCont.getPackageName()); //app package
            holder.tvVersion.setText(itemCont.getVersion()); //app version
            holder.ivIcon.setImageDrawable(itemCont.getIcon()); //icon

            Animation itemShow = AnimationUtils.loadAnimation(holder.cardView.getContext(), R.anim.anim_recycler_item_show);

            Animation cardAchiever = new AlphaAnimation(0.1f, 1.0f);
            cardAchiever.setDuration(400);
            holder.ivIcon.startAnimation(cardAchiever);
            holder.cardView.startAnimation(cardAchiever);
            holder.tvName.startAnimation(cardAchiever);

            holder.cardView.setOnClickListener(view -> {


                // The package name is read back from the card's TextView, and DeviceUtils is
                // queried again for label, version and update time instead of reusing the values
                // stored in itemCont.
                String alsoTime = DeviceUtils.getAppUpdateTime(view.getContext(),String.valueOf(holder.tvPackage.getText()));
                String appVeri = DeviceUtils.getAppVersion(view.getContext(),String.valueOf(holder.tvPackage.getText()));
                String packageName = String.valueOf(holder.tvPackage.getText());
                String appLabel = DeviceUtils.getAppName(view.getContext(),packageName);
                String appPackage = DeviceUtils.getAppPackageName(view.getContext(),packageName);


                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_app_info, null);

                ImageView dialogIcon = dialogView.findViewById(R.id.dialog_app_icon);
                TextView dialogLabel = dialogView.findViewById(R.id.dialog_app_name);
                TextView dialogPackage = dialogView.findViewById(R.id.dialog_app_package);
                TextView dialogVersion = dialogView.findViewById(R.id.dialog_app_version);
                TextView dialogTime = dialogView.findViewById(R.id.dialog_app_uptime);

                dialogIcon.setImageDrawable(itemCont.getIcon());
                dialogLabel.setText(appLabel);
                dialogPackage.setText(appPackage);
                dialogVersion.setText(appVeri);
                dialogTime.setText(alsoTime);

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(view.getContext());
                alertDialogBuilder.setTitle("添加到准星列表");
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setPositiveButton("添加", (dialog, which) -> {
                    if (!Arrays.asList(getPrefs().getString("game_list", "").split("@")).contains(appPackage)){
                        // Appends with a leading "@", which keeps the separator format that the
                        // split above expects.
                        getEditor().putString("game_list", getPrefs().getString("game_list", "") + "@" + appPackage);
                        getEditor().apply();
                        getEditor().commit();

                        // Reads the value back, and only if the package is now present confirms
                        // with a toast and tells listeners of REFRESH_GAME_LIST to reload.
                        if (Arrays.asList(getPrefs().getString("game_list", "").split("@")).contains(appPackage)) {
                            Toast.makeText(view.getContext(), "游戏快捷方式已添加", Toast.LENGTH_LONG).show();
                            LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent("com.norvefen.zxzs.REFRESH_GAME_LIST"));
                        }
                    }else{
                        Toast.makeText(view.getContext(), "重复添加", Toast.LENGTH_LONG).show();
                    }

                });
                alertDialogBuilder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });

                alertDialogBuilder.show();


            });


        }

    }

    /**
     * Builds the full list off the main thread, then swaps it into appList and touches the
     * RecyclerView only inside runOnUiThread, so the shared list is never changed from the worker
     * thread. The first call creates the layout and adapter; later calls only notify the adapter
     * that its data changed.
     */
    private void loadApps(final SwipeRefreshLayout swipeRefreshLayout) {

        new Thread(() -> {
            List loaded = new ArrayList<>();
            Context context = getApplicationContext();
            PackageManager packageManager = getPackageManager();
            List packageInfos = packageManager.getInstalledPackages(0);

            for (Object obj : packageInfos) {

                PackageInfo packageInfo = (PackageInfo) obj;

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                /*System 系统应用*/
                if ((applicationInfo.flags & 1) != 1) {

                    String name = applicationInfo.loadLabel(packageManager).toString();
                    String packageName = packageInfo.packageName;
                    Drawable icon = applicationInfo.loadIcon(packageManager);
                    // String.valueOf turns a missing versionName into the text "null" rather than
                    // failing.
                    String version = String.valueOf(packageInfo.versionName);

                    AppInfo item = new AppInfo(name, packageName, version, icon);

                    loaded.add(item);

                }


            }

            runOnUiThread(() -> {
                appList.clear();
                appList.addAll(loaded);

                // A null adapter means this is the first load: 4 columns on a tablet, otherwise 2.
                if (recyclerView.getAdapter() == null) {

                    //判断是否是平板 Android设备
                    int col = DeviceUtils.isTablet(context) ? 4 : 2;

                    StaggeredGridLayoutManager sgl = new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(sgl);

                    Activity_Applist.AppListAdapter adapter = new Activity_Applist.AppListAdapter(appList);

                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                // Passing null skips stopping the spinner and the success toast; setupRefresh
                // always passes the layout.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                }

            });

        }).start();

    }

    /**
     * Runs synchronously on the calling thread, here the main thread, and rescans all installed
     * packages on each search. The match is a case-sensitive substring test on the label.
     * Afterwards the grid always has 2 columns and a new adapter, even on a tablet. A later
     * pull-to-refresh fills the same appList with all apps again and keeps the 2 columns.
     */
    private void searchApps(String keyword) {

        appList.clear();
        PackageManager packageManager = getPackageManager();
        List packageInfos = packageManager.getInstalledPackages(0);

        for (Object obj : packageInfos) {

            PackageInfo packageInfo = (PackageInfo) obj;

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            /*System 系统应用*/
            if ((applicationInfo.flags & 1) != 1) {

                String name = applicationInfo.loadLabel(packageManager).toString();

                if (name.contains(keyword)) {

                    String packageName = packageInfo.packageName;
                    Drawable icon = applicationInfo.loadIcon(packageManager);
                    String version = String.valueOf(packageInfo.versionName);

                    AppInfo item = new AppInfo(name, packageName, version, icon);

                    appList.add(item);
                }

            }

        }

            StaggeredGridLayoutManager sgl = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(sgl);
            AppListAdapter aptListAdapter_s = new AppListAdapter(appList);
            recyclerView.setAdapter(aptListAdapter_s);

    }

    private void setupSearch() {

        // A zero delay still posts to the end of the queue, so the first load starts after
        // onCreate has returned.
        new Handler().postDelayed(this::setupRefresh, 0);

        searchFab.setOnClickListener(v -> {

            BottomSheetMessage bottomSheetSearch = new BottomSheetMessage("搜索软件", R.drawable.ic_baseline_search_24, null, "搜索", "SHOW_EDITTEXT");
            bottomSheetSearch.show(getSupportFragmentManager(), bottomSheetSearch.getTag());

            // Posted so the button and text field are looked up on a later pass of the main loop,
            // after show() has been called. The negative button is wired here as the search
            // action.
            new Handler(Looper.getMainLooper()).post(() -> {

                bottomSheetSearch.getNegativeButton().setOnClickListener(v2 -> {
                    TextInputLayout til = bottomSheetSearch.getEditTextLayout();
                    String keyword = til.getEditText().getText().toString();

                    // An empty field shows an error and keeps the sheet open; whitespace-only text
                    // is accepted and searched.
                    if (!keyword.equals("")) {
                        bottomSheetSearch.dismiss();
                        searchApps(keyword);
                    } else {
                        til.setError("不能为空");
                    }

                });

                TextInputLayout til = bottomSheetSearch.getEditTextLayout();
                til.setHint("关键词");
                til.getEditText().setText("");

            });

        });

    }

    /**
     * Registers pull-to-refresh, shows the spinner, and starts the first load, which turns the
     * spinner off when it finishes.
     */
    private void setupRefresh() {

        refreshLayout.setOnRefreshListener(() -> loadApps(refreshLayout));
        refreshLayout.setRefreshing(true);
        loadApps(refreshLayout);
    }

    private void initViews() {

        appBarLayout = findViewById(R.id.app_list_appbar);
        toolbar = findViewById(R.id.app_list_toolbar);
        recyclerView = findViewById(R.id.app_list_rec);
        refreshLayout = findViewById(R.id.app_list_refreshLayout);
        searchFab = findViewById(R.id.app_list_soso);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset becomes negative as the app bar scrolls up, so the search button
                // collapses to its icon and expands again when the bar is fully shown.
                if (verticalOffset < 0) {
                    searchFab.shrink();
                } else {
                    searchFab.extend();
                }
            }
        });

        Zxjl_Mode.bindToolbarAlpha(this, appBarLayout, toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_applist);

        // These must be assigned before any card can be tapped, because the adapter's add button
        // reads them through the static getters.
        prefs = getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        initViews();
        setupSearch();

    }
}
