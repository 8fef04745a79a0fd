/*
 * Shows the user's saved crosshair favorites, images or text, in a staggered grid built from one
 * string in the "preferences_index" preferences under "mian_vp1_my_data". That string holds
 * entries shaped like "{type:img,img:NAME,txt:-}" each followed by "FEN", and loadFavorites parses
 * it with JSONObject, which accepts the unquoted keys and values. The floating button appends the
 * current image crosshair as a new entry; tapping a card applies it to the overlay, and
 * long-pressing removes its exact entry text from the string. Every change rewrites the preference
 * and then calls loadFavorites, which rebuilds the shared items list and a new adapter.
 */
package com.norvefen.zxzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.norvefen.zxzs.mods.ImageStore;
import app.util.DeviceUtils;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyFavorites extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ExtendedFloatingActionButton fab;
    private AppBarLayout appBar;
    private FavoritesAdapter adapter;
    /**
     * Shared by reference with each FavoritesAdapter, so the clear() in loadFavorites also empties
     * the list the current adapter is showing.
     */
    private List<FavoriteItem> items = new ArrayList<>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        Zxjl_Mode.applyTheme(this);
        setContentView(R.layout.activity_my_favorites);
        
        // prefs must be set before initViews and loadFavorites, and initViews must run first
        // because loadFavorites changes the visibility of the views it finds.
        prefs = getSharedPreferences("preferences_index", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        initViews();
        loadFavorites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored string each time the screen comes back, so entries added or removed
        // on other screens appear; on first start this runs right after the load in onCreate.
        loadFavorites();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only a grid that loadFavorites has already installed is adjusted; while the empty view
        // is shown there may be no layout manager yet.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // Four columns on wide screens and two otherwise, the same rule loadFavorites uses
            // when it builds the grid.
            int spanCount = DeviceUtils.isWideScreen(this) ? 4 : 2;
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.my_favorites_rec);
        emptyView = findViewById(R.id.my_favorites_empty);
        fab = findViewById(R.id.my_favorites_fab);
        appBar = findViewById(R.id.my_favorites_appbar);
        MaterialToolbar toolbar = findViewById(R.id.my_favorites_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(v -> finish());

        // The offset is negative once the app bar starts collapsing, so the button shrinks to its
        // icon while scrolled and shows its label again when fully expanded.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset < 0) {
                fab.shrink();
            } else {
                fab.extend();
            }
        });

        Zxjl_Mode.bindToolbarAlpha(this, appBar, toolbar);

        // 添加收藏当前准星按钮
        fab.setOnClickListener(v -> {
            // The same file whose presence, together with zx_mod "img", decides in loadFavorites
            // whether this button is visible at all.
            File zxFile = new File(getFilesDir() + File.separator + "imgzx.png");
            if (zxFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(zxFile.getAbsolutePath());
                // If the file cannot be decoded, the click does nothing and no dialog is shown.
                if (bitmap != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle("收藏预览");
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_image, null);
                    ImageView imageView = dialogView.findViewById(R.id.image_view);
                    builder.setView(dialogView);
                    
                    builder.setPositiveButton("收藏", (dialog, which) -> {
                        // The millisecond time makes each saved copy its own file, for example
                        // "myfav_123.png" gives the entry "{type:img,img:myfav_123.png,txt:-}FEN".
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String fileName = "myfav_" + timestamp + ".png";
                        boolean saved = Zxjl_Mode.saveFavoriteImage(this, bitmap, fileName);
                        if (saved) {
                            String Zx_but = prefs.getString("mian_vp1_my_data", "");
                            // The entry is appended only when that exact text is absent, so the
                            // same file name is never listed twice; the success toast and reload
                            // still run either way.
                            if (!StringUtils.contains(Zx_but, "{type:img,img:" + fileName + ",txt:-}FEN"))
                            {prefsEditor.putString("mian_vp1_my_data", Zx_but + "{type:img,img:" + fileName + ",txt:-}FEN");
                            prefsEditor.apply(); // Prefs保存异步
                            prefsEditor.commit();} // Prefs保存同步
                            Toast.makeText(this, "已收藏当前准星", Toast.LENGTH_LONG).show();
                            // Reloading rebuilds the grid so the new card appears without leaving
                            // the screen.
                            loadFavorites();
                        } else {
                            Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                    // The dialog's views exist once show() has run; the bitmap goes into the
                    // preview here.
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void loadFavorites() {
        // Starts from an empty list every time, so repeated calls never duplicate cards.
        items.clear();

        // The add button appears only when the active crosshair mode is "img" and its image file
        // exists.
        String zx_mod = prefs.getString("zx_mod", "txt");
        File zxFile = new File(getFilesDir() + File.separator + "imgzx.png");
        if (zx_mod.equals("img") && zxFile.exists()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        // 加载收藏
        String data = prefs.getString("mian_vp1_my_data", "");
        // An empty string skips straight to the empty view at the end of the method.
        if (!data.equals("")) {
            for (String entry : StringUtils.split(data, "FEN")) {
                // The first piece that is non-empty and wrapped in braces is enough to switch to
                // the grid; entries without such a piece leave the empty view showing.
                String obj = entry.trim();
                // 只要有一条有效记录就显示列表
                if (!obj.isEmpty() && obj.startsWith("{") && obj.endsWith("}")) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Once the grid is chosen, every piece of the string is parsed again from the
                    // start, not only those that passed the brace check.
                    for (String rawEntry : StringUtils.split(data, "FEN")) {
                        try {
                            // Pieces that fail to parse throw JSONException and are logged and
                            // skipped, so one broken entry does not hide the rest.
                            JSONObject json = new JSONObject(rawEntry);
                            String type = json.getString("type");
                            String imgName = json.getString("img");
                            // Line breaks are stored as "<br>" inside the string; for example
                            // "+<br>+" becomes a two-line "+" / "+" label.
                            String txt = StringUtils.replace(json.getString("txt"), "<br>", "\n");
                            // Text entries also carry an img value, so a bitmap is looked up for
                            // every entry, whatever its type.
                            Bitmap bitmap = ImageStore.loadImage(this, imgName);
                            FavoriteItem item = new FavoriteItem(type, bitmap, imgName, txt);
                            items.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    int spanCount = DeviceUtils.isWideScreen(this) ? 4 : 2;

                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                    // A new layout manager and adapter are installed on every load instead of
                    // notifying the old adapter.
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new FavoritesAdapter(items);
                    recyclerView.setAdapter(adapter);
                    // Returning here skips the empty-view fallback below, which is reached only
                    // when no piece passed the check.
                    return;
                }
            }
        }
        // Detaching the adapter stops the grid from holding onto the now-cleared items list.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(null);
    }

    /**
     * Immutable record for one parsed entry. bitmap may be whatever ImageStore.loadImage returned
     * for imgName.
     */
    private static class FavoriteItem {
        private final String type;
        private final String text;
        private final String imageName;
        private final Bitmap bitmap;

        /**
         * Arguments come in the order type, bitmap, imageName, text, which differs from the field
         * order; callers must match this order.
         */
        public FavoriteItem(String type, Bitmap bitmap, String imageName, String text) {
            this.type = type;
            this.text = text;
            this.imageName = imageName;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getImageName() {
            return imageName;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }
    }

    private class FavoritesAdapter extends RecyclerView.Adapter {

        /**
         * A raw List; bindItem casts each element to FavoriteItem.
         */
        private List items;

        public FavoritesAdapter(List items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same card layout as the main list, which also holds a "nice" counter
            // section that bindItem hides.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_mian_pg3, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            bindItem(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(ViewHolder holder, int position) {
            FavoriteItem item = (FavoriteItem) items.get(position);
            // Any type other than "txt" is treated as an image, and the click and long-click
            // handlers later pick their branch from which layout is visible.
            if (!item.getType().equals("txt")) {
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
            }
            holder.niceLayout.setVisibility(View.GONE);

            // Holders are recycled, so the default color is restored first; otherwise a gray card
            // would carry over to an unrelated item.
            holder.cardView.setCardBackgroundColor(holder.defaultCardColor);
            if (!Zxjl_Mode.isNightMode(holder.itemView.getContext())) {
                // In light mode, images whose names contain "jian_w_zx" or "cool_zx" get an opaque
                // gray card instead of the default color.
                if (StringUtils.contains(item.getImageName(), "jian_w_zx")) {
                    holder.cardView.setCardBackgroundColor(0xFFAAAAAA);
                } else if (StringUtils.contains(item.getImageName(), "cool_zx")) {
                    holder.cardView.setCardBackgroundColor(0xFFAAAAAA);
                }
            }

            holder.image.setImageBitmap(item.getBitmap());
            holder.text.setText(item.getText());
            holder.cardView.setOnClickListener(v -> {
                Context context = v.getContext();
                if (holder.imageLayout.getVisibility() == View.VISIBLE) {
                    // The bitmap is loaded again by name when tapped rather than taken from the
                    // item.
                    Bitmap bitmap = ImageStore.loadImage(context, item.getImageName());
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle("准星图标");
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
                    ImageView imageView = dialogView.findViewById(R.id.image_view);
                    builder.setView(dialogView);
                    builder.setPositiveButton("设置", (dialog, which) -> {
                        // The overlay and settings are refreshed only when the image is saved
                        // successfully; a failed save shows nothing and the dialog simply closes.
                        if (Zxjl_Mode.saveWatermarkImage(context, bitmap, item.getImageName())) {
                            View_Xfc_Index.showImageCrosshair(context);
                            IndexFragment.refreshSettings(context);
                            Toast.makeText(context, "已设置准星图标", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.create().show();
                    imageView.setImageBitmap(bitmap);
                }

                if (holder.textLayout.getVisibility() == View.VISIBLE) {
                    CharSequence txt = item.getText();
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle("准星预览");
                    builder.setMessage(txt);
                    builder.setPositiveButton("设置准星", (dialog, which) -> {

                        // The text view of the overlay is shown first, then filled with this
                        // item's text below.
                        View_Xfc_Index.showTextCrosshair(context);

                        // The live overlay is only updated when indexShown is 1. txt_style below
                        // is saved either way, so the choice is kept for later.
                        if (FloatWindowService.indexShown == 1) {
                            View_Xfc_Index.zxTextView.setText((txt));
                            int txt_text_size = prefs.getInt("zx_txt_size", 15);
                            // 先改动字号再恢复
                            View_Xfc_Index.zxTextView.setTextSize(txt_text_size + 1);
                            View_Xfc_Index.zxTextView.setTextSize(txt_text_size - 1);
                            View_Xfc_Index.zxTextView.setTextSize(txt_text_size);
                            View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                            View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                            // The overlay is moved to the stored text crosshair position,
                            // defaulting to 0,0, and the window manager is told to apply the new
                            // layout.
                            FloatWindowService.indexParams.x = prefs.getInt("zx_txt_x", 0);
                            FloatWindowService.indexParams.y = prefs.getInt("zx_txt_y", 0);
                            FloatWindowService.indexWm.updateViewLayout(
                                    FloatWindowService.indexView, FloatWindowService.indexParams);
                        }

                        prefsEditor.putString("txt_style", String.valueOf(txt)); // 保存修改
                        prefsEditor.apply();
                        prefsEditor.commit();

                        Toast.makeText(context, "文本准星符号已设置", Toast.LENGTH_LONG).show();
                        IndexFragment.refreshSettings(v.getContext());
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // The message view can be looked up only after show() has built the dialog,
                    // hence the null check; it enlarges and centers the crosshair preview.
                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);
                        messageText.setTextSize(30);
                    }
                }
            });

            // Returning true consumes the long press, so the tap handler does not also fire.
            holder.cardView.setOnLongClickListener(v -> {
                Context context = v.getContext();
                ListPopupWindow listPopupWindow = new ListPopupWindow(context);
                String[] options = new String[]{"移出收藏"};
                listPopupWindow.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
                listPopupWindow.setAnchorView(v);
                // The popup is given a fixed width of 400 pixels.
                listPopupWindow.setWidth(400);
                listPopupWindow.setOnItemClickListener((parent, view, position1, id) -> {
                    listPopupWindow.dismiss();
                    String data = prefs.getString("mian_vp1_my_data", "");
                    String str;

                    if (holder.imageLayout.getVisibility() == View.VISIBLE) {
                        // Rebuilds the exact text the add button wrote, so only an entry written
                        // in that form is removed; replace drops every copy of it.
                        String myData = "{type:img,img:" + item.getImageName() + ",txt:-}FEN";
                        if (StringUtils.contains(data, myData)) {
                            prefsEditor.putString("mian_vp1_my_data", StringUtils.replace(data, myData, ""));
                            prefsEditor.apply();
                            prefsEditor.commit();
                        }
                    }
                    if (holder.textLayout.getVisibility() == View.VISIBLE) {
                        String text = item.getText();
                        // Reverses the "<br>" conversion from loadFavorites so the rebuilt entry
                        // matches the stored one; "+\n+" becomes
                        // "{type:txt,img:mian_zx1.png,txt:+<br>+}FEN".
                        String escaped = StringUtils.replace(text, "\n", "<br>");
                        str = "{type:txt,img:mian_zx1.png,txt:" + escaped + "}FEN";
                        if (StringUtils.contains(data, str)) {
                            prefsEditor.putString("mian_vp1_my_data", StringUtils.replace(data, str, ""));
                            prefsEditor.apply();
                            prefsEditor.commit();
                        }
                    }

                    // The other screens are also asked to reload from the same preference so their
                    // lists drop the removed entry.
                    loadFavorites(); // 重新加载收藏

                    IndexFragment.loadMyRecords(context);
                    MainIndexFragment.loadMyData(context);

                    Toast.makeText(context, "已移出收藏", Toast.LENGTH_SHORT).show();
                });
                listPopupWindow.show();
                return true;
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            MaterialCardView cardView;
            ColorStateList defaultCardColor;
            ImageView image;
            LinearLayout imageLayout;
            LinearLayout niceLayout;
            TextView niceNumber;
            LinearLayout textLayout;
            TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.item_main_pg3_setzx_cd);
                // Captured from the freshly inflated layout so bindItem can restore the original
                // color on recycled cards.
                defaultCardColor = cardView.getCardBackgroundColor();
                image = itemView.findViewById(R.id.item_main_pg3_setzx_img_img);
                imageLayout = itemView.findViewById(R.id.item_main_pg3_setzx_img_cd);
                textLayout = itemView.findViewById(R.id.item_main_pg3_setzx_txt_cd);
                text = itemView.findViewById(R.id.item_main_pg3_setzx_txt_txt);
                niceLayout = itemView.findViewById(R.id.item_main_pg3_setzx_nice_layout);
                niceNumber = itemView.findViewById(R.id.item_main_pg3_setzx_nice_number);
            }
        }
    }
}
