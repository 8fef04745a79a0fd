/*
 * Shows every installed app without the system flag in a two-column grid and lets the user add one
 * as a game shortcut. onCreate packs each package's label, package name, version and icon into a
 * Fruit in fruitList, and FruitAdapter binds those to cards. Tapping a card gathers the name,
 * version and last update time through mod helpers into a dialog. Its add button stores "@" plus
 * the package name in "game_list.xml" via mod.setGameInfo and reports success in a Snackbar on the
 * static snk_lay.
 */
package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ApplistActivity extends AppCompatActivity {
    private View view;
    private List<Fruit> fruitList = new ArrayList<>();
    private RecyclerView add_app_rec;
    /**
     * Static so the static adapter's dialog can reach it. It is reassigned in each onCreate, so it
     * points at the layout of the most recently created ApplistActivity.
     */
    public static CoordinatorLayout snk_lay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean IsNightMode = prefs.getBoolean("at_mod", true);//读取配置判断是否开启夜间模式
        boolean IsNight = (mod.getTimeh() >= 18 || mod.getTimeh() < 6);//判断是否为夜晚时段
        if (IsNightMode && IsNight) {
            setTheme(R.style.TopTheme_Night);//更换夜间模式主题
        }
        setContentView(R.layout.activity_applist);
        //找到坐标布局
        snk_lay=findViewById(R.id.app_list_d);
        //找到工具栏控件
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_list_toolbar);//查找toolbar控件
        setSupportActionBar(toolbar);//将toolbar作为一个actionbar与本活动关联
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//添加一个默认的导航按钮？
        getSupportActionBar().setHomeButtonEnabled(true);//设置导航按钮为有效状态？
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // FLAG_SYSTEM is the lowest bit, so the masked value is 1 for a system app and 0
            // otherwise. Only the else branch adds an entry.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==1){//判断是否是系统应用：系统应用true、三方应用false。
                //系统应用不显示
            }
            else {
                String app_name = packageInfo.applicationInfo.loadLabel(pm).toString();
                String app_pknm = packageInfo.packageName;
                Drawable app_icon = packageInfo.applicationInfo.loadIcon(pm);
                // String.valueOf turns a missing versionName into the text "null", so such an app
                // shows "null" as its version.
                String app_ver = String.valueOf(packageInfo.versionName);
                Fruit apple = new Fruit(app_name, app_pknm,app_ver, app_icon);//封装应用信息
                fruitList.add(apple);
            }
            // This setup sits inside the loop, so each pass gives the grid a fresh manager and
            // adapter over the same fruitList. The last adapter therefore shows every app
            // collected. If no package is returned, the loop never runs and the grid gets no
            // adapter at all.
            add_app_rec = (RecyclerView) findViewById(R.id.add_app_rec);//卡片布局
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//两列、纵向滚动
            add_app_rec.setLayoutManager(layoutManager);//干视觉的
            FruitAdapter adapter = new FruitAdapter(fruitList);//数据处理的
            add_app_rec.setAdapter(adapter);//布局+数据处理=干视觉
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Keeps the list it is given without copying it, so its rows and getItemCount follow fruitList
     * directly.
     */
    public static class FruitAdapter extends RecyclerView.Adapter<FruitAdapter.ViewHolder> {
        private List<Fruit> mFruitList;
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView app_name, app_pknm,app_ver;
            ImageView app_icon;
            CardView app_cd;
            public ViewHolder(View itemView) {
                super(itemView);
                app_name = (TextView)itemView.findViewById(R.id.item_app_name);
                app_pknm = (TextView)itemView.findViewById(R.id.item_app_pknm);
                app_ver = (TextView)itemView.findViewById(R.id.item_app_ver);
                app_icon=(ImageView)itemView.findViewById(R.id.item_app_icon);
                app_cd = (CardView)itemView.findViewById(R.id.item_app_cd);
            }
        }
        public FruitAdapter(List<Fruit> fruitList) {
            mFruitList = fruitList;
        }
        @Override
        public FruitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_list, parent, false);
            final FruitAdapter.ViewHolder holder = new FruitAdapter.ViewHolder(view);
            return holder;
        }
        //绑定！
        @Override
        public void onBindViewHolder(final FruitAdapter.ViewHolder holder, int position) {
            final Fruit fruit = mFruitList.get(position);
            holder.app_name.setText(fruit.getName());
            holder.app_pknm.setText(fruit.getPknm());
            holder.app_ver.setText(fruit.getVer());
            holder.app_icon.setImageDrawable(fruit.getIcon());
            //卡片显影
            final Animation recycler_item_show = AnimationUtils.loadAnimation(holder.app_cd.getContext(), R.anim.anim_recycler_item_show);
            holder.app_cd.startAnimation(recycler_item_show);
            //图片渐变
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F,1.0F);
            alphaAnimation.setDuration(400);
            holder.app_icon.startAnimation(alphaAnimation);
            //点击卡片执行内容
            holder.app_cd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Details are looked up again from the package name shown on the card rather
                    // than taken from Fruit. Only the dialog icon comes from the bound fruit.
                    String app_update = mod.getPackTime(v.getContext(),String.valueOf(holder.app_pknm.getText()));
                    String app_ver = mod.getVersionName(v.getContext(),String.valueOf(holder.app_pknm.getText()));
                    String app_pknm = (String.valueOf(holder.app_pknm.getText()));
                    mod.getDataInfo(v.getContext(), "game_list.xml");
                    Drawable game_icon = fruit.getIcon();
                    String app_name = mod.getAppName(v.getContext(),app_pknm);
                    String package_name = mod.getPackageName(v.getContext(),app_pknm);
                    String toast_aaa = "名称：" + app_name +"\n" + "包名："+package_name+"\n" + "版本：" + app_ver +"\n" + "最后更新时间：" +app_update;
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setIcon(game_icon);
                    builder.setTitle(app_name);
                    builder.setMessage(toast_aaa);
                    /* 添加一个监听 */
                    builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored entry is "@" followed by the name from
                            // mod.getPackageName. The Snackbar appears only when setGameInfo
                            // reports true; on false the dialog just closes.
                            Boolean game_add_success =  mod.setGameInfo(v.getContext(), "game_list.xml", "@" + package_name);//写入游戏包名
                            if (game_add_success) {
                                Snackbar.make(snk_lay , "游戏快捷方式已添加", Snackbar.LENGTH_LONG).show();

                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });
        }
        @Override
        public int getItemCount() {
            return mFruitList.size();
        }
    }
    /**
     * Per-app row data: all fields are final and set once, and the constructor takes the version
     * before the icon, matching the call in onCreate.
     */
    private class Fruit {
        private final String name;//定义名称
        private final String pknm;//定义包名
        private final Drawable icon;//定义图标
        private final String ver;
        public Fruit(String name,String pknm, String ver, Drawable icon) {
            this.name = name;//将前端接收到的名称写入FRUIT
            this.pknm = pknm;
            this.ver = ver;
            this.icon = icon;//将前端接收到的图标写入FRUIT
        }
        public String getName() {
            return name;//读出FRUIT中的名称
        }
        public String getVer() {
            return ver;//读出FRUIT中的版本
        }
        public String getPknm() {
            return pknm;//读出FRUIT中的包名
        }
        public Drawable getIcon() {
            return icon;//读出FRUIT中的图标
        }
    }
}
