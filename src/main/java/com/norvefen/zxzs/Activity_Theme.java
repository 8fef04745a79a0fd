/*
 * Shows a two-column grid of color themes and a night-mode selector. Both choices are stored in
 * the "preferences_index" shared preferences, and the activity is then recreated so onCreate
 * applies them. onCreate applies the stored theme, inflates the layout and opens the preferences.
 * It then runs initViews before initNightModeSetting, because the latter needs nightModeTitle and
 * nightModeButton to be found first. ThemeAdapter keeps a reference to the activity so it can read
 * its prefs, write through its editor and call recreate. A theme tap is refused while night mode
 * is forced on, or while it follows the system and the system is dark on Android 10 or later.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.mods.Zxjl_Mode;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class Activity_Theme extends AppCompatActivity {

    /**
     * These static fields are reassigned by initViews on every create, so they refer to the views
     * of the instance created most recently, until that instance is destroyed and clears them.
     */
    public static CoordinatorLayout mainLayout;
    public static AppBarLayout appBarLayout;
    public static Toolbar toolbar;
    public static RecyclerView themeRecycler;
    public static CardView nightModeButton;
    public static TextView nightModeTitle;
    /**
     * Raw list of ThemeItem entries, filled once per instance by initViews and shared by reference
     * with the adapter, which reads it by position.
     */
    private List themes = new ArrayList();
    private SharedPreferences prefs;
    /**
     * One editor, created in onCreate and reused by every preference write in both the activity
     * and the adapter.
     */
    private SharedPreferences.Editor prefsEditor;
    private ThemeAdapter adapter;
    /**
     * Shows the stored night-mode choice and opens a single-choice dialog on tap. "set_black_mod"
     * holds 0, 1 or 2 for the three dialog rows and defaults to 2 (follow system); any other value
     * leaves the title as laid out. The value read here is captured by the listener, so it is also
     * the preselected row in the dialog.
     */
    private void initNightModeSetting() {
        int setting = prefs.getInt("set_black_mod", 2);
        if (setting == 0) {
            nightModeTitle.setText("打开");
        } else if (setting == 1) {
            nightModeTitle.setText("关闭");
        } else if (setting == 2) {
            nightModeTitle.setText("跟随系统");
        }
        nightModeButton.setOnClickListener(new View.OnClickListener(){
        
                @Override
                public void onClick(View v) {
                    MaterialAlertDialogBuilder builderss = new MaterialAlertDialogBuilder(v.getContext());
                    builderss.setTitle("暗黑模式设置");
                    final String[] setSwitch = new String[]{"打开","关闭","跟随系统"};
                    builderss.setSingleChoiceItems(setSwitch, setting, new DialogInterface.OnClickListener(){
                        
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses first; each branch then stores the chosen index as the
                                // new mode and recreates the activity so onCreate reads it.
                                dialog.dismiss();
                                switch (which)
                                {
                                    case 0:
                                        // API 28 and below is before Android 10; on those versions
                                        // the choice still gets saved, with a warning toast shown
                                        // as well.
                                        if (Build.VERSION.SDK_INT<=28) {
                                            Toast.makeText(v.getContext(),"系统安卓版本过低，可能无法使用",0).show();
                                        }
                                        prefsEditor.putInt("set_black_mod", which);
                                        prefsEditor.apply();
                                        prefsEditor.commit();
                                        nightModeTitle.setText("打开");
                                        recreate();
                                        break;
                                    case 1: 
                                        prefsEditor.putInt("set_black_mod", which);
                                        prefsEditor.apply();
                                        prefsEditor.commit();
                                        nightModeTitle.setText("关闭");
                                        recreate();
                                        break;
                                    case 2:
                                        if (Build.VERSION.SDK_INT<=28) {
                                            Toast.makeText(v.getContext(),"系统安卓版本过低，可能无法使用",0).show();
                                        }
                                        prefsEditor.putInt("set_black_mod", which);
                                        prefsEditor.apply();
                                        prefsEditor.commit();
                                        nightModeTitle.setText("跟随系统暗黑模式");
                                        recreate();
                                        break;
                                }
                            }
                        });
                    builderss.show();
                }
            });
    }
    /**
     * Binds the static view fields, makes the toolbar's up arrow finish the activity, builds the
     * theme list and attaches the adapter. It must run after setContentView, since it looks views
     * up in the inflated layout.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.theme_main);
        
        appBarLayout = findViewById(R.id.theme_appbar);
        
        toolbar = findViewById(R.id.theme_toolbar);

        themeRecycler = findViewById(R.id.theme_rec);

        nightModeButton = findViewById(R.id.theme_nightmod_buttom);
        nightModeTitle = findViewById(R.id.theme_nightmod_titles);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        // Entries are separated by "@" and each one is "color%name". For "#4285F4%天际蓝", parts[0]
        // is "#4285F4", later passed to Color.parseColor, and parts[1] is the name the adapter
        // maps to a style. The string gives twelve items.
        String[] themeArray = StringUtils.split("#4285F4%天际蓝@#0F9D58%青翠绿@#FF5722%热情橙@#607D8B%静谧蓝@#795548%温润棕@#00BCD4%清晨蓝@#673AB7%紫苑@#EA4335%绯红@#FBBC05%金晖黄@#E91E63%桃花粉@#009688%墨绿@#3F51B5%蔚蓝",
                "@");

        for (String theme : themeArray) {
            String[] parts = StringUtils.split(theme,"%");

            ThemeItem ti = new ThemeItem(parts[0],parts[1]);
            themes.add(ti);
        }
        // Two columns, laid out and scrolled vertically.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        themeRecycler.setLayoutManager(manager);
        adapter = new ThemeAdapter(themes,this);
        themeRecycler.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_theme);
        prefs = getSharedPreferences("preferences_index",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        initViews();
        initNightModeSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only while they still hold this instance's own layout; if a newer
        // instance has already bound its views, they are left alone.
        if (mainLayout != null && mainLayout == findViewById(R.id.theme_main)) {
            mainLayout = null;
            appBarLayout = null;
            toolbar = null;
            themeRecycler = null;
            nightModeButton = null;
            nightModeTitle = null;
        }
    }

    /**
     * Binds ThemeItem entries to cards. The activity reference supplies the prefs for the check
     * mark, the editor for saving a choice and recreate for applying it.
     */
    public static class ThemeAdapter extends RecyclerView.Adapter {
        private List items;
        private final Activity_Theme activity;
        static class ThemeViewHolder extends RecyclerView.ViewHolder {

            MaterialCardView cardView;
            TextView nameText;
            View colorView;
            MaterialButton checkButton;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.theme_item_cd);
                nameText = itemView.findViewById(R.id.theme_item_name);
                colorView = itemView.findViewById(R.id.theme_item_color);
                checkButton = itemView.findViewById(R.id.theme_item_check);
            }

        }

        public ThemeAdapter(List items, Activity_Theme activity) {
            this.items = items;
            this.activity = activity;
        }

      
        /**
         * Maps a display name to the style string stored under "app_theme"; 天际蓝 and any unknown
         * name both give "TopTheme_blue". It agrees with the mapping in switchTheme, so the check
         * mark marks the same style a tap would save.
         */
        private String mapToThemeStyle(String themeName) {
            switch (themeName) {
                case "青翠绿": return "TopTheme_green";
                case "热情橙": return "TopTheme_orange";
                case "静谧蓝": return "TopTheme_grey";
                case "温润棕": return "TopTheme_brown";
                case "清晨蓝": return "TopTheme_cyan";
                case "紫苑": return "TopTheme_purple";
                case "绯红": return "TopTheme_red";
                case "金晖黄": return "TopTheme_yellow";
                case "桃花粉": return "TopTheme_pink";
                case "墨绿": return "TopTheme_teal";
                case "蔚蓝": return "TopTheme_indigo";
                case "天际蓝":
                default: return "TopTheme_blue";
            }
        }

        /**
         * Fills one card with its name, a background from the item's color string, an entry
         * animation, the check mark and the tap handler.
         */
        public void bindItem(ThemeViewHolder vh, int position) {
            ThemeItem item = (ThemeItem) items.get(position);

            vh.nameText.setText(item.getName());
            vh.cardView.setCardBackgroundColor(Color.parseColor(item.getColor()));
            Animation an = AnimationUtils.loadAnimation(vh.cardView.getContext(),R.anim.anim_recycler_item_show);
            vh.cardView.startAnimation(an);
            an = new AlphaAnimation(0.1f, 1.0f);//淡入显示
            an.setDuration(400);
            vh.cardView.startAnimation(an);
            SharedPreferences settings = activity.prefs;
            // This default equals the fallback of mapToThemeStyle, so with no saved theme the 天际蓝
            // card shows the check. Example: with "TopTheme_red" saved, 绯红 maps to the same
            // string, so its button is VISIBLE and every other card's is GONE.
            String currentTheme = settings.getString("app_theme", "TopTheme_blue");
            if (currentTheme.equals(mapToThemeStyle(item.getName()))) {
                vh.checkButton.setVisibility(View.VISIBLE);
            } else {
                vh.checkButton.setVisibility(View.GONE);
            }
            vh.cardView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        SharedPreferences settings = activity.prefs;
                        // Mode 0 blocks the change. Mode 2 blocks it only on Android 10 and later
                        // when the current configuration's night bits equal UI_MODE_NIGHT_YES.
                        // Mode 1, and mode 2 on older versions, let the theme be saved.
                        if (settings.getInt("set_black_mod", 2) == 0) {
                            Zxjl_Mode.showMessageDialog(v.getContext(),"暗黑模式已开启，无法切换主题颜色");
                        } else if (settings.getInt("set_black_mod", 2) == 2) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                int currentNightMode = v.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                                    Zxjl_Mode.showMessageDialog(v.getContext(),"暗黑模式已开启，无法切换主题颜色");
                                } else {
                                    switchTheme(item);
                                }
                            } else {
                                switchTheme(item);
                            }
                        } else {
                            switchTheme(item);
                        }

                    }

                    // Uses the same name-to-style mapping as mapToThemeStyle, with "TopTheme_blue"
                    // as the fallback, and writes the result to "app_theme". It then recreates the
                    // activity after a 200 ms delay on the main looper, so the new theme is
                    // applied by onCreate.
                    private void switchTheme(ThemeItem item) {
                        String selectedTheme = "TopTheme_blue"; 
                        if (item.getName().equals("天际蓝")) {
                            selectedTheme = "TopTheme_blue";
                        }
                        if (item.getName().equals("青翠绿")) {
                            selectedTheme = "TopTheme_green";
                        }
                        if (item.getName().equals("热情橙")) {
                            selectedTheme = "TopTheme_orange";
                        }
                        if (item.getName().equals("静谧蓝")) {
                            selectedTheme = "TopTheme_grey";
                        }
                        if (item.getName().equals("温润棕")) {
                            selectedTheme = "TopTheme_brown";
                        }
                        if (item.getName().equals("清晨蓝")) {
                            selectedTheme = "TopTheme_cyan";
                        }
                        if (item.getName().equals("紫苑")) {
                            selectedTheme = "TopTheme_purple";
                        }
                        if (item.getName().equals("绯红")) {
                            selectedTheme = "TopTheme_red";
                        }
                        if (item.getName().equals("金晖黄")) {
                            selectedTheme = "TopTheme_yellow";
                        }
                        if (item.getName().equals("桃花粉")) {
                            selectedTheme = "TopTheme_pink";
                        }
                        if (item.getName().equals("墨绿")) {
                            selectedTheme = "TopTheme_teal";
                        }
                        if (item.getName().equals("蔚蓝")) {
                            selectedTheme = "TopTheme_indigo";
                        }  
                        activity.prefsEditor.putString("app_theme", selectedTheme);
                        activity.prefsEditor.apply();
                        activity.prefsEditor.commit();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 重启当前 Activity
                                    activity.recreate();
                                }
                            }, 200); // 延迟 200ms
                    }  
                 });
        }

        /**
         * Inflates item_theme without attaching it to the parent; the RecyclerView adds the view
         * itself.
         */
        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            View view = inflater.inflate(R.layout.item_theme, parentView, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates ThemeViewHolder instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindItem((ThemeViewHolder) vh, position);
        }


    }

    /**
     * Immutable pair of a color string in the form Color.parseColor reads and a display name.
     */
    class ThemeItem {
        private final String color;
        private final String name;

        public ThemeItem(String color, String name) {

            this.color = color;
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }
    }

}
