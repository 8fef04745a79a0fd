/*
 * Builds a tab with three collapsible sections, each shown as a staggered grid through
 * CrosshairAdapter: saved favourites read from a preference string, a recommended list fetched by
 * POST and a "nice" list fetched by GET. onCreateView stores the preferences in static fields,
 * binds the static views, then calls loadData, which reloads favourites, starts both requests
 * unless a VPN is connected or the context is null, and wires the expand toggles. The request
 * callbacks parse JSON arrays into CrosshairItem objects and attach fresh adapters, and onResume
 * rebuilds the favourites grid. Because views, lists and preferences are static, the adapter's
 * click handlers reach them without a fragment reference: a tap opens a bottom sheet that applies
 * an image or text crosshair, and a long press on a favourite removes its entry from the stored
 * string.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.card.MaterialCardView;
import com.norvefen.zxzs.mods.ImageStore;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.util.ArrayList;
import java.util.List;

import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

//首页样式3分页
public class MainIndexFragment  extends Fragment {
    // 定义共享变量prefs
    private static SharedPreferences prefs;
    // 定义偏好设置编辑器prefsEditor
    private static SharedPreferences.Editor prefsEditor;
    // 定义用于显示内容的视图rootView
    static View rootView;
    // 定义存储推荐列表的数据interList
    private static List interList = new ArrayList();
    /**
     * Favourites parsed from the "mian_vp1_my_data" preference; loadMyData clears and refills it
     * on every call, so entries never accumulate across reloads.
     */
    private static List myList = new ArrayList();

    // 定义存储靓爆列表的数据niceList
    private static List niceList = new ArrayList();
    /**
     * Static references set by bindViews; they always point at the most recently inflated root
     * view, which is what the static helpers and adapter callbacks operate on.
     */
    private static RecyclerView interRecycler,myRecycler,niceRecycler;
    // 定义存储空文本的文本视图emptyText
    private static TextView interEmptyText,myEmptyText;
    /**
     * Assigned in bindViews; the expand toggle itself looks its views up again by id from
     * rootView.
     */
    private static RelativeLayout interTopLayout,myTopLayout,niceTopLayout;
    private static LinearLayout interExpandLayout,myExpandLayout,niceExpandLayout;
    static List getInterList(){
        return interList;
    }
    static List getNiceList(){
        return niceList;
    }
    static RecyclerView getInterRecycler(){
        return interRecycler;
    }
    static RecyclerView getNiceRecycler(){
        return niceRecycler;
    }
    static TextView getInterEmptyText() {
        return interEmptyText;
    }
    /**
     * The static nested adapter has no fragment instance, so its click and long-press handlers
     * read and write the shared preferences through these two accessors.
     */
    static SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }
    static SharedPreferences getPrefs(){
        return prefs;
    }
    /**
     * Returns early until bindViews has set myEmptyText, so calling it before the view exists is a
     * no-op; it also needs prefs, which onCreateView assigns before bindViews runs.
     */
    static void loadMyData(Context m){
        if (myEmptyText == null) return;
        myList.clear();
        String zxjlStr = prefs.getString("mian_vp1_my_data", "");
        // An empty stored string means no favourites: the empty-text view is shown and the grid
        // hidden, and the previous adapter is left attached.
        if (zxjlStr.equals("")) {
            myEmptyText.setVisibility(View.VISIBLE);
            myRecycler.setVisibility(View.GONE);
        } else {
            myEmptyText.setVisibility(View.GONE);
            myRecycler.setVisibility(View.VISIBLE);

            // Entries are JSON objects each terminated by "FEN", the same form the long-press
            // removal rebuilds, e.g. "{type:img,img:a.png,txt:-}FEN"; any piece that fails to
            // parse, including an empty one, throws JSONException and is skipped, so one bad entry
            // doesn't drop the others.
            String[] zxjlA = StringUtils.split(zxjlStr, "FEN"); // 记录A
            for (String s : zxjlA) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(s); // 创建JSONObject对象
                            String type = jsonObject1.getString("type"); // 获取type值
                            String img = jsonObject1.getString("img"); // 获取url值
                            String txt = jsonObject1.getString("txt"); // 获取txt值
                            // Newlines are stored as "<br>" because the removal code rebuilds the
                            // text key that way; converting back here gives the grid and sheets
                            // real line breaks.
                            txt = StringUtils.replace(txt, "<br>", "\n");
                            Bitmap bitmap = ImageStore.loadImage(m, img);
                            // nice is fixed at "0" so the badge stays hidden, and mode "my" is
                            // what enables the long-press removal menu in the adapter.
                            CrosshairItem item = new CrosshairItem(type ,bitmap,img ,txt,"0","my");
                            myList.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
            }
            // 根据不同设备绑定不同数量的列
            int spanCount = DeviceUtils.isTablet(m) ? 4 : 2;
            // A new layout manager and adapter are created on every call, so the grid always
            // reflects the freshly rebuilt list.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            myRecycler.setLayoutManager(staggeredGridLayoutManager);
            CrosshairAdapter myAdapter = new CrosshairAdapter(myList);
            myRecycler.setAdapter(myAdapter);
        }
    }
    /**
     * Both lists are cleared before their requests start, and each callback refills its own list,
     * so repeated calls don't duplicate items; when a VPN is connected or m is null no request is
     * sent and those grids stay empty.
     */
    private void loadData(Context m) {
        // 加载我的收藏
        loadMyData(requireActivity());
        // 清空列表
        interList.clear();

        if (!NetworkUtils.isVpnConnected(requireActivity())&&m!=null) {
            // Multipart POST with key=main; with CacheMode.NO_CACHE every call goes to the
            // network, so the cache key and time don't feed the result.
            OkGo.<String>post("https://crosshair.example/iso/zxzs/new/main.php?tion=recomm")
                    .tag(this)
                    .isMultipart(true)
                    .params("key", "main")
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .cacheTime(200)
                    .execute(new StringCallback() {
                        // Only success is handled; on a failed request the section keeps whatever
                        // it showed before.
                        @Override
                        public void onSuccess(Response<String> response) {
                            String str = response.body();
                            // An empty body shows the empty-text view; the adapter below is still
                            // attached, giving an empty grid.
                            if (str.equals("")) {
                                interEmptyText.setVisibility(View.VISIBLE);
                                interRecycler.setVisibility(View.GONE);
                            } else {
                                interEmptyText.setVisibility(View.GONE);
                                interRecycler.setVisibility(View.VISIBLE);

                                // Items are appended inside the loop, so a JSON error part-way
                                // keeps the earlier ones: if the third element lacks "txt", the
                                // first two still appear.
                                try {
                                    JSONArray jsonArray = new JSONArray(str);
                                    // 遍历JSONArray对象，获取每一项的type、img、txt值
                                    for (int b = 0; b < jsonArray.length(); b++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(b); // 获取当前项的JSONObject
                                        String type = jsonObject.getString("type"); // 获取type值
                                        String url = jsonObject.getString("img"); // 获取url值
                                        String txt = jsonObject.getString("txt"); // 获取txt值
                                        // The image is obtained from Zxjl_Mode.loadAssetBitmap
                                        // using the "img" value, which is also kept as the item's
                                        // path for later matching and saving.
                                        Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(m, url);
                                        // Mode "inter" means no long-press menu, and nice "0"
                                        // keeps the badge hidden.
                                        CrosshairItem item = new CrosshairItem(type, bitmap, url, txt, "0", "inter");
                                        interList.add(item);
                                    }
                                } catch (JSONException e) {
                                    // 如果解析JSON数据出错，打印堆栈跟踪信息
                                    e.printStackTrace();
                                }
                            }
                            // Reached for both empty and non-empty bodies, so the grid always gets
                            // a fresh adapter and a span count of 4 on tablets or 2 otherwise.
                            int spanCount = DeviceUtils.isTablet(m) ? 4 : 2;
                            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                            interRecycler.setLayoutManager(staggeredGridLayoutManager);
                            CrosshairAdapter customAdapter = new CrosshairAdapter(interList);
                            interRecycler.setAdapter(customAdapter);
                            //内嵌滑动视图滑动滑动冲突
                            interRecycler.setNestedScrollingEnabled(false);
                        }
                    });
        }
        // 清空列表
        niceList.clear();
        // The nice section has no empty-text view; an empty body just leaves an empty grid.
        if (!NetworkUtils.isVpnConnected(requireActivity())&&m!=null) {
            OkGo.<String>get("https://crosshair.example/iso/zxzs/new/nice/")
                    .tag(this)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .cacheTime(200)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String str = response.body();
                            if (!str.equals("")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(str);
                                    // 遍历JSONArray对象，获取每一项的type、img、txt、nice值
                                    for (int b = 0; b < jsonArray.length(); b++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(b); // 获取当前项的JSONObject
                                        String type = jsonObject.getString("type"); // 获取type值
                                        String url = jsonObject.getString("img"); // 获取url值
                                        String txt = jsonObject.getString("txt"); // 获取txt值
                                        // Unlike the other lists, each entry carries its own
                                        // "nice" value, which the adapter shows as a badge
                                        // whenever it isn't "0".
                                        String nice = jsonObject.getString("nice"); // 获取nice值
                                        Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(m, url);
                                        CrosshairItem item = new CrosshairItem(type, bitmap, url, txt, nice, "inter");
                                        niceList.add(item);
                                    }
                                } catch (JSONException e) {
                                    // 如果解析JSON数据出错，打印堆栈跟踪信息
                                    e.printStackTrace();
                                }
                            }
                            // 根据不同设备绑定不同数量的列
                            int spanCount = DeviceUtils.isTablet(m) ? 4 : 2;
                            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                            niceRecycler.setLayoutManager(staggeredGridLayoutManager);
                            CrosshairAdapter customAdapter = new CrosshairAdapter(niceList);
                            niceRecycler.setAdapter(customAdapter);
                        }
                    });
        }
        // The toggles are wired regardless of network state, after the requests have only been
        // started, so they work before any response arrives.
        setupExpandToggle(R.id.main_index_vp3_top_inter, R.id.main_index_vp3_top_inter_mExpandLayout,R.id.main_index_vp3_top_img_inter);
        setupExpandToggle(R.id.main_index_vp3_top_nice, R.id.main_index_vp3_top_nice_mExpandLayout,R.id.main_index_vp3_top_img_nice);
        setupExpandToggle(R.id.main_index_vp3_top_my, R.id.main_index_vp3_top_my_mExpandLayout,R.id.main_index_vp3_top_img_my);

    }
    private static ImageView niceTopImage,interTopImage,myTopImage;
    /**
     * Must run after rootView is inflated and before loadData or loadMyData, since both write into
     * these static views.
     */
    private void bindViews() {
        interRecycler = rootView.findViewById(R.id.main_index_vp3_rec_inter);
        interEmptyText = rootView.findViewById(R.id.main_index_vp3_rec_tion_inter);
        interTopLayout = rootView.findViewById(R.id.main_index_vp3_top_inter);
        interTopImage = rootView.findViewById(R.id.main_index_vp3_top_img_inter);
        interExpandLayout = rootView.findViewById(R.id.main_index_vp3_top_inter_mExpandLayout);

        myTopLayout = rootView.findViewById(R.id.main_index_vp3_top_my);
        myTopImage = rootView.findViewById(R.id.main_index_vp3_top_img_my);
        myExpandLayout = rootView.findViewById(R.id.main_index_vp3_top_my_mExpandLayout);
        myEmptyText = rootView.findViewById(R.id.main_index_vp3_my_rec_tion);
        myRecycler = rootView.findViewById(R.id.main_index_vp3_my_rec);

        niceTopLayout = rootView.findViewById(R.id.main_index_vp3_top_nice);
        niceTopImage = rootView.findViewById(R.id.main_index_vp3_top_img_nice);
        niceExpandLayout = rootView.findViewById(R.id.main_index_vp3_top_nice_mExpandLayout);
        niceRecycler = rootView.findViewById(R.id.main_index_vp3_rec_nice);
    }
    /**
     * Each call links one header, its expandable body and its arrow icon; the starting visibility
     * comes from the layout.
     */
    private void setupExpandToggle(int topLayoutId, int expandLayoutId, int topImageId) {
        View topLayout = rootView.findViewById(topLayoutId);
        LinearLayout expandLayout = rootView.findViewById(expandLayoutId);
        // 添加一个ImageView来显示展开/折叠状态
        ImageView topImage = rootView.findViewById(topImageId);

        // Each click flips the body's visibility and rotates the arrow to match: a hidden body
        // becomes visible with the icon turned to 180°, and the next click hides it and returns
        // the icon to 0° over 300 ms.
        topLayout.setOnClickListener(v -> {
            // 切换可见性
            boolean isExpanded = expandLayout.getVisibility() == View.VISIBLE;
            if (isExpanded) {
                expandLayout.setVisibility(View.GONE);
            } else {
                expandLayout.setVisibility(View.VISIBLE);
            }
            // 更新顶部按钮图标动画
            float rotation = isExpanded ? 0f : 180f; // 展开时旋转180度，折叠时恢复0度
            topImage.animate()
                    .rotation(rotation)
                    .setDuration(300)
                    .start();
        });
    }

    /**
     * Skipped when the fragment isn't attached; otherwise all three grids get 4 columns on tablets
     * and 2 elsewhere.
     */
    private void updateSpanCount() {
        Context context = getContext();
        if (context == null) return;

        int spanCount = DeviceUtils.isTablet(context) ? 4 : 2;
        setSpanCount(myRecycler, spanCount);
        setSpanCount(interRecycler, spanCount);
        setSpanCount(niceRecycler, spanCount);
    }

    /**
     * Grids without a staggered layout manager yet, such as one whose response hasn't arrived, are
     * left alone; they pick their span count when the adapter is attached.
     */
    private void setSpanCount(RecyclerView recyclerView, int spanCount) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .setSpanCount(spanCount);
            }
        }
    }
    /**
     * Preferences must be stored before bindViews and loadData, because loadMyData reads prefs as
     * soon as the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        //将activity_main_vp3.xml加载到rootView中
        rootView=View.inflate(inflater.getContext(),R.layout.activity_main_vp3, null);
        prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bindViews();
        loadData(getContext());
        return rootView;
    }
    /**
     * Rebuilds the favourites grid from the stored string each time the fragment resumes, so
     * additions or removals show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMyData(requireActivity());
    }
    /**
     * Keeps a reference to the list it was given; the static lists are cleared and refilled in
     * place, and a new adapter is attached after each reload.
     */
    public static class CrosshairAdapter extends RecyclerView.Adapter<CrosshairAdapter.ItemHolder> {
        private List items;
        public CrosshairAdapter(List items) {
            this.items = items;
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            MaterialCardView cardView;
            ImageView image;
            TextView textView;
            LinearLayout imageLayout,textLayout;
            TextView niceNumber;
            LinearLayout niceLayout;
            /**
             * Captured when the holder is created so a recycled card can be returned to its layout
             * colour after having been tinted grey.
             */
            ColorStateList defaultCardColor;
            public ItemHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.item_main_pg3_setzx_cd);
                defaultCardColor = cardView.getCardBackgroundColor();
                image = itemView.findViewById(R.id.item_main_pg3_setzx_img_img);
                imageLayout = itemView.findViewById(R.id.item_main_pg3_setzx_img_cd);
                textLayout = itemView.findViewById(R.id.item_main_pg3_setzx_txt_cd);
                textView = itemView.findViewById(R.id.item_main_pg3_setzx_txt_txt);
                niceLayout = itemView.findViewById(R.id.item_main_pg3_setzx_nice_layout);
                niceNumber =itemView.findViewById(R.id.item_main_pg3_setzx_nice_number);
            }
        }
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context mContext = parent.getContext();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View view = mInflater.inflate(R.layout.item_zx_mian_pg3, parent, false);
            return new ItemHolder(view);
        }
        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {

            // Any type other than "txt" is treated as an image item; the visibility chosen here
            // later decides which sheet a tap opens and which removal key a long press builds.
            final CrosshairItem item = (CrosshairItem)items.get(position);

            if (!item.getType().equals("txt")) {
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
            }
            // The badge appears for any nice value except the string "0".
            if (!item.getNice().equals("0")) {
                holder.niceLayout.setVisibility(View.VISIBLE);
                holder.niceNumber.setText(item.getNice());
            } else {
                holder.niceLayout.setVisibility(View.GONE);
            }
            Context context = holder.imageLayout.getContext();
            // In day mode, paths containing "jian_w_zx" or "cool_zx" get an opaque grey card and
            // every other path gets the default colour back; in night mode the card colour isn't
            // changed here.
            if (!Zxjl_Mode.isNightMode(context)) {
                if (StringUtils.contains(item.getImgPath(), "jian_w_zx")) {
                    holder.cardView.setCardBackgroundColor(0xFFAAAAAA);
                } else if (StringUtils.contains(item.getImgPath(), "cool_zx")) {
                    holder.cardView.setCardBackgroundColor(0xFFAAAAAA);
                } else {
                    holder.cardView.setCardBackgroundColor(holder.defaultCardColor);
                }
            }
            holder.image.setImageBitmap(item.getBitmap());
            holder.textView.setText(item.getTxt());
        // The branch taken depends only on which layout onBindViewHolder made visible for this
        // item.
        holder.cardView.setOnClickListener(v -> {
            Context m = v.getContext();

            if (holder.imageLayout.getVisibility() == View.VISIBLE) {
                // The same two path substrings that grey the card also switch this sheet to its
                // dark theme.
                BottomSheetMessage sheetMessage = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
                // 判断是否为深色主题并设置
                if (StringUtils.contains(item.getImgPath(), "jian_w_zx")) {
                    sheetMessage.setDarkTheme(true);
                } else if (StringUtils.contains(item.getImgPath(), "cool_zx")) {
                    sheetMessage.setDarkTheme(true);
                }
                sheetMessage.show(((FragmentActivity) m).getSupportFragmentManager(), sheetMessage.getTag());

                // Posted to the main looper so the sheet's button and image view are fetched in a
                // later message, after show() has been handled.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The bitmap is reloaded from the item path through ImageStore and used both
                    // for the preview and for saving.
                    Bitmap bitmap = ImageStore.loadImage(m, item.getImgPath());
                    sheetMessage.getNegativeButton().setOnClickListener(view1 -> {
                        // The crosshair is shown, settings refreshed and the toast displayed only
                        // when saving succeeds; the sheet is dismissed either way.
                        if (Zxjl_Mode.saveWatermarkImage(m, bitmap, item.getImgPath())) {

                            View_Xfc_Index.showImageCrosshair(m);

                            IndexFragment.refreshSettings(m);

                            Toast.makeText(m, "已设置准星图标", Toast.LENGTH_LONG).show();

                        }
                        sheetMessage.dismiss();
                    });
                    sheetMessage.getImageView().setImageBitmap(bitmap);
                });
            }

            // Text items get a preview sheet; the text is captured once so the sheet and the
            // stored preference use the same value.
            if (holder.textLayout.getVisibility() == View.VISIBLE) {
                CharSequence text = item.getTxt();
                BottomSheetMessage sheetMessage = new BottomSheetMessage("准星预览", R.drawable.ic_diy_zx, null, "设置准星", "SHOW_TEXT");
                sheetMessage.show(((FragmentActivity) m).getSupportFragmentManager(), sheetMessage.getTag());

                new Handler(Looper.getMainLooper()).post(() -> {
                    sheetMessage.getNegativeButton().setOnClickListener(view2 -> {
                        View_Xfc_Index.showTextCrosshair(m);

                        // Only when the floating index window is shown is its text view updated
                        // directly; otherwise only the saved preference changes below.
                        if (FloatWindowService.indexShown == 1) {
                            View_Xfc_Index.zxTextView.setText(text);
                            // Sizes are set to the stored value plus one, minus one, then the
                            // value itself; with the default 15 that is 16, 14, then 15, ending at
                            // the stored size.
                            View_Xfc_Index.zxTextView.setTextSize(getPrefs().getInt("zx_txt_size", 15) + 1);
                            View_Xfc_Index.zxTextView.setTextSize(getPrefs().getInt("zx_txt_size", 15) - 1);
                            View_Xfc_Index.zxTextView.setTextSize(getPrefs().getInt("zx_txt_size", 15));
                            View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                            View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                            // The floating view is moved to the stored text offsets (default 0,0)
                            // and its layout re-applied through the window manager.
                            FloatWindowService.indexParams.x = getPrefs().getInt("zx_txt_x", 0);
                            FloatWindowService.indexParams.y = getPrefs().getInt("zx_txt_y", 0);
                            FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                        }
                        // 保存文本
                        getPrefsEditor().putString("txt_style", String.valueOf(text));
                        // 提交偏好设置修改
                        getPrefsEditor().apply();
                        // apply() and commit() both write the same pending "txt_style" edit to
                        // "preferences_index"; commit additionally blocks until written.
                        getPrefsEditor().commit();
                        // 显示Toast提示
                        Toast.makeText(m, "文本准星符号已设置", Toast.LENGTH_LONG).show();
                        // 刷新设置
                        IndexFragment.refreshSettings(view2.getContext());
                        sheetMessage.dismiss();
                    });
                    TextView textView = sheetMessage.getTextView();
                    textView.setText(text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(30);
                });
            }
        });

            // Only favourites get a long-press menu; recommended and nice items keep just the tap
            // behaviour.
            if (item.getMode().equals("my")) {
                holder.cardView.setOnLongClickListener(v -> {
                    Context m = v.getContext();
                    if (holder.imageLayout.getVisibility() == View.VISIBLE) {
                        // 创建一个 PopupMenu 弹窗
                        PopupMenu popupMenu = new PopupMenu(m, v);
                        popupMenu.getMenu().add("移出收藏");
                        popupMenu.setOnMenuItemClickListener(item1 -> {
                            String str = getPrefs().getString("mian_vp1_my_data", "");
                            // The removal key must match the stored entry exactly: an image path
                            // "a.png" gives "{type:img,img:a.png,txt:-}FEN", and if it isn't found
                            // nothing is written but both favourite views still reload.
                            String s = "{type:img,img:" + item.getImgPath() + ",txt:-}FEN";
                            if (StringUtils.contains(str, s)) {
                                getPrefsEditor().putString("mian_vp1_my_data", StringUtils.replace(str, s, ""));
                                // 提交偏好设置修改
                                getPrefsEditor().apply();
                                getPrefsEditor().commit();
                            }
                            // Refreshes this grid and IndexFragment's records so both reflect the
                            // edited string.
                            loadMyData(m);
                            IndexFragment.loadMyRecords(m);
                            return true;
                        });
                        popupMenu.show();
                    }
                    if (holder.textLayout.getVisibility() == View.VISIBLE) {
                        PopupMenu popupMenu = new PopupMenu(m, v);
                        popupMenu.getMenu().add("移出收藏");
                        popupMenu.setOnMenuItemClickListener(item1 -> {
                            String str = getPrefs().getString("mian_vp1_my_data", "");
                            // Text favourites use a fixed img value and encode newlines as "<br>",
                            // so text "+\n+" becomes "{type:txt,img:mian_zx1.png,txt:+<br>+}FEN".
                            String s = "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(item.getTxt(), "\n", "<br>") + "}FEN";
                            if (StringUtils.contains(str, s)) {
                                getPrefsEditor().putString("mian_vp1_my_data", StringUtils.replace(str, s, ""));
                                // 提交偏好设置修改
                                getPrefsEditor().apply();
                                getPrefsEditor().commit();
                            }
                            loadMyData(m);
                            IndexFragment.loadMyRecords(m);
                            return true;
                        });
                        popupMenu.show();
                    }
                    // Returning true consumes the long press, so the tap listener on the same card
                    // isn't also fired.
                    return true;
                });
            }

        }
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The field named bitmap holds the type string and img holds the Bitmap; getType returns
     * bitmap and getBitmap returns img.
     */
    private static class CrosshairItem {
        private final String bitmap;
        private final String txt;
        private final String imgPath;
        private final Bitmap img;
        private final String nice;
        private final String mode;
        public CrosshairItem(String type, Bitmap image,String path, String text,String n, String m) {
            bitmap=type;
            txt = text;
            imgPath = path;
            nice = n;
            img = image;
            mode = m;
        }
        public Bitmap getBitmap() {
            return img;
        }
        public String getImgPath() { return imgPath;}
        public String getNice() {
            return nice;
        }
        public String getMode() {
            return mode;
        }
        public String getTxt() {
            return txt;
        }
        public String getType() {
            return bitmap;
        }
    }
    /**
     * Recomputes the column count on configuration changes such as rotation, so a grid can switch
     * between 2 and 4 columns without reloading its data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
    }
}
