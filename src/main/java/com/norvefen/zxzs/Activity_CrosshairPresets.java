package com.norvefen.zxzs;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;
import com.norvefen.zxzs.widget.CustomChipCardView;
import com.norvefen.zxzs.widget.CustomDashedCircleView;
import com.norvefen.zxzs.widget.FlowTagLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import preset.PresetConfig;

public class Activity_CrosshairPresets extends AppCompatActivity {
    private SharedPreferences prefs;
    private MaterialToolbar toolbar;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private FloatingActionButton fabSave;
    private PresetPagerAdapter pagerAdapter;
    private String[] tabTitles = {"网络", "我的"};
    private MyPresetsFragment myPresetsFragment;
    private PresetListFragment presetListFragment;
    private ArrayList<PresetConfig> presets;
    // 搜索和筛选功能的统一接口
    public interface PresetPageActions {
        void toggleSearch();
        void toggleFilter();
    }
    private void toggleSearchOnCurrentPage() {
        int position = viewPager.getCurrentItem();
        Fragment f = pagerAdapter.getFragmentAt(position);

        if (f instanceof PresetPageActions) {
            ((PresetPageActions) f).toggleSearch();
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_crosshair_presets);
        // 初始化SharedPreferences
        prefs = getSharedPreferences("Activity_CrosshairPresets", MODE_PRIVATE);
        // 初始化视图
        initViews();
        // 设置ViewPager
        setupViewPager();
        // 重建时关联已恢复的Fragment
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MyPresetsFragment) {
                    myPresetsFragment = (MyPresetsFragment) f;
                    pagerAdapter.fragments.put(0, f);
                } else if (f instanceof PresetListFragment) {
                    presetListFragment = (PresetListFragment) f;
                    pagerAdapter.fragments.put(1, f);
                }
            }
        }
        // 加载预设数据
        loadPresets();
    }
    private class PresetPagerAdapter extends FragmentStateAdapter {
        // 保存Fragment实例的Map
        private SparseArray<Fragment> fragments = new SparseArray<>();

        public PresetPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0: // 网络预设
                    myPresetsFragment = new MyPresetsFragment();
                    fragment = myPresetsFragment;
                    break;
                case 1: // 我的预设
                    presetListFragment = new PresetListFragment();
                    fragment = presetListFragment;
                    break;
                default:
                    presetListFragment = new PresetListFragment();
                    fragment = presetListFragment;
            }

            // 保存Fragment实例
            fragments.put(position, fragment);
            return fragment;
        }

        // 获取指定位置的Fragment
        public Fragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return tabTitles.length;
        }
    }
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.presets_viewpager);
        tabLayout = findViewById(R.id.presets_tablayout);
        coordinatorLayout = findViewById(R.id.presets_main_layout);
        appBarLayout = findViewById(R.id.presets_appbar);
        fabSave = findViewById(R.id.fab_save);

        setSupportActionBar(toolbar); // 设置Toolbar

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回按钮
        }

        toolbar.setNavigationOnClickListener(v -> finish());

        Zxjl_Mode.bindToolbarAlpha(this, appBarLayout, toolbar);

        // 设置FAB点击事件
        fabSave.setOnClickListener(v -> {
            showSavePresetDialog();
        });
    }
    private void setupViewPager() {
        // 设置Adapter
        pagerAdapter = new PresetPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 预加载页面
        viewPager.setOffscreenPageLimit(2);

        // 绑定TabLayout
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            tab.setText(tabTitles[position]);
        }).attach();

        // 页面切换监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    fabSave.show();
                } else {
                    fabSave.hide();
                }

                // 保存当前Tab
                prefs.edit().putInt("last_crosshair_preset_tab", position).apply();
            }
        });

        // 恢复上次选中的Tab
        int lastTab = prefs.getInt("last_crosshair_preset_tab", 0);

        if (lastTab == 1) {
            fabSave.show();
        } else {
            fabSave.hide();
        }

        viewPager.setCurrentItem(lastTab, false);
    }

    private void loadPresets() {
        // 读取预设列表
        presets = PresetConfig.loadAllPresets(this);
        // 排序：置顶的在前面
        Collections.sort(presets, (a, b) -> {
            if (a.isPinned && !b.isPinned) return -1;
            if (!a.isPinned && b.isPinned) return 1;
            return 0;
        });
    }
    // 获取历史记录
    private ArrayList<String> getHistory(String key) {
        Set<String> historySet = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("history_" + key, new HashSet<>());
        ArrayList<String> list = new ArrayList<>(historySet);
        // 按字符排序（ABC顺序）
        Collections.sort(list);
        return list;
    }
    private void savePresets() {
        PresetConfig.saveAllPresets(this, presets);
        if (presetListFragment != null) {
            presetListFragment.refreshPresets();
        }
    }
    // 添加历史记录
    private void addHistory(String key, String value) {
        if (TextUtils.isEmpty(value)) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> history = new HashSet<>(prefs.getStringSet("history_" + key, new HashSet<>()));
        history.add(value);
        prefs.edit().putStringSet("history_" + key, history).apply();
    }

    private void showHelpDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("说明")
                .setMessage("【预设功能说明】\n\n" +
                        "• 我的预设：保存和管理您自己的准星设置\n" +
                        "• 网络预设：浏览其他用户分享的优秀预设\n\n" +
                        "【标签筛选】\n" +
                        "• 可以通过标签快速找到需要的预设\n" +
                        "• 标签超过10个时，可以点击展开查看全部\n" +
                        "• 支持同时选择多个标签筛选\n\n" +
                        "【提交预设】\n" +
                        "• 需要完善的游戏、英雄、技能标签\n" +
                        "• 提交后将进行审核，通过后可被他人使用\n\n" +
                        "【置顶功能】\n" +
                        "• 点击卡片菜单的置顶按钮\n" +
                        "• 置顶的预设会显示在列表最前面\n");
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    private Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crosshair_presets, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true);
                int color = typedValue.data;
                menuItem.setIcon(tintDrawable(icon, color));
            }
        }
        return true;
    }

    private void toggleFilterOnCurrentPage() {
        int position = viewPager.getCurrentItem();
        Fragment f = pagerAdapter.getFragmentAt(position);

        if (f instanceof PresetPageActions) {
            ((PresetPageActions) f).toggleFilter();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_toggle_search) {
            toggleSearchOnCurrentPage();
            return true;
        } else if (id == R.id.action_toggle_filter) {
            toggleFilterOnCurrentPage();
            return true;
        } else if (id == R.id.action_clear_history) {
            showClearHistoryDialog();
            return true;
        } else if (id == R.id.action_about) {
            showHelpDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // 显示保存预设对话框
    public void showSavePresetDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preset_save, null);

        EditText etName = dialogView.findViewById(R.id.et_preset_name);
        AutoCompleteTextView etGame = dialogView.findViewById(R.id.et_game);
        AutoCompleteTextView etHero = dialogView.findViewById(R.id.et_hero);
        AutoCompleteTextView etSkill = dialogView.findViewById(R.id.et_skill);
        CustomDashedCircleView previewView = dialogView.findViewById(R.id.view_preset_preview);
        TextView tvParams = dialogView.findViewById(R.id.tv_preset_params);

        // 加载历史记录
        ArrayAdapter<String> adapterGame = new ArrayAdapter<>(this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, getHistory("game"));
        ArrayAdapter<String> adapterHero = new ArrayAdapter<>(this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, getHistory("hero"));
        ArrayAdapter<String> adapterSkill = new ArrayAdapter<>(this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, getHistory("skill"));

        etGame.setAdapter(adapterGame);
        etHero.setAdapter(adapterHero);
        etSkill.setAdapter(adapterSkill);

        // 当前配置
        PresetConfig currentConfig = PresetConfig.loadFromPreferences(this);
        etName.setText(currentConfig.name);
        etGame.setText(currentConfig.game);
        etHero.setText(currentConfig.hero);
        etSkill.setText(currentConfig.skill);

        tvParams.setText(buildParamsText(currentConfig));

        previewView.post(() -> {
            applyPreviewToCircle(previewView, currentConfig);
        });

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("保存预设")
                .setView(dialogView)
                .setPositiveButton("保存", (dialog, which) -> {
                    // 获取输入
                    String name = etName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        name = "预设 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .format(System.currentTimeMillis());
                    }

                    String game = etGame.getText().toString().trim();
                    String hero = etHero.getText().toString().trim();
                    String skill = etSkill.getText().toString().trim();

                    // 保存历史
                    addHistory("game", game);
                    addHistory("hero", hero);
                    addHistory("skill", skill);

                    // 设置预设信息
                    currentConfig.name = name;
                    currentConfig.game = game.isEmpty() ? null : game;
                    currentConfig.hero = hero.isEmpty() ? null : hero;
                    currentConfig.skill = skill.isEmpty() ? null : skill;
                    currentConfig.lastModifiedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()).format(System.currentTimeMillis());

                    // 添加到列表并保存
                    presets.add(currentConfig);
                    savePresets();

                    Toast.makeText(this, "预设已保存", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null);

        builder.show();
    }
    // 应用预览到圆圈
    private void applyPreviewToCircle(CustomDashedCircleView circle, PresetConfig preset) {
        // 设置为预览模式
        circle.setPreviewMode(true);

        circle.post(() -> {
            int viewWidth = circle.getWidth() > 0 ? circle.getWidth() : 600;
            int viewHeight = circle.getHeight() > 0 ? circle.getHeight() : 500;

            int presetWidth = preset.ooozx_size_hen;
            int presetHeight = preset.ooozx_size_shu;
            float aspectRatio = (presetWidth > 0) ? (float) presetHeight / presetWidth : 1.0f;

            float padding = 0.1f * viewWidth;
            float availableWidth = viewWidth - padding * 2;
            float availableHeight = viewHeight - padding * 2;
            float mainCircleWidth = availableWidth;
            float mainCircleHeight = mainCircleWidth * aspectRatio;

            if (mainCircleHeight > availableHeight) {
                mainCircleHeight = availableHeight;
                mainCircleWidth = mainCircleHeight / aspectRatio;
            }

            float scale = mainCircleWidth / Math.max(presetWidth, 1);

            Log.d("CrosshairPreview", "viewSize: " + viewWidth + "x" + viewHeight +
                    ", presetSize: " + preset.ooozx_size_hen + "x" + preset.ooozx_size_shu +
                    ", scale: " + scale + ", mainCircle: " + mainCircleWidth + "x" + mainCircleHeight);

            circle.setCircleColor(preset.ooozx_color);
            circle.setCircleAlpha(preset.ooozx_alpha);
            circle.setCircleThickness(Math.max(preset.ooo_circle_thickness * scale, 1));
            circle.setDashLength(preset.ooo_dash_length * scale);
            circle.setGapLength(preset.ooo_gap_length * scale);
            circle.setCircleWidth(mainCircleWidth);
            circle.setCircleHeight(mainCircleHeight);

            // 设置次圆圈
            circle.setShowSmallCircle(preset.ooo_show_small_circle);
            circle.setSmallCircleColor(preset.ooozx_minor_color);
            circle.setSmallCircleAlpha(preset.ooozx_minor_alpha);
            circle.setSmallCircleThickness((int) Math.max(preset.ooo_small_circle_thickness * scale, 1));
            circle.setSmallDashLength(preset.ooo_small_dash_length * scale);
            circle.setSmallGapLength(preset.ooo_small_gap_length * scale);
            circle.setSmallCircleWidth(preset.ooozx_minor_size_hen * scale);
            circle.setSmallCircleHeight(preset.ooozx_minor_size_shu * scale);

            // 设置十字准星
            circle.setShowCross(preset.ooo_show_cross);
            circle.setScaleColor(preset.ooo_cross_color);
            circle.setScaleAlpha(preset.ooo_cross_alpha);
            circle.setShowScales(preset.ooozx_minor_switch);
            circle.setScaleThickness((int) Math.max(preset.ooo_scale_thickness * scale, 1));
            circle.setScaleLength((int)(preset.ooo_scale_length * scale));
            circle.setScaleSpacing((int)(preset.ooo_scale_spacing * scale));
            circle.setScaleStyle(CustomDashedCircleView.ScaleStyle.values()[preset.ooo_scale_style]);
            circle.setScaleStartMode(CustomDashedCircleView.ScaleStartMode.values()[preset.ooo_scale_start_mode]);
            circle.setScaleStartOffset((int)(preset.ooo_scale_start_offset * scale));

            Log.d("CrosshairPreview", "showSmallCircle: " + preset.ooo_show_small_circle + ", showCross: " + preset.ooo_show_cross + ", showScales: " + preset.ooozx_minor_switch);
            circle.requestLayout();
            circle.invalidate();
        });
    }
    // 构建参数文本
    private String buildParamsText(PresetConfig preset) {
        StringBuilder sb = new StringBuilder();

        if (preset.screenWidth > 0 && preset.screenHeight > 0) {
            sb.append("=== 设备信息 ===\n");
            sb.append("分辨率: ").append(preset.screenWidth).append("x").append(preset.screenHeight).append("\n");
            sb.append("DPI: ").append(preset.densityDpi).append("\n");
            sb.append("密度: ").append(String.format("%.2f", preset.density)).append("\n");
            sb.append("纵横比: ").append(String.format("%.2f", preset.aspectRatio)).append("\n");
            if (preset.deviceModel != null) {
                sb.append("设备: ").append(preset.deviceBrand).append(" ").append(preset.deviceModel).append("\n");
            }
            if (preset.androidVersion != null) {
                sb.append("系统: ").append(preset.androidVersion).append("\n");
            }
            sb.append("\n");
        }

        sb.append("=== 主圆圈设置 ===\n");
        sb.append("颜色: #").append(Integer.toHexString(preset.ooozx_color)).append("\n");
        sb.append("透明度: ").append(preset.ooozx_alpha).append("\n");
        sb.append("宽度: ").append(preset.ooozx_size_hen).append("\n");
        sb.append("高度: ").append(preset.ooozx_size_shu).append("\n");
        sb.append("宽高同步: ").append(preset.ooozx_size_sync).append("\n");
        sb.append("粗细: ").append(preset.ooo_circle_thickness).append("\n");
        sb.append("虚线长短: ").append(preset.ooo_dash_length).append("\n");
        sb.append("虚线间距: ").append(preset.ooo_gap_length).append("\n");
        sb.append("位置X: ").append(preset.ooozx_x).append(", Y: ").append(preset.ooozx_y).append("\n\n");

        sb.append("=== 次圆圈设置 ===\n");
        sb.append("开关: ").append(preset.ooo_show_small_circle).append("\n");
        sb.append("颜色: #").append(Integer.toHexString(preset.ooozx_minor_color)).append("\n");
        sb.append("透明度: ").append(preset.ooozx_minor_alpha).append("\n");
        sb.append("宽度: ").append(preset.ooozx_minor_size_hen).append("\n");
        sb.append("高度: ").append(preset.ooozx_minor_size_shu).append("\n");
        sb.append("宽高同步: ").append(preset.ooozx_minor_size_sync).append("\n");
        sb.append("粗细: ").append(preset.ooo_small_circle_thickness).append("\n");
        sb.append("虚线长短: ").append(preset.ooo_small_dash_length).append("\n");
        sb.append("虚线间距: ").append(preset.ooo_small_gap_length).append("\n\n");

        sb.append("=== 中心十字设置 ===\n");
        sb.append("十字开关: ").append(preset.ooo_show_cross).append("\n");
        sb.append("十字颜色: #").append(Integer.toHexString(preset.ooo_cross_color)).append("\n");
        sb.append("十字透明度: ").append(preset.ooo_cross_alpha).append("\n");
        sb.append("刻度开关: ").append(preset.ooozx_minor_switch).append("\n");
        sb.append("刻度厚度: ").append(preset.ooo_scale_thickness).append("\n");
        sb.append("刻度长度: ").append(preset.ooo_scale_length).append("\n");
        sb.append("刻度间距: ").append(preset.ooo_scale_spacing).append("\n");
        sb.append("刻度样式: ").append(preset.ooo_scale_style).append("\n");
        sb.append("起始模式: ").append(preset.ooo_scale_start_mode).append("\n");
        sb.append("起始偏移: ").append(preset.ooo_scale_start_offset).append("\n");

        return sb.toString();
    }

    // 显示编辑预设对话框
    public void showEditPresetDialog(PresetConfig preset, int position) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preset_save, null);

        EditText etName = dialogView.findViewById(R.id.et_preset_name);
        AutoCompleteTextView etGame = dialogView.findViewById(R.id.et_game);
        AutoCompleteTextView etHero = dialogView.findViewById(R.id.et_hero);
        AutoCompleteTextView etSkill = dialogView.findViewById(R.id.et_skill);
        CustomDashedCircleView tvParams = dialogView.findViewById(R.id.view_preset_preview);
        TextView previewView = dialogView.findViewById(R.id.tv_preset_params);

        // 加载历史记录
        ArrayAdapter<String> adapterGame = new ArrayAdapter<>(this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, getHistory("game"));
        ArrayAdapter<String> adapterHero = new ArrayAdapter<>(this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, getHistory("hero"));
        ArrayAdapter<String> adapterSkill = new ArrayAdapter<>(this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, getHistory("skill"));

        etGame.setAdapter(adapterGame);
        etHero.setAdapter(adapterHero);
        etSkill.setAdapter(adapterSkill);

        // 初始化数据
        etName.setText(preset.name);
        etGame.setText(preset.game != null ? preset.game : "");
        etHero.setText(preset.hero != null ? preset.hero : "");
        etSkill.setText(preset.skill != null ? preset.skill : "");

        previewView.setVisibility(View.GONE);
        tvParams.setVisibility(View.GONE);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("编辑预设")
                .setView(dialogView)
                .setPositiveButton("确定", (dialog, which) -> {
                    String name = etName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    String game = etGame.getText().toString().trim();
                    String hero = etHero.getText().toString().trim();
                    String skill = etSkill.getText().toString().trim();

                    // 保存历史
                    addHistory("game", game);
                    addHistory("hero", hero);
                    addHistory("skill", skill);

                    loadPresets();

                    for (PresetConfig p : presets) {
                        if (p.createTime != null && p.createTime.equals(preset.createTime)) {
                            p.name = name;
                            p.game = game.isEmpty() ? null : game;
                            p.hero = hero.isEmpty() ? null : hero;
                            p.skill = skill.isEmpty() ? null : skill;
                            p.lastModifiedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                    Locale.getDefault()).format(System.currentTimeMillis());
                            break;
                        }
                    }

                    savePresets();
                    Toast.makeText(this, "预设已修改", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null);

        builder.show();
    }

    // 显示预设预览
    public void showPresetPreview(PresetConfig preset, int position) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preset_preview, null);
        TextView tvTime = dialogView.findViewById(R.id.tv_dialog_preset_time);
        TextView tvParams = dialogView.findViewById(R.id.tv_preset_params);
        CustomDashedCircleView previewView = dialogView.findViewById(R.id.view_preset_preview);
        FlowTagLayout flowTags = dialogView.findViewById(R.id.flow_tags);
        LinearLayout tvdevice = dialogView.findViewById(R.id.layout_dialog_device_info);
        LinearLayout tvTXT_Time = dialogView.findViewById(R.id.layout_preset_time_info);

        TextView tvdevice2 = dialogView.findViewById(R.id.tv_dialog_device_info);

        tvTXT_Time.setVisibility(View.GONE);

        addTagChip(flowTags, preset.game, R.drawable.ic_round_games_24);
        addTagChip(flowTags, preset.hero, R.drawable.ic_baseline_person_24);
        addTagChip(flowTags, preset.skill, R.drawable.ic_baseline_track_changes_24);

        if (preset.screenWidth > 0 && preset.screenHeight > 0) {
            String deviceTxt = preset.screenWidth + "x" + preset.screenHeight +
                    " • " + preset.densityDpi + " DPI";
            tvdevice2.setText(deviceTxt);
            tvdevice.setVisibility(View.VISIBLE);
        }

        tvParams.setText(buildParamsText(preset));
        tvParams.setVisibility(View.GONE);

        applyPreviewToCircle(previewView, preset);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(preset.name)
                .setView(dialogView)
                .setPositiveButton("应用", (dialog, which) -> {
                    // 应用预设到当前
                    preset.applyToPreferences(this);
                    // 刷新准星
                    if (View_Xfc_Crosshair.crosshairView != null) {
                        View_Xfc_Crosshair.set_circle_main(this);
                    }
                    Toast.makeText(this, "预设已应用", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null);

        builder.show();
    }

    private void addTagChip(FlowTagLayout layout, String text, int iconRes) {
        if (text == null || text.trim().isEmpty()) return;
        CustomChipCardView chip = new CustomChipCardView(this);

        if (iconRes != 0) {
            chip.setIcon(getResources().getDrawable(iconRes, getTheme()));
        }

        chip.setText(text);

        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

        params.setMargins(8, 4, 8, 4);

        layout.addView(chip, params);
    }

    // 删除预设
    public void showDeletePresetDialog(PresetConfig preset, int position) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("删除预设")
                .setMessage("确定要删除预设 \"" + preset.name + "\" 吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // The fragment's object is not one of this list: match by createTime, as edit does.
                    loadPresets();
                    presets.removeIf(p -> p.createTime != null && p.createTime.equals(preset.createTime));
                    savePresets();
                    Toast.makeText(this, "预设已删除", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null);
        builder.show();
    }

    // 置顶/取消置顶
    public void togglePin(PresetConfig preset, int position) {
        preset.isPinned = !preset.isPinned;
        // The fragment's position and object can be filtered or stale: find the stored one by createTime.
        loadPresets();
        position = -1;
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).createTime != null && presets.get(i).createTime.equals(preset.createTime)) position = i;
        }
        if (position < 0) return;

        // 移动到合适位置
        if (preset.isPinned) {
            // 置顶：移动到列表前面
            presets.remove(position);
            presets.add(0, preset);
            Toast.makeText(this, "已置顶", Toast.LENGTH_SHORT).show();
        } else {
            // 取消置顶：移动到列表后面
            presets.remove(position);
            presets.add(preset);
            Toast.makeText(this, "已取消置顶", Toast.LENGTH_SHORT).show();
        }

        savePresets();
    }

    private void showClearHistoryDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("清空标签历史")
                .setMessage("确定要清空所有标签历史记录吗？此操作不可撤销。")
                .setPositiveButton("清空", (dialog, which) -> {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    prefs.edit().remove("history_game").apply();
                    prefs.edit().remove("history_hero").apply();
                    prefs.edit().remove("history_skill").apply();
                    Toast.makeText(this, "标签历史已清空", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null);
        builder.show();
    }
    public void submitForReview(PresetConfig preset) {
        SharedPreferences mPrefs_index = this.getSharedPreferences("preferences_index", MODE_PRIVATE);
        String mUsername = mPrefs_index.getString("user_name", "v");
        String mPassword = mPrefs_index.getString("user_pass", "v");

        if (mUsername.equals("v") || mPassword.equals("v")) {
            Zxjl_Mode.showMessageDialog(this, "此功能需要登陆！您还未登陆账户。");
            return;
        }

        if (TextUtils.isEmpty(preset.game) || TextUtils.isEmpty(preset.hero) || TextUtils.isEmpty(preset.skill)) {
            Zxjl_Mode.showMessageDialog(this, "标签不足，无法提交审核，请补充标签后重试");
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("提交确认")
                .setMessage("是否提交到后台进行审核？审核通过后将展示给其他用户。")
                .setPositiveButton("确定", (dialog, which) -> {
                    submitPreset(preset);
                })
                .setNegativeButton("取消", null);
        builder.show();
    }
    // 提交预设到服务器
    private void submitPreset(PresetConfig preset) {
        try {
            SharedPreferences mPrefs_index = this.getSharedPreferences("preferences_index", MODE_PRIVATE);
            String mUsername = mPrefs_index.getString("user_name", "v");
            String mPassword = mPrefs_index.getString("user_pass", "v");

            preset.captureDeviceInfo(this,preset);

            Log.d("CrosshairPresetSubmit", "设备信息 - 分辨率: " + preset.screenWidth + "x" + preset.screenHeight +
                    ", DPI: " + preset.densityDpi + ", 密度: " + preset.density +
                    ", 纵横比: " + preset.aspectRatio + ", 设备: " + preset.deviceBrand + " " + preset.deviceModel);

            // 转换为JSON
            JSONObject jsonObject = preset.toJson();

            // ========== 添加用户名，但密码不放入JSON中 ==========
            jsonObject.put("username", mUsername);

            // 转换为字符串
            String txt = jsonObject.toString();

            Log.d("CrosshairPresetSubmit", "提交的准星参数: " + txt);

            // 显示加载对话框
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setView(R.layout.dialog_loading).setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();

            // 发送请求
            PostRequest<String> request = OkGo.<String>post("https://crosshair.example/iso/zxzs/new/user/new_api.php?type=submit_crosshair_data")
                    .tag(this)
                    .params("user", mUsername, new boolean[0])
                    .params("pass", mPassword, new boolean[0])
                    .params("txt", txt, new boolean[0]);

            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    dialog.dismiss();
                    try {
                        String jsonResponse = response.body();
                        JSONObject responseObj = new JSONObject(jsonResponse);
                        String title = responseObj.optString("title", "");
                        String content = responseObj.optString("content", "");

                        Log.d("CrosshairPresetSubmit", "服务器返回: title=" + title + ", content=" + content);

                        if ("成功".equals(title)) {
                            Toast.makeText(Activity_CrosshairPresets.this, content, Toast.LENGTH_LONG).show();
                            // 显示服务器返回的内容
                            Zxjl_Mode.showMessageDialog(Activity_CrosshairPresets.this, content);
                        } else {
                            // 显示服务器返回的内容
                            Zxjl_Mode.showMessageDialog(Activity_CrosshairPresets.this, content);
                        }
                    } catch (JSONException e) {
                        Log.e("CrosshairPresetSubmit", "解析响应失败", e);
                        Toast.makeText(Activity_CrosshairPresets.this, "响应解析失败: " + response.body(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    dialog.dismiss();
                    Log.e("CrosshairPresetSubmit", "网络请求失败: " + response.getException());
                    Toast.makeText(Activity_CrosshairPresets.this, "网络请求失败: " + response.getException().getMessage(), Toast.LENGTH_LONG).show();
                    Zxjl_Mode.showMessageDialog(Activity_CrosshairPresets.this, "提交失败\n" + response.getException().getMessage());
                }
            });

        } catch (Exception e) {
            Log.e("CrosshairPresetSubmit", "转换JSON失败", e);
            Toast.makeText(this, "转换失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
