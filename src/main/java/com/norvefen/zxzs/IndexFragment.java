/*
 * Builds the app's home page. At the top are four toggle cards that start or stop floating
 * crosshair overlays. Below them sit an announcement card, a grid of server-recommended crosshairs
 * and a grid of the user's saved crosshairs, followed by cards that open other settings screens.
 * onCreateView inflates the page, binds the views into static fields, wires the listeners (which
 * also starts two network requests and builds the saved grid) and then refreshes from preferences.
 * onResume reloads the saved records, re-syncs the switches and restores the card layout. The
 * fields are static so that refreshSettings, loadMyRecords and the adapter's click handlers can
 * update the most recently inflated page.
 */
package com.norvefen.zxzs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.crosshair.CrosshairOverlay;
import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.norvefen.zxzs.mods.ImageStore;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;
import com.norvefen.zxzs.view.View_Xfc_Index;
import com.norvefen.zxzs.widget.cy.HomePageCardItemView;
import com.norvefen.zxzs.widget.cy.HomePageFirstOneItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment {

    /**
     * Reassigned on every onCreateView. refreshSettings treats null as "page not created yet" and
     * does nothing.
     */
    static View rootView;
    private static HomePageCardItemView ggCard;
    private static MaterialCardView noteTxtCard;
    private static TextView noteTxt;
    private static ImageView topItem1Image;
    private static TextView topItem1Text;
    private static MaterialCardView topItem1Card, topItem2Card, topItem3Card, topItem4Card;
    public static MaterialSwitch topItem1Switch, topItem2Switch, topItem3Switch, topItem4Switch;
    private static HomePageFirstOneItemView myRecTextLay;
    private static TextView interRecTitle;
    private static CardView myRecCard;
    private static RecyclerView interRecView, myRecView;
    private static CardView gaojiCard, dongtaiCard, diyCard, jichuCard, shiziCard, yuanCard, jiguangCard;
    public static HomePageCardItemView trialCard;
    private static CardView settingCard, fkCard;
    /**
     * Points at the "preferences_index" file. onCreateView and loadMyRecords each reopen it, and
     * the adapter's click handlers write through prefsEditor.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Holds ZxItem tiles from the recommendation request. The request callback clears and refills
     * it, and the adapter reads this same list rather than a copy.
     */
    private static List interItems = new ArrayList<>();
    /**
     * Holds ZxItem tiles parsed from the saved "mian_vp1_my_data" string. Both setupListeners and
     * loadMyRecords fill it, and only loadMyRecords clears it first.
     */
    private static List myItems = new ArrayList<>();
    private boolean firstRun = true; // 是否为第一次运行
    private boolean compactMode = false; // 布局模式标志 (false: 正常高度, true: 短高度)

    /**
     * The inner text rows of the four top cards. The two card-layout methods switch their
     * RelativeLayout rules between bottom-aligned and vertically centred.
     */
    private LinearLayout topItem1Layout, topItem2Layout, topItem3Layout, topItem4Layout;
    private GridLayout topGridLayout;

    public static LinearLayout noteLayout, interLayout, myLayout;

    /**
     * 动态调整卡片为正常高度 (144dp) - 适用于GridLayout和LinearLayout父容器
     */
    private void applyTallCardLayout(MaterialCardView card, LinearLayout l) {
        // 获取父容器的类型
        ViewGroup parent = (ViewGroup) card.getParent();
        
        // The parent's type decides which LayoutParams class to build. Only the size changes,
        // because the margins are copied from the card's current params.
        if (parent instanceof GridLayout) {
            // 处理GridLayout中的卡片
            GridLayout.LayoutParams old = (GridLayout.LayoutParams) card.getLayoutParams();
            
            // Fresh params replace the old ones. A width of 0 with a column weight of 1f shares
            // the grid width equally, so with 2 columns each card gets about half the row minus
            // margins.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // 设置卡片本身的尺寸为144dp
            lp.width = 0; // 使用权重布局
            lp.height = dpToPx(144);
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
            card.setLayoutParams(lp);
        } else if (parent instanceof LinearLayout) {
            // 处理LinearLayout中的卡片
            LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) card.getLayoutParams();
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(144)
            );
            lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
            card.setLayoutParams(lp);
        }

        // 调整内部LinearLayout
        if (l.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // Tall mode pins the text row to the card's bottom edge with no left margin. This
            // undoes the centring and 68dp inset applied by applyShortCardLayout.
            RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) l.getLayoutParams();
            rel.removeRule(RelativeLayout.CENTER_VERTICAL);
            rel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rel.leftMargin = 0;
            l.setLayoutParams(rel);
        }
    }

    /**
     * Converts density-independent pixels using the display density and rounds to the nearest
     * pixel. For example, at density 2.75, 144dp is 396px and 82dp is 225.5, which rounds to
     * 226px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return  Math.round(dp * displayMetrics.density);
    }

    /**
     * 动态调整卡片为短高度 (82dp) - 适用于GridLayout和LinearLayout父容器
     */
    private void applyShortCardLayout(MaterialCardView card, LinearLayout l) {
        // 获取父容器的类型
        ViewGroup parent = (ViewGroup) card.getParent();
        
        if (parent instanceof GridLayout) {
            // 处理GridLayout中的卡片
            GridLayout.LayoutParams old = (GridLayout.LayoutParams) card.getLayoutParams();

            // No weighted columnSpec is set here. The card fills its cell with MATCH_PARENT, which
            // works with the single column that enableCompactLayout sets right after.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // 设置卡片本身的尺寸为82dp
            lp.width = GridLayout.LayoutParams.MATCH_PARENT;
            lp.height = dpToPx(82);
            lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
            card.setLayoutParams(lp);
        } else if (parent instanceof LinearLayout) {
            // 处理LinearLayout中的卡片
            LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) card.getLayoutParams();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(82)
            );
            lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
            card.setLayoutParams(lp);
        }

        // 调整内部LinearLayout
        if (l.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // Short mode centres the text row vertically and shifts it 68dp from the left.
            // applyTallCardLayout reverses both changes.
            RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) l.getLayoutParams();
            rel.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rel.addRule(RelativeLayout.CENTER_VERTICAL);
            rel.leftMargin = dpToPx(68);
            l.setLayoutParams(rel);
        }
    }

    /**
     * 应用紧凑布局 (82dp高度) 并设为单列；on为true时改为正常布局
     */
    public void enableCompactLayout(boolean on) {
        // Passing false shortens all four cards, collapses the grid to one column and records
        // compactMode as true. Passing true delegates to enableExpandedLayout(true), so both
        // public methods end in the same state for true.
        if (!on) { // 当on为false时应用紧凑布局
            applyShortCardLayout(topItem1Card, topItem1Layout);
            applyShortCardLayout(topItem2Card, topItem2Layout);
            applyShortCardLayout(topItem3Card, topItem3Layout);
            applyShortCardLayout(topItem4Card, topItem4Layout);
            topGridLayout.setColumnCount(1);
            topGridLayout.requestLayout();
            compactMode = true; // 设置标志位为紧凑模式
        } else {
            enableExpandedLayout(on);
        }
    }

    /**
     * 应用正常布局 (144dp高度)
     */
    public void enableExpandedLayout(boolean on) {
        // A false argument does nothing at all, so compactMode and the grid keep their current
        // state.
        if (on) { // 当on为true时应用正常布局
            Context context = getContext();
            applyTallCardLayout(topItem1Card, topItem1Layout);
            applyTallCardLayout(topItem2Card, topItem2Layout);
            applyTallCardLayout(topItem3Card, topItem3Layout);
            applyTallCardLayout(topItem4Card, topItem4Layout);
            // Column count depends on screen width: 4 columns on a wide screen, otherwise 2, so
            // four cards form one row or two rows of two.
            int n = DeviceUtils.isWideScreen(context) ? 4 : 2;
            topGridLayout.setColumnCount(n);
            topGridLayout.requestLayout();
            compactMode = false; // 设置标志位为正常模式
        }
    }

    /**
     * 在屏幕方向改变时切换列数
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rebuilds the grid after a rotation. Compact mode only needs its single column restored,
        // while expanded mode re-runs the whole tall layout so the 4-or-2 column choice is
        // re-evaluated for the new width.
        super.onConfigurationChanged(newConfig);
        // 根据当前模式保持布局选择
        if (compactMode) {
            topGridLayout.setColumnCount(1);
            topGridLayout.requestLayout();
        } else {
            enableExpandedLayout(true);
        }
        updateGridSpans();
    }

    private void updateGridSpans() {

        // Skips the update while the fragment is detached from a context.
        if (getContext() == null)
            return;
        // Both grids are kept at 3 staggered columns whatever the orientation.
        setSpanCount(interRecView, 3);
        setSpanCount(myRecView, 3);

    }

    /**
     * Only changes a RecyclerView that already has a StaggeredGridLayoutManager. A null view, a
     * missing manager or any other manager type is left untouched.
     */
    private void setSpanCount(RecyclerView rv, int spans) {
        if (rv != null && rv.getLayoutManager() != null) {
            if (rv.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) rv.getLayoutManager()).setSpanCount(spans);
            }
        }
    }

    /**
     * One tile in either grid. source is "inter" for recommended tiles and "my" for saved ones;
     * only "my" tiles get the long-press removal menu.
     */
    static class ZxItem {

        private final String type;
        private final String text;
        private final String img;
        private final boolean more;
        private final String badge;
        private final Bitmap bitmap;
        private final String source;

        /**
         * Builds the trailing "more" tile. Its strings are empty and its badge is "0", but
         * bindItem returns before reading them because isMore is true.
         */
        public ZxItem(boolean more, String source) {
            this.type = "";
            this.text = "";
            this.img = "";
            this.more = more;
            this.badge = "0";
            this.bitmap = null;
            this.source = source;
        }

        /**
         * A content tile. type "txt" shows the text, and any other type shows the bitmap. badge
         * "0" hides the count, and any other value is shown as given.
         */
        public ZxItem(String type, Bitmap bitmap, String img, String text, @NonNull String badge, @NonNull String source) {
            this.type = type;
            this.text = text;
            this.img = img;
            this.more = false;
            this.badge = badge;
            this.bitmap = bitmap;
            this.source = source;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getImg() {
            return img;
        }

        public String getBadge() {
            return badge;
        }

        public String getSource() {
            return source;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public boolean isMore() {
            return more;
        }

    }

    /**
     * Binds ZxItem tiles. View type 1 is the "more" tile, which jumps to the third page of
     * MainActivity's pager. View type 0 is a crosshair tile whose tap opens a preview sheet that
     * can apply it.
     */
    public static class ZxItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List items;

        public ZxItemAdapter(@NonNull List items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast always holds because onCreateViewHolder only ever returns ItemHolder.
            bindItem((ZxItemAdapter.ItemHolder) holder, position);
        }

        public void bindItem(@NonNull ItemHolder holder, int position) {
            ZxItem item = (ZxItem) items.get(position);
            // A "more" holder only has moreCard bound, and its other fields are null. Returning
            // here keeps the code below from touching them.
            if (item.isMore()) {
                holder.moreCard.setOnClickListener((view) -> {
                    MainActivity.viewPager.setCurrentItem(2);
                });
                return;
            }
            // Shows exactly one of the two layouts for the tile. The click handler later tests
            // these visibilities to decide between image handling and text handling.
            if (!item.getType().equals("txt")) {
                holder.textLayout.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
            }
            // Compares the badge against the string "0" rather than a number, so "00" or "" would
            // still be shown.
            if (!item.getBadge().equals("0")) {
                holder.niceLayout.setVisibility(View.VISIBLE);
                holder.niceCount.setText(item.getBadge());
            } else {
                holder.niceLayout.setVisibility(View.GONE);
            }
            // The background colour is only changed in day mode. Images whose name contains either
            // substring get a grey card, and every other image gets the colour captured when the
            // holder was created, so a recycled holder loses an earlier grey.
            if (!Zxjl_Mode.isNightMode(holder.imageLayout.getContext())) {
                if (StringUtils.contains(item.getImg(), "jian_w_zx")) {
                    holder.itemCard.setCardBackgroundColor(0xFFAAAAAA);
                } else if (StringUtils.contains(item.getImg(), "cool_zx")) {
                    holder.itemCard.setCardBackgroundColor(0xFFAAAAAA);
                } else {
                    holder.itemCard.setCardBackgroundColor(holder.defaultCardColor);
                }
            }
            // Sets the image and the text on every content tile, even though only one of the two
            // layouts is visible.
            holder.itemImage.setImageBitmap(item.getBitmap());
            holder.itemText.setText(item.getText());
            // The listener is reattached on every bind, so it always captures the item currently
            // at this position.
            holder.itemCard.setOnClickListener((view) -> {
                Context zx = view.getContext();
                if (holder.imageLayout.getVisibility() == View.VISIBLE) {
                    // Image tiles open a sheet tagged "SHOW_IMAGE". The same two image-name
                    // substrings that turn the card grey also give this sheet a dark theme.
                    BottomSheetMessage sheet = new BottomSheetMessage(
                            "\u51c6\u661f\u56fe\u6807",
                            R.drawable.ic_baseline_album_24,
                            null,
                            "\u8bbe\u7f6e", "SHOW_IMAGE");
                    if (StringUtils.contains(item.getImg(), "jian_w_zx")) {
                        sheet.setDarkTheme(true);
                    } else if (StringUtils.contains(item.getImg(), "cool_zx")) {
                        sheet.setDarkTheme(true);
                    }
                    sheet.show(((FragmentActivity) zx).getSupportFragmentManager(), sheet.getTag());
                    // The sheet's button and image view are used inside a task posted to the main
                    // looper, so the task runs after show() has returned and the work already
                    // queued has run.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // Loads the full image by its stored name through ImageStore rather than
                        // reusing the tile's bitmap, and the save button uses this loaded bitmap.
                        Bitmap bitmap = ImageStore.loadImage(zx, item.getImg());
                        sheet.getNegativeButton().setOnClickListener((v -> {
                            // Only a successful save shows the image overlay, refreshes the top
                            // card and shows the toast. The sheet is dismissed either way.
                            if (Zxjl_Mode.saveWatermarkImage(zx, bitmap, item.getImg())) {
                                View_Xfc_Index.showImageCrosshair(zx);
                                refreshSettings(zx);
                                Toast.makeText(zx, "\u5df2\u8bbe\u7f6e\u51c6\u661f\u56fe\u6807", Toast.LENGTH_LONG).show();
                            }
                            sheet.dismiss();
                        }));
                        sheet.getImageView().setImageBitmap(bitmap);
                    });
                }
                // Text tiles open a sheet tagged "SHOW_TEXT". Its button makes the tile's text the
                // active text crosshair.
                if (holder.textLayout.getVisibility() == View.VISIBLE) {
                    CharSequence txt_value = item.getText();

                    BottomSheetMessage sheet = new BottomSheetMessage(
                            "\u51c6\u661f\u9884\u89c8",
                            R.drawable.ic_diy_zx,
                            null,
                            "\u8bbe\u7f6e\u51c6\u661f", "SHOW_TEXT");
                    sheet.show(((FragmentActivity) zx).getSupportFragmentManager(), sheet.getTag());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        sheet.getNegativeButton().setOnClickListener((v -> {
                            View_Xfc_Index.showTextCrosshair(zx);
                            // The floating view is only updated live when the index overlay is
                            // showing (indexShown == 1). The text is saved to preferences in
                            // either case.
                            if (FloatWindowService.indexShown == 1) {
                                View_Xfc_Index.zxTextView.setText(txt_value);
                                View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) + 1);
                                View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15) - 1);
                                // This last call leaves the text at the stored "zx_txt_size",
                                // which defaults to 15.
                                View_Xfc_Index.zxTextView.setTextSize(prefs.getInt("zx_txt_size", 15));
                                View_Xfc_Index.zxTextView.setVisibility(View.VISIBLE);
                                View_Xfc_Index.zxImageView.setVisibility(View.GONE);
                                // Moves the overlay to the saved text position, with both
                                // "zx_txt_x" and "zx_txt_y" defaulting to 0, and pushes the new
                                // params to the window manager.
                                FloatWindowService.indexParams.x = prefs.getInt("zx_txt_x", 0);
                                FloatWindowService.indexParams.y = prefs.getInt("zx_txt_y", 0);
                                FloatWindowService.indexWm.updateViewLayout(FloatWindowService.indexView, FloatWindowService.indexParams);
                            }
                            // refreshSettings reads "txt_style" back into the first top card, so
                            // the card shows the new symbol immediately.
                            prefsEditor.putString("txt_style", String.valueOf(txt_value));
                            prefsEditor.apply();
                            prefsEditor.commit();
                            Toast.makeText(zx, "\u6587\u672c\u51c6\u661f\u7b26\u53f7\u5df2\u8bbe\u7f6e", Toast.LENGTH_LONG).show();
                            refreshSettings(v.getContext());
                            sheet.dismiss();
                        }));
                        TextView textView = sheet.getTextView();
                        textView.setText(txt_value);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(30);
                    });
                }
            });
            // Only saved tiles can be removed. Recommended tiles have no long-press handler bound
            // here.
            if (item.getSource().equals("my")) {
                holder.itemCard.setOnLongClickListener((view -> {
                    Context zx = view.getContext();
                    if (holder.imageLayout.getVisibility() == View.VISIBLE) {
                        PopupMenu popupM = new PopupMenu(zx, view);
                        popupM.getMenu().add("\u79FB\u51FA\u6536\u85CF");
                        popupM.setOnMenuItemClickListener((menuItem -> {
                            String saved = prefs.getString("mian_vp1_my_data", "");
                            // Rebuilds the exact stored form of an image record, including the
                            // "FEN" separator. Nothing is removed unless the saved string contains
                            // this text exactly, and every copy of it is removed when it does.
                            String todel = "{type:img,img:" + item.getImg() + ",txt:-}FEN";
                            if (StringUtils.contains(saved, todel)) {
                                prefsEditor.putString("mian_vp1_my_data", StringUtils.replace(saved, todel, ""));
                                prefsEditor.apply();
                                prefsEditor.commit();
                            }
                            // Rebuilds this page's saved grid and the other fragment's saved data,
                            // whether or not anything was removed.
                            loadMyRecords(zx);
                            MainIndexFragment.loadMyData(zx);
                            return true;
                        }));
                        popupM.show();
                    }
                    if (holder.textLayout.getVisibility() == View.VISIBLE) {
                        PopupMenu popupM = new PopupMenu(zx, view);
                        popupM.getMenu().add("\u79FB\u51FA\u6536\u85CF");
                        popupM.setOnMenuItemClickListener((menuItem -> {
                            String saved = prefs.getString("mian_vp1_my_data", "");
                            // A text record is stored with image mian_zx1.png and with line breaks
                            // written as "<br>". The tile's text is converted the same way so that
                            // it matches the stored form.
                            String todel = "{type:txt,img:mian_zx1.png,txt:" + StringUtils.replace(item.getText(), "\n", "<br>") + "}FEN";
                            if (StringUtils.contains(saved, todel)) {
                                prefsEditor.putString("mian_vp1_my_data", StringUtils.replace(saved, todel, ""));
                                prefsEditor.apply();
                                prefsEditor.commit();
                            }
                            loadMyRecords(zx);
                            MainIndexFragment.loadMyData(zx);
                            return true;
                        }));
                        popupM.show();
                    }
                    return true;
                }));
            }

        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate;
            // View type 1 from getItemViewType selects the compact "more" layout, and every other
            // type uses the normal tile layout.
            if (viewType == 1) {
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_mian_pg1_more, parent, false);
            } else {
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_mian_pg3, parent, false);
            }

            return new ItemHolder(inflate, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // The "more" tile is the only item that reports type 1, and content tiles report 0.
            if (((ZxItem) items.get(position)).isMore()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the views of one tile. A "more" holder binds only moreCard, while a content holder
         * binds every field except moreCard.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            MaterialCardView moreCard, itemCard;
            ImageView itemImage;
            LinearLayout imageLayout, textLayout;
            TextView itemText;
            LinearLayout niceLayout;
            TextView niceCount;
            ColorStateList defaultCardColor;

            public ItemHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    this.moreCard = itemView.findViewById(R.id.item_main_setzx_more_cd);
                } else {
                    this.itemCard = itemView.findViewById(R.id.item_main_pg3_setzx_cd);
                    // Captured before bindItem can set the grey override, so bindItem can restore
                    // a recycled card to its layout colour.
                    this.defaultCardColor = itemCard.getCardBackgroundColor();
                    this.itemImage = itemView.findViewById(R.id.item_main_pg3_setzx_img_img);
                    this.imageLayout = itemView.findViewById(R.id.item_main_pg3_setzx_img_cd);
                    this.textLayout = itemView.findViewById(R.id.item_main_pg3_setzx_txt_cd);
                    this.itemText = itemView.findViewById(R.id.item_main_pg3_setzx_txt_txt);
                    this.niceLayout = itemView.findViewById(R.id.item_main_pg3_setzx_nice_layout);
                    this.niceCount = itemView.findViewById(R.id.item_main_pg3_setzx_nice_number);
                }
            }

        }

    }

    /**
     * These package-level getters give the network callbacks in setupListeners the current static
     * views and lists.
     */
    static List getInterItems() {
        return interItems;
    }

    static RecyclerView getInterRecView() {
        return interRecView;
    }

    static TextView getInterTitle() {
        return interRecTitle;
    }

    static TextView getNoteTxt() {
        return noteTxt;
    }

    static MaterialCardView getNoteTxtCard() {
        return noteTxtCard;
    }

    static SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Rebuilds the saved grid from preferences. It does nothing before the views are bound,
     * because myRecCard stays null until bindViews runs.
     */
    static void loadMyRecords(@NonNull Context zx) {
        if (myRecCard == null) return;
        myItems.clear();
        // Reopens the preferences from the given context, so this static method works without a
        // fragment instance.
        prefs = zx.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        String mian_vp1_my_data = prefs.getString("mian_vp1_my_data", "");
        // An empty string shows the placeholder card and hides the grid. The early return also
        // skips resetting the adapter, so the grid keeps its old contents while hidden.
        if (mian_vp1_my_data.equals("")) {
            myRecCard.setVisibility(View.VISIBLE);
            myRecView.setVisibility(View.GONE);
            return;
        } else {
            myRecCard.setVisibility(View.GONE);
            myRecView.setVisibility(View.VISIBLE);
            // Saved records are joined with "FEN", each being one JSON object.
            String[] items_str = StringUtils.split(mian_vp1_my_data, "FEN");
            // Shows at most five records. A record that fails to parse is logged and skipped but
            // still uses up one of the five places, so if the second of seven records is
            // malformed, four tiles and a "more" tile appear.
            for (int i = 0; i < Math.min(items_str.length, 5); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(items_str[i]);
                    String type = jsonObject.getString("type");
                    String img = jsonObject.getString("img");
                    // Turns the "<br>" markers written by the removal and save code back into real
                    // line breaks for display.
                    String txt = StringUtils.replace(jsonObject.getString("txt"), "<br>", "\n");
                    Bitmap bitmap = ImageStore.loadImage(zx, img);
                    ZxItem item = new ZxItem(
                            type,
                            bitmap,
                            img,
                            txt,
                            "0",
                            "my"
                    );
                    myItems.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Example: 7 records show the first 5 tiles plus a trailing "more" tile, while exactly
            // 5 records show no "more" tile.
            if (items_str.length > 5) {
                myItems.add(new ZxItem(true, "my"));
            }
        }

        // Sets a new 3-column layout manager and adapter on every call, rather than notifying the
        // existing adapter.
        StaggeredGridLayoutManager layoutMgr = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        IndexFragment.myRecView.setLayoutManager(layoutMgr);
        ZxItemAdapter zxItemAdapter = new ZxItemAdapter(myItems);
        IndexFragment.myRecView.setAdapter(zxItemAdapter);
        IndexFragment.myRecView.setNestedScrollingEnabled(false);
    }


    @SuppressLint({"ResourceType", "SetTextI18n"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent and stores the result statically so the static methods can
        // reach it.
        rootView = View.inflate(getContext(), R.layout.activity_main_vp1, null);
        // The preferences must be opened before setupListeners, which reads the saved records, and
        // before refreshSettings.
        prefs = getActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Order matters: the views must be bound before listeners are attached or refreshSettings
        // touches them.
        bindViews();
        setupListeners();
        refreshSettings(getActivity());
        // Placeholder text until the announcement request in setupListeners succeeds and replaces
        // it.
        noteTxt.setText("\u516c\u544A\u52A0\u8F7D\u4E2D...");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so removals or additions made elsewhere show up. It
        // clears myItems before refilling it, which also removes the tiles added during
        // setupListeners.
        loadMyRecords(getActivity());
        refreshSettings(getActivity());
        // The three overlay switches follow the overlay's real state, using overlay indices 1 to 3
        // for cards 2 to 4.
        CrosshairOverlay overlay = CrosshairOverlay.getInstance(getContext());
        topItem2Switch.setChecked(overlay.isCrosshairVisible(1));
        topItem3Switch.setChecked(overlay.isCrosshairVisible(2));
        topItem4Switch.setChecked(overlay.isCrosshairVisible(3));
        
        // 根据当前状态恢复正确的布局模式
        boolean isExpanded = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("set_mian1_theme_style", 1) == 1;
        
        // Outside compact mode, style 1 re-applies the tall layout and any other style switches to
        // compact. In compact mode, only style 1 acts, switching back to tall; otherwise nothing
        // changes.
        if (!compactMode) {
            enableCompactLayout(isExpanded);
        } else {
            enableExpandedLayout(isExpanded);
        }
    }

    /**
     * Static so that other screens and the adapter can refresh this page. It returns at once until
     * the page has been created.
     */
    public static void refreshSettings(Context zx) {
        if (rootView == null) {
            return;
        }
        // The first switch mirrors whether the index overlay is showing.
        topItem1Switch.setChecked(FloatWindowService.indexShown == 1);
        Bitmap myBitmap;
        // Loads the saved image crosshair from the app's files directory. If no such file exists,
        // decodeFile yields null and the image is cleared.
        File file = new File(zx.getFilesDir() + File.separator + "imgzx.png");
        myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        topItem1Image.setImageBitmap(myBitmap);
        // Shows the saved text crosshair, with a default symbol when none has been saved.
        topItem1Text.setText(prefs.getString("txt_style", "\u22B9"));

        // "zx_mod" chooses text or image for the first card and defaults to text. Only one of the
        // two is left visible.
        if (prefs.getString("zx_mod", "txt").equals("txt")) {
            topItem1Image.setVisibility(View.GONE);
            topItem1Text.setVisibility(View.VISIBLE);
        } else {
            topItem1Image.setVisibility(View.VISIBLE);
            topItem1Text.setVisibility(View.GONE);
        }
        // Each of the three page sections can be hidden from the default preferences, and all
        // three are shown when their key is absent.
        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(zx).getBoolean("set_mian1_title", true)) {
            noteLayout.setVisibility(View.VISIBLE);
        }else{
            noteLayout.setVisibility(View.GONE);
        }
        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(zx).getBoolean("set_mian1_inter", true)){
            interLayout.setVisibility(View.VISIBLE);
        }else{
            interLayout.setVisibility(View.GONE);
        }
        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(zx).getBoolean("set_mian1_my", true)){
            myLayout.setVisibility(View.VISIBLE);
        }else{
            myLayout.setVisibility(View.GONE);
        }
        // Passes the same preferences on so the other fragment's mode buttons stay in step.
        LoveStarFragment.updateModeButtons(prefs);
    }

    /**
     * Every view is looked up from rootView, so this must run after onCreateView has inflated it.
     */
    private void bindViews() {

        noteTxtCard = rootView.findViewById(R.id.main_index_vp1_note_txt_card);
        noteTxt = rootView.findViewById(R.id.main_index_vp1_note_txt);
        topItem1Image = rootView.findViewById(R.id.main_index_vp1_top_item1_image);
        topItem1Text = rootView.findViewById(R.id.main_index_vp1_top_item1_txt);
        topItem1Card = rootView.findViewById(R.id.main_index_vp1_top_item1_card);
        topItem2Card = rootView.findViewById(R.id.main_index_vp1_top_item2_card);
        topItem3Card = rootView.findViewById(R.id.main_index_vp1_top_item3_card);
        topItem4Card = rootView.findViewById(R.id.main_index_vp1_top_item4_card);
        topItem1Switch = rootView.findViewById(R.id.main_index_vp1_top_item1_card_switch);
        topItem2Switch = rootView.findViewById(R.id.main_index_vp1_top_item2_card_switch);
        topItem3Switch = rootView.findViewById(R.id.main_index_vp1_top_item3_card_switch);
        topItem4Switch = rootView.findViewById(R.id.main_index_vp1_top_item4_card_switch);
        myRecTextLay = rootView.findViewById(R.id.main_index_vp1_my_rec_text_lay);
        interRecTitle = rootView.findViewById(R.id.main_index_vp1_inter_rec_tion);
        myRecCard = rootView.findViewById(R.id.main_index_vp1_my_rec_tion);
        interRecView = rootView.findViewById(R.id.main_index_vp1_inter_rec);
        myRecView = rootView.findViewById(R.id.main_index_vp1_my_rec);
        gaojiCard = rootView.findViewById(R.id.main_index_vp1_vip_gaoji);
        dongtaiCard = rootView.findViewById(R.id.main_index_vp1_vip_dongtai);
        diyCard = rootView.findViewById(R.id.main_index_vp1_vip_diy);
        jichuCard = rootView.findViewById(R.id.main_index_vp1_setting_jichu);
        shiziCard = rootView.findViewById(R.id.main_index_vp1_setting_shizi);
        yuanCard = rootView.findViewById(R.id.main_index_vp1_setting_yuan);
        jiguangCard = rootView.findViewById(R.id.main_index_vp1_setting_jiguang);
        ggCard = rootView.findViewById(R.id.main_index_vp1_buttom_gg);
        trialCard = rootView.findViewById(R.id.main_index_vp1_buttom_tiyan);
        settingCard = rootView.findViewById(R.id.main_index_vp1_buttom_setting);
        fkCard = rootView.findViewById(R.id.main_index_vp1_buttom_about);
        
        noteLayout = rootView.findViewById(R.id.main_index_vp1_note_layout);
        interLayout = rootView.findViewById(R.id.main_index_vp1_inter_layout);
        myLayout = rootView.findViewById(R.id.main_index_vp1_my_layout);
        
        topItem1Layout = rootView.findViewById(R.id.main_index_vp1_top_item1_card_linearLayout);
        topItem2Layout = rootView.findViewById(R.id.main_index_vp1_top_item2_card_linearLayout);
        topItem3Layout = rootView.findViewById(R.id.main_index_vp1_top_item3_card_linearLayout);
        topItem4Layout = rootView.findViewById(R.id.main_index_vp1_top_item4_card_linearLayout);
        topGridLayout = rootView.findViewById(R.id.main_index_vp1_top_gridLayout);
        
    }

    /**
     * The listeners capture the context taken here, so they use the fragment's host at the moment
     * of setup.
     */
    private void setupListeners() {
        Context zx = getContext();
      

        // Tapping the empty saved-items placeholder goes to the same pager page as the "more"
        // tiles.
        myRecTextLay.setOnClickListener(view -> MainActivity.viewPager.setCurrentItem(2));


        fkCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_About.class)));
        settingCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Settings.class)));
        trialCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Share.class)));
        ggCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Gg.class)));
        jiguangCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Jgsetting.class)));
        yuanCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Oozx_setting.class)));

        shiziCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Allzx_Setting.class)));
        jichuCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Putong.class)));

        // Opens a menu of two DIY editors. The menu item ids 0 and 1 choose which activity starts.
        diyCard.setOnClickListener(view -> {
            PopupMenu popupM = new PopupMenu(getContext(), view);
            popupM.getMenu().add(0, 0, 0, "十字准星DIY(普通)");
            popupM.getMenu().add(0, 1, 1, "爆头线准星DIY(高级)");
            popupM.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case 0:
                        getActivity().startActivity(new Intent(getActivity(), Activity_Zxdiy.class));
                        break;
                    case 1:
                        getActivity().startActivity(new Intent(getActivity(), Activity_Zxbtdiy.class));
                        break;
                }
                return true;
            });
            popupM.show();
        });
        dongtaiCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Rgbset.class)));
        gaojiCard.setOnClickListener(view -> zx.startActivity(new Intent(zx, Activity_Ohter.class)));
        // Every top card first checks the overlay permission and, if it is missing, only shows the
        // permission dialog.
        topItem1Card.setOnClickListener(view -> {
            if (!Zxjl_Mode.hasOverlayPermission(zx)) {
                FloatWindowService.showOverlayPermissionDialog(zx);
            } else {
                // The first card flips its own switch before starting or disabling the index
                // overlay, so the switch changes without waiting for the overlay.
                if (topItem1Switch.isChecked()) {
                    topItem1Switch.setChecked(false);
                    View_Xfc_Index.disable(zx);
                } else {
                    topItem1Switch.setChecked(true);
                    FloatWindowService.startIndexOverlay(zx);
                }
            }
        });
        // Cards 2 to 4 need a network connection. Without one they close their overlay and show a
        // toast, and with one they close it when the switch is on or start it when the switch is
        // off.
        topItem2Card.setOnClickListener(view -> {
            if (!Zxjl_Mode.hasOverlayPermission(zx)) {
                FloatWindowService.showOverlayPermissionDialog(zx);
            } else {
                if (NetworkUtils.isInternetAvailable(zx)) {
                    if (topItem2Switch.isChecked()) {
                        View_Xfc_Crosshair.set_cross_close(zx);
                    } else {
                        FloatWindowService.toggleAllZx(zx);
                    }
                } else {
                    View_Xfc_Crosshair.set_cross_close(zx);
                    Toast.makeText(zx, "无网络", Toast.LENGTH_LONG).show();
                }
            }
        });
        topItem3Card.setOnClickListener(view -> {
            if (!Zxjl_Mode.hasOverlayPermission(zx)) {
                FloatWindowService.showOverlayPermissionDialog(zx);
            } else {
                if (NetworkUtils.isInternetAvailable(zx)) {
                    if (topItem3Switch.isChecked()) {
                        View_Xfc_Crosshair.set_circle_close(zx);
                    } else {
                        FloatWindowService.toggleCircle(zx);
                    }
                } else {
                    View_Xfc_Crosshair.set_circle_close(zx);
                    Toast.makeText(zx, "无网络", Toast.LENGTH_LONG).show();
                }
            }
        });
        topItem4Card.setOnClickListener(view -> {
            if (!Zxjl_Mode.hasOverlayPermission(zx)) {
                FloatWindowService.showOverlayPermissionDialog(zx);
            } else {
                if (NetworkUtils.isInternetAvailable(zx)) {
                    if (topItem4Switch.isChecked()) {
                        View_Xfc_Crosshair.closeLaser();
                    } else {
                        FloatWindowService.toggleJgzx(zx);
                    }
                } else {
                    View_Xfc_Crosshair.closeLaser();
                    Toast.makeText(zx, "无网络", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The announcement is only requested when no VPN is detected; otherwise a toast asks the
        // user to turn the VPN off.
        if (!NetworkUtils.isVpnConnected(zx)) {
            OkGo.<String>get("https://server.example/iso/zxzs/new/main.php?tion=gg")
                    .tag(this)
                    .cacheKey("cacheKey")
                    .cacheMode(CacheMode.NO_CACHE)
                    .cacheTime(2000L)
                    .execute(new StringCallback() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            try {
                                JSONArray noteObj = new JSONArray(json);
                                // Takes the "show" field of the array's second element. An array
                                // with fewer than two elements throws JSONException, which is
                                // logged and leaves the placeholder text.
                                JSONObject jsonObject = noteObj.getJSONObject(1);
                                String string = jsonObject.getString("show");
                                getNoteTxt().setText(string);
                                // Tapping the announcement card opens a dialog with the full
                                // announcement text.
                                getNoteTxtCard().setOnClickListener(v -> {
                                    Zxjl_Mode.showMessageDialog(v.getContext(), string);
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
        } else {
            Toast.makeText(getActivity(), "无网络，请关闭VPN或加速器后重试", Toast.LENGTH_LONG).show();
        }
        // Recommendations are requested only when no VPN is detected and a context is available.
        if (!NetworkUtils.isVpnConnected(getActivity())) {
            if (zx != null) {
                OkGo.<String>post("https://server.example/iso/zxzs/new/main.php?tion=recomm")
                        .tag(this)
                        .isMultipart(true)
                        .params("key", "main")
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)
                        .cacheTime(200L)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                getInterItems().clear();
                                String json = response.body();
                                // An empty body fades in the title and leaves the list empty. The
                                // adapter below is still reset, which clears any earlier tiles.
                                if (json.equals("")) {
                                    DisplayUtils.fadeIn(getInterTitle());
                                } else {
                                    try {
                                        JSONArray itemsObj = new JSONArray(json);
                                        // Takes at most five recommendations, adding a "more" tile
                                        // when there are more. A parse error stops the loop,
                                        // keeping only the tiles already added.
                                        for (int i = 0; i < Math.min(itemsObj.length(), 5); i++) {
                                            JSONObject jsonObject = itemsObj.getJSONObject(i);
                                            String type = jsonObject.getString("type");
                                            String img = jsonObject.getString("img");
                                            String txt = jsonObject.getString("txt");
                                            // Recommended images are loaded from the app's assets,
                                            // while saved ones go through ImageStore.
                                            Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(zx, img);
                                            ZxItem items_bean = new ZxItem(
                                                    type,
                                                    bitmap,
                                                    img,
                                                    txt,
                                                    "0",
                                                    "inter"
                                            );
                                            getInterItems().add(items_bean);
                                        }
                                        if (itemsObj.length() > 5) {
                                            getInterItems().add(new ZxItem(true, "inter"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Fresh 3-column grid and adapter over the shared interItems list.
                                StaggeredGridLayoutManager layoutMgr = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                                IndexFragment.getInterRecView().setLayoutManager(layoutMgr);
                                ZxItemAdapter zxItemAdapter = new ZxItemAdapter(getInterItems());
                                IndexFragment.getInterRecView().setAdapter(zxItemAdapter);
                                IndexFragment.getInterRecView().setNestedScrollingEnabled(false);


                            }

                        });
            }
        }

        // Builds the saved grid once at creation. This copy appends to myItems without clearing it
        // and keeps "<br>" markers in the text. onResume's loadMyRecords later clears and rebuilds
        // the list.
        String mian_vp1_my_data = prefs.getString("mian_vp1_my_data", "");
        if (mian_vp1_my_data.equals("")) {
            myRecCard.setVisibility(View.VISIBLE);
            myRecView.setVisibility(View.GONE);
        } else {
            myRecCard.setVisibility(View.GONE);
            myRecView.setVisibility(View.VISIBLE);
            String[] items_str = StringUtils.split(mian_vp1_my_data, "FEN");
            for (int i = 0; i < Math.min(items_str.length, 5); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(items_str[i]);
                    String type = jsonObject.getString("type");
                    String img = jsonObject.getString("img");
                    String txt = jsonObject.getString("txt");
                    Bitmap bitmap = ImageStore.loadImage(getActivity(), img);
                    ZxItem items_bean = new ZxItem(
                            type,
                            bitmap,
                            img,
                            txt,
                            "0",
                            "my"
                    );
                    myItems.add(items_bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Same rule as loadMyRecords: more than five records add a trailing "more" tile.
            if (items_str.length > 5) {
                myItems.add(new ZxItem(true, "my"));
            }
        }

        // The adapter is attached even when no records exist. In that case the grid is hidden and
        // the placeholder card is shown.
        StaggeredGridLayoutManager layoutMgr = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        myRecView.setLayoutManager(layoutMgr);
        ZxItemAdapter zxItemAdapter = new ZxItemAdapter(myItems);
        myRecView.setAdapter(zxItemAdapter);
        myRecView.setNestedScrollingEnabled(false);


        // 根据当前主题样式应用适当的布局
        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("set_mian1_theme_style", 1) == 1) {
            // 保持默认的竖向布局 - 不进行任何操作，使用XML中定义的布局
        } else if (!compactMode) {
            // 仅当不是之前就在紧凑模式时才调用
            enableCompactLayout(false);
        }
        
        // 将首次运行标志设为false
        firstRun = false;
    }
}
