package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.util.ThemeUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing shared text crosshair symbols from the server, with a file cache used when the
 * fetch fails. Preferences and the editor are static and only assigned in onCreate, so the static
 * accessors return null until an instance has been created.
 */
public class Activity_Gxzx extends AppCompatActivity {

    public static CoordinatorLayout mainLayout;
    public static AppBarLayout appBar;
    public static Toolbar toolbar;
    private RecyclerView recyclerView;
    private ExtendedFloatingActionButton floatingButton;
    private List<ZxItem> items = new ArrayList<>();
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;

    /**
     * One entry of the server list. Every field keeps the server's string as it came, including
     * the like count.
     */
    private class ZxItem {
        private final String id;
        private final String symbol;
        private final String user;
        private final String time;
        private final String likes;

        public ZxItem(String id, String symbol, String user, String time, String likes) {
            this.id = id;
            this.symbol = symbol;
            this.user = user;
            this.time = time;
            this.likes = likes;
        }

        public String getId() {
            return id;
        }

        public String getUser() {
            return user;
        }

        public String getLikes() {
            return likes;
        }

        public String getTime() {
            return time;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Binds entries to cards and handles the preview/apply, like and favourite taps on each card.
     */
    public static class ZxAdapter extends RecyclerView.Adapter {
        private List<ZxItem> items;

        public ZxAdapter(List<ZxItem> items) {
            this.items = items;
        }

        @Override
        public ZxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gxzx, parent, false);
            return new ZxViewHolder(view);
        }

        /**
         * Favourites are one preference string of concatenated markers
         * "{type:txt,img:mian_zx1.png,txt:<symbol>}FEN". A card is highlighted when its marker
         * occurs anywhere in that string.
         */
        public void bindItem(ZxViewHolder holder, int position) {
            ZxItem item = items.get(position);
            holder.text.setText(item.getSymbol());
            holder.nameView.setText(item.getUser());
            holder.timeView.setText(item.getTime());
            holder.likeText.setText(item.getLikes());

            //如果点过收藏，变色
            if (StringUtils.contains(preferences.getString("mian_vp1_my_data", ""), "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(item.getSymbol(), "\n", "<br>") + "}FEN")) {
                holder.favoriteImage.setColorFilter(0xFFFFC400);
            }
            //点击替换准星样式
            holder.card.setOnClickListener(view -> {
                CharSequence sequence = item.getSymbol();
                /*点击预览*/
                BottomSheetMessage panelDialog = new BottomSheetMessage("准星预览", R.drawable.ic_diy_zx, null, "设置准星", "SHOW_TEXT");
                panelDialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), panelDialog.getTag());
                new Handler(Looper.getMainLooper()).post(() -> {
                    panelDialog.getNegativeButton().setOnClickListener(item1 -> { /*设置准星*/
                        View_Xfc_Index.showTextCrosshair(item1.getContext());
                        // The floating view only changes when indexShown is 1. The symbol is
                        // stored under "txt_style" in every case.
                        if (FloatWindowService.indexShown == 1) {
                            View_Xfc_Index.zxTextView.setText(sequence);//设置准文本
                            //设置准星大小
                            View_Xfc_Index.zxTextView.setTextSize(getPreferences().getInt("zx_txt_size", 15) + 1);
                            // Only the last call sets the final size, which is the stored
                            // "zx_txt_size" (15 if unset). Before that the size passes through 16
                            // and 14.
                            View_Xfc_Index.zxTextView.setTextSize(getPreferences().getInt("zx_txt_size", 15) - 1);
                            View_Xfc_Index.zxTextView.setTextSize(getPreferences().getInt("zx_txt_size", 15));
                            //显示文本准星，隐藏图片准星
                            View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                            View_Xfc_Index.zxImageView.setVisibility(View.GONE);

                            // The position comes from "zx_txt_x" and "zx_txt_y", 0 when unset.
                            // updateViewLayout moves the floating view that is already added.
                            FloatWindowService.indexParams.x = getPreferences().getInt("zx_txt_x", 0);//设置准星X坐标
                            FloatWindowService.indexParams.y = getPreferences().getInt("zx_txt_y", 0);//设置准星y坐标
                            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);//更新准星位置
                        }
                        //保存准星文本
                        getEditor().putString("txt_style", String.valueOf(sequence));
                        getEditor().apply();
                        getEditor().commit();
                        // Toast duration 1 is LENGTH_LONG.
                        Toast.makeText(item1.getContext(), "文本准星符号已设置", Toast.LENGTH_LONG).show();
                        panelDialog.dismiss();
                    });
                    TextView textView = panelDialog.getTextView();
                    textView.setText(sequence);
                    // 17 is Gravity.CENTER, which is CENTER_HORIZONTAL 1 combined with
                    // CENTER_VERTICAL 16.
                    textView.setGravity(17);
                    textView.setTextSize(30.0F);
                });
            });
            //点赞，只能点击一次
            holder.likeImage.setOnClickListener(view -> {
                //判断点赞数量是否最小值
                if (holder.likeCountText.getText().toString().equals("0")) {
                    // A like is sent only while the hidden counter reads "0". ZxLikeCallback sets
                    // it to "1" on success, so later taps on this holder send nothing. With a VPN
                    // connected the tap does nothing and shows no message.
                    String url = "https://api.example/iso/zxzs/new/user/new_api.php?type=zx_txt_dizans"; //post的网址
                    if (!NetworkUtils.isVpnConnected(view.getContext())) {
                        PostRequest<String> postRequest = OkGo.<String>post(url)//传入网站
                                .isMultipart(true)
                                .params("id", item.getId(), new boolean[0])//提交参数
                                .cacheTime(200)//缓存时间
                                .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                .headers("X-Requested-With", "XMLHttpRequest");//将异步请求标头发送到服务器
                        // ZxLikeCallback shows the response text as the new count.
                        postRequest.execute(new ZxLikeCallback(this, holder));
                    }

                }
            });
            //点击收藏或取消收藏
            holder.favoriteImage.setOnClickListener(view -> {
                //判断收藏数据是否已经存在此数据
                String prefs_data = preferences.getString("mian_vp1_my_data", "");
                //先判断包不包含数据
                String txt1 = "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(item.getSymbol(), "\n", "<br>") + "}FEN";
                // Adding appends the marker with line breaks turned into "<br>", as removal expects.
                if (!StringUtils.contains(prefs_data, txt1)) {//不包含执行收藏
                    prefs_data = prefs_data + txt1;
                    getEditor().putString("mian_vp1_my_data", prefs_data);//保存收藏数据
                    getEditor().apply();
                    getEditor().commit();
                    holder.favoriteImage.setColorFilter(0xFFFFC400);
                    Toast.makeText(view.getContext(), "收藏成功", Toast.LENGTH_LONG).show();

                } else {//包含取消收藏
                    //二次判断
                    String prefs_data1 = preferences.getString("mian_vp1_my_data", "");
                    //判断是否包含替换后的文本
                    String txt2 = "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(item.getSymbol(), "\n", "<br>") + "}FEN";
                    // Removal looks for the marker with line breaks turned into "<br>". The
                    // preference is rewritten only when that marker is found, but the icon colour
                    // and toast change either way.
                    if (StringUtils.contains(prefs_data1, txt2)) {
                        getEditor().putString("mian_vp1_my_data", StringUtils.replace(prefs_data, txt2, ""));//替换成空
                        getEditor().apply();
                        getEditor().commit();
                    }
                    holder.favoriteImage.setColorFilter(ThemeUtils.getAccentColor(view.getContext()));
                    Toast.makeText(view.getContext(), "取消收藏", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ZxViewHolder) holder, position);
        }

        static class ZxViewHolder extends RecyclerView.ViewHolder {
            TextView text;
            TextView nameView;
            TextView timeView;
            CardView card;
            ImageView likeImage;
            TextView likeText;
            TextView likeCountText;
            ImageView favoriteImage;

            public ZxViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.gxzx_txt);
                nameView = itemView.findViewById(R.id.gxzx_name);
                timeView = itemView.findViewById(R.id.gxzx_time);
                card = itemView.findViewById(R.id.gx_item_cd);
                likeImage = itemView.findViewById(R.id.gx_item_zan_image);
                likeText = itemView.findViewById(R.id.gx_item_zan_txt);
                likeCountText = itemView.findViewById(R.id.gx_item_zan_txt_tion);
                favoriteImage = itemView.findViewById(R.id.gx_item_shouchang_image);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_gxzx);
        // The adapter and callbacks read these static fields, so every new instance replaces them
        // for all readers.
        preferences = getSharedPreferences("preferences_index", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        initViews();
        setupFloatingButton();
    }

    private void initViews() {
        mainLayout = findViewById(R.id.gxzx_main);
        appBar = findViewById(R.id.gxzx_appbar);
        toolbar = findViewById(R.id.gxzx_toolbar);
        recyclerView = findViewById(R.id.gxzx_rec);
        floatingButton = findViewById(R.id.gxzx_fab);
        SwipeRefreshLayout refreshLayout = findViewById(R.id.gxzx_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this::reloadData);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The button moves twice the app bar offset, so an offset of -40 gives translationY
            // 80. A negative offset (bar collapsing) calls shrink(), and an offset of 0 calls extend().
            floatingButton.setTranslationY(-verticalOffset - verticalOffset);
            if (verticalOffset < 0) {
                floatingButton.shrink();
            } else {
                floatingButton.extend();
            }
        });
    }

    private void setupFloatingButton() {

        // The first load starts before the button is wired.
        fetchData();
        Activity_Gxzx activity = this;
        floatingButton.setOnClickListener(view -> {
            BottomSheetMessage panelDialog = new BottomSheetMessage("提交准星", R.drawable.ic_round_edit_24, null, "提交", "SHOW_EDITTEXT");
            panelDialog.show(getSupportFragmentManager(), panelDialog.getTag());
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                //点击提交数据
                panelDialog.getNegativeButton().setOnClickListener(v -> {
                    TextInputLayout text = panelDialog.getEditTextLayout();// 获取输入框控件
                    String value = text.getEditText().getText().toString();// 获取EditText里输入的内容
                    // Empty input only shows an error on the field and sends nothing.
                    if (!value.equals("")) { //如果输入的不为空则调用提交代码
                        if (NetworkUtils.isInternetAvailable(v.getContext())) {// 根据网络状态执行
                            // "user_name" and "user_pass" default to "v", which counts as not
                            // logged in. If either one is "v", the login prompt appears instead of
                            // a request.
                            String user = preferences.getString("user_name", "v");
                            String pass = preferences.getString("user_pass", "v");
                            if (user.equals("v") || pass.equals("v")) {
                                panelDialog.dismiss();
                                BottomSheetMessage ps = new BottomSheetMessage("错误", R.drawable.ic_baseline_error_24, "登陆", "关闭", "SHOW_TEXT");
                                ps.show(getSupportFragmentManager(), ps.getTag());
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(() -> {
                                    ps.getNegativeButton().setOnClickListener(v1 -> ps.dismiss());
                                    ps.getPositiveButton().setOnClickListener(v1 -> {
                                        ps.dismiss();
                                        // Closes this screen and switches MainActivity's pager to
                                        // page 3.
                                        finish();
                                        MainActivity.viewPager.setCurrentItem(3);

                                    });
                                    ps.getTextView().setText("你还没有登陆账号，是否需要前往登陆？");
                                });
                            } else {
                                // While a VPN is connected the submission is not sent. The sheet
                                // closes and a message is shown.
                                if (!NetworkUtils.isVpnConnected(getApplicationContext())) {
                                    PostRequest<String> postRequest = OkGo.<String>post("https://api.example/iso/zxzs/new/user/new_api.php?type=set_zx_txt")
                                            .isMultipart(true)
                                            .params("user", user, new boolean[0])//提交参数
                                            .params("pass", pass, new boolean[0])//提交参数
                                            .params("txt", value, new boolean[0])//提交参数
                                            .cacheTime(200)//缓存时间
                                            .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                            .headers("X-Requested-With", "XMLHttpRequest");//将异步请求标头发送到服务器
                                    postRequest.execute(new ZxSubmitCallback(activity, panelDialog));// 发送请求并获取服务器返回的数据


                                } else {
                                    panelDialog.dismiss();
                                    Zxjl_Mode.showMessageDialog(activity, "请关闭游戏加速器或VPN重试！");
                                }
                            }
                        } else {
                            panelDialog.dismiss();
                            Zxjl_Mode.showMessageDialog(activity, "请检查网络后重试！");
                        }
                    } else {
                        text.setError("不能为空");
                    }
                });
                //编辑框hint 和文本
                TextInputLayout text = panelDialog.getEditTextLayout();// 获取输入框控件
                // The length filter limits input to two characters. setMaxEms(1) only affects the
                // field width.
                text.getEditText().setText("");
                //设置输入框输入最大字符
                text.getEditText().setMaxEms(1);
                text.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                //设置hint值
                text.setHint("准星符号");
            });
        });
    }

    /**
     * Items are cleared before the request. parseJson refills them once a response or the cache is
     * parsed.
     */
    private void reloadData() {
        items.clear();
        fetchData();
    }

    private void fetchData() {
        // No request is made while a VPN is connected, and the spinner is stopped instead. The
        // request skips the HTTP cache (NO_CACHE). The offline fallback is the file written by
        // saveCache.
        if (!NetworkUtils.isVpnConnected(getApplicationContext())) {
            String url = "https://api.example/iso/zxzs/new/user/new_api.php?type=get_zx_txt";
            SwipeRefreshLayout refreshLayout = findViewById(R.id.gxzx_refresh_layout);
            refreshLayout.setRefreshing(true);
            Log.d("TAG", "get_zxdata: 优先获取网络数据");
            GetRequest<String> getRequest = OkGo.<String>get(url).tag(this).cacheKey("cacheKey").cacheMode(CacheMode.NO_CACHE).cacheTime(2000L);
            getRequest.execute(new ZxRefreshCallback(this, refreshLayout));
        } else {
            Toast.makeText(this, "请关闭 VPN 后重试！", Toast.LENGTH_SHORT).show();
            SwipeRefreshLayout refreshLayout = findViewById(R.id.gxzx_refresh_layout);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Writes the current time in milliseconds as decimal text and replaces the file (mode 0 is
     * MODE_PRIVATE). Write errors are only logged.
     */
    void updateCacheTime() {
        //将当前时间保存到缓存时间文件
        FileOutputStream stream = null;

        try {
            stream = this.openFileOutput("zxzx_cache_date.txt", 0);
            String timeText = System.currentTimeMillis() + "";
            stream.write(timeText.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Overwrites the cache file with the raw response body. Errors are only logged.
     */
    void saveCache(String response) {
        //缓存文件
        FileOutputStream fileOutputStream1 = null;
        try {
            fileOutputStream1 = this.openFileOutput("zxzx_cache.json", 0);
            fileOutputStream1.write(response.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream1 != null) {
                    fileOutputStream1.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns null when the file is missing or can't be read. Lines are joined without separators,
     * so line breaks in the file are dropped. An empty file gives "".
     */
    String readCache() {
        StringBuilder builder = new StringBuilder();

        FileInputStream stream = null;
        BufferedReader bufferedReader = null;
        try {
            stream = this.openFileInput("zxzx_cache.json");
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String str_data;
            while ((str_data = bufferedReader.readLine()) != null) {
                builder.append(str_data);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
        return builder.toString();
    }


    /**
     * Parses on a worker thread and touches the list and RecyclerView only on the UI thread. It
     * expects keys "1" to "n", where n is the object's size. Each key holds a JSON string with ID,
     * 准星, 用户, 时间 and 赞. Any missing key or field discards the whole result and shows a toast.
     */
    void parseJson(String response, boolean isfreshen) {
        new Thread(() -> {
            Context applicationContext = Activity_Gxzx.this.getApplicationContext();
            try {
                JSONObject jsonObject = new JSONObject(response);
                List<ZxItem> local_data = new ArrayList<>();//解析获取到的数据
                //首先把最大文本编号取出来
                for (int i = jsonObject.length(); i > 0; i--) {
                    String entryData = jsonObject.getString(String.valueOf(i));
                    JSONObject jsonObject2 = new JSONObject(entryData);//拟获取解析后的每一个数据
                    String id = jsonObject2.getString("ID");
                    String symbol = jsonObject2.getString("准星");
                    String user = jsonObject2.getString("用户");
                    String time = jsonObject2.getString("时间");
                    String likes = jsonObject2.getString("赞");
                    local_data.add(new ZxItem(id, symbol, user, time, likes));//加入到数据列表中
                }
                runOnUiThread(() -> {
                    items.clear();
                    items.addAll(local_data);

                    int columns = DeviceUtils.isTablet(applicationContext) ? 4 : 2; // 在平板上设置为4列，在手机上设置为2列

                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    // A new layout manager and adapter are set on every load.
                    ZxAdapter adapter = new ZxAdapter(items);
                    recyclerView.setAdapter(adapter);
                });
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(Activity_Gxzx.this, "数据解析失败，请检查链接或网络状态！", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * One shared editor instance. Callers apply and commit through it.
     */
    static SharedPreferences.Editor getEditor() {
        return preferencesEditor;
    }

    static SharedPreferences getPreferences() {
        return preferences;
    }
}
