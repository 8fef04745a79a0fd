/*
 * Fetches a list of crosshair images from the server, turns each entry into a row holding a bitmap
 * loaded by name, and shows the rows in a grid where each row can be liked, favourited, saved or
 * applied. onCreateView stores the shared preferences and their editor in static fields before it
 * starts the request, and the static adapter reads those fields when it binds, so the adapter
 * depends on that order. Favourites are kept as marker strings joined together in one preference
 * value. Likes go to a second endpoint, with a hidden text view in each row acting as a send-once
 * flag. The grid and its adapter are created only inside the request's success callback.
 */
package app.crosshair;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.util.ThemeUtils;

import com.norvefen.zxzs.Activity_Imgset;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same grid as the colour list, but for list key "jian_w_zx". Light mode uses a grey card, and the
 * preview sheet gets the dark theme.
 */
public class JianImgSetFragment extends Fragment {
   
    /**
     * Rows of the current response. Each successful response clears and refills this list, and it
     * is passed by reference to the adapter, so it is exactly the list the grid draws.
     */
    private List<ImgItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * The inflated layout returned by onCreateView; the success callback finds the RecyclerView
     * inside it.
     */
    private View rootView;

    /**
     * Static so the static adapter can reach it. It is assigned in onCreateView before loadImages
     * runs, and the adapter is created only in that request's callback, so it is already set
     * whenever a row binds.
     */
    private static SharedPreferences prefs;
    /**
     * One editor, created per onCreateView and reused for every favourite change.
     */
    private static SharedPreferences.Editor prefsEditor;

    /**
     * One grid row. The id is sent to the like endpoint. The name is used both to load the bitmap
     * and to build the favourite marker. The likes count is kept as text.
     */
    private class ImgItem {
        private final String id;
        private final String name;
        private final Bitmap bitmap;
        private final String likes;

        public ImgItem(String id,Bitmap bitmap, String name, String likes) {
            this.id = id;
            this.name = name;
            this.bitmap = bitmap;
            this.likes = likes;
        }
        
        public String getId() {
            return id;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getLikes() {
            return likes;
        }
        public String getName() {
            return name;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = View.inflate(inflater.getContext(), R.layout.activity_imgset_vp, null);
        // Must run before loadImages, because the adapter built in the request callback reads
        // prefs and prefsEditor.
        prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Starts an asynchronous request; the view is returned at once, and the grid has no
        // adapter until onSuccess attaches one.
        loadImages();

        return this.rootView;
    }



    private void loadImages() {
        final Context context = requireContext();
        // When a VPN is detected this branch does nothing: no request is sent and no adapter is
        // attached.
        if (NetworkUtils.isVpnConnected(context)) {

        } else {
            // Multipart POST carrying the form field key=listKey(). It is tagged with this
            // fragment so OkGo can cancel it by tag, and CacheMode.NO_CACHE makes every call go to
            // the network.
            OkGo.post(Activity_Imgset.imageListUrl).tag(this)
            .isMultipart(true).params("key", listKey()).cacheKey("cacheKey").cacheMode(CacheMode.NO_CACHE).cacheTime(200L).execute(new StringCallback(){
                @Override
                public void onSuccess(Response response) {
                    String json = (String)response.body();
                    // Cleared before parsing so that a repeated response does not add duplicate
                    // rows.
                    items.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // 解析JSON数据
        
                        for (int i = jsonObject.length(); i > 0; i--) {
                            // The response object uses the string keys "1" to "n", and each value
                            // is JSON text. The loop reads them from n down to 1, so with three
                            // entries the grid order is 3, 2, 1. A missing key or a malformed
                            // entry throws and ends parsing, and the rows added so far are kept.
                            String temp = jsonObject.getString(String.valueOf(i));
                            JSONObject jsonObject2 = new JSONObject(temp);
        
                            // All three fields are required; getString throws JSONException when
                            // one is absent, and that ends the loop.
                            String id = jsonObject2.getString("ID");
                            String name = jsonObject2.getString("准星");
                            String likes = jsonObject2.getString("赞");
        
                            // The bitmap is loaded once per row here, so binding only has to set
                            // it.
                            Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context,name);
        
                            // 添加到数据列表中
                            ImgItem item = new ImgItem(id,bitmap, name, likes);
                            items.add(item);
                        }
        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Four columns on large screens, two otherwise.
                    int columns = DeviceUtils.isLargeScreen(context) ? 4 : 2;
                    recyclerView = rootView.findViewById(R.id.img_set_vp_rec);
                    recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
                    // This line is still reached after a JSONException, so the grid shows whatever
                    // rows were parsed before the failure.
                    JianImgSetAdapter adapter = new JianImgSetAdapter(items);
                    recyclerView.setAdapter(adapter);
                    // The progress indicator is dismissed on both success and error.
                    Zxjl_Mode.dismissProgress();
                }

                @Override
                public void onError(Response response) {
                    super.onError(response);
                    Zxjl_Mode.dismissProgress();
                }
            });
        }
    } 


    /**
     * Static nested adapter; it reaches the preferences only through the outer class's static
     * fields.
     */
    public static class JianImgSetAdapter extends RecyclerView.Adapter<JianImgSetAdapter.ImgSetViewHolder> {
        private List<ImgItem> items;

        public JianImgSetAdapter(List<ImgItem> items) {
            this.items = items;
        }

        @Override
        public ImgSetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zx_imgset, viewGroup, false);
            return new ImgSetViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ImgSetViewHolder holder, int position) {
            ImgItem item = items.get(position);
            holder.image.setImageBitmap(item.getBitmap());
            
            // Per-row state is reset on every bind because holders are recycled. The like flag
            // goes back to "0", the like icon's filter is cleared and the original text colours
            // are restored, so a liked look from another row does not carry over.
            holder.zanText.setText(item.getLikes());
            holder.zanCountText.setText("0");
            holder.zanIcon.clearColorFilter();
            holder.zanText.setTextColor(holder.zanTextColors);
            // A row counts as a favourite when its marker appears anywhere in the single
            // preference string; for example, the name "x" gives "{type:img,img:x,txt:-}FEN".
            String textsz = prefs.getString("mian_vp1_my_data", "");
            String withimg = "{type:img,img:" + item.getName() + ",txt:-}FEN";
            if (StringUtils.contains(textsz, withimg)) {
                
                holder.favoriteIcon.setColorFilter(0xFFFFC400);
            } else {
                holder.favoriteIcon.setColorFilter(ThemeUtils.getAccentColor(holder.favoriteIcon.getContext()));
            }
            // Only in light mode is the card background overridden; in night mode the layout's own
            // colour stays.
            if (!Zxjl_Mode.isNightMode(holder.card.getContext())) {
                holder.card.setCardBackgroundColor(0xFFAAAAAA);
            }
            // The overflow menu has one entry; choosing it reloads the bitmap by name and passes
            // it to BitmapLoader.saveBitmap.
            holder.moreIcon.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.getMenu().add("保存图标");
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    Context context = view.getContext();
                    Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context,item.getName());
                    BitmapLoader.saveBitmap(context, bitmap,item.getName());
                    return true;
                });
                popupMenu.show();
            });
            holder.card.setOnClickListener(view->{
                // Tapping the card opens a preview sheet. The cast requires the row's context to
                // be a FragmentActivity.
                BottomSheetMessage bottomSheetMessage = new BottomSheetMessage("准星图标",R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
                bottomSheetMessage.setDarkTheme(true);
                bottomSheetMessage.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), bottomSheetMessage.getTag());
                // The sheet's button and image view are reached in a posted task rather than right
                // after show(), because show() only schedules the sheet's fragment transaction;
                // the task runs on a later main-thread turn.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(view.getContext(),item.getName());
                    bottomSheetMessage.getNegativeButton().setOnClickListener(view2->{
                        // The crosshair overlay is shown and the toast raised only when
                        // saveWatermarkImage returns true; the sheet is dismissed either way.
                        if (Zxjl_Mode.saveWatermarkImage(view.getContext(), bitmap,item.getName()) ) {
                            View_Xfc_Index.showImageCrosshair(view.getContext());
                            Toast.makeText(view.getContext(), "已设置准星图标", Toast.LENGTH_LONG).show();
                        }
                        bottomSheetMessage.dismiss();
                    });
                    bottomSheetMessage.getImageView().setImageBitmap(bitmap);
                });
            });
            holder.zanIcon.setOnClickListener(view -> {
                // zanCountText is a per-row flag. "0" allows one like request, and sending sets it
                // to "1" so later taps send nothing; a failed request sets it back to "0".
                if (holder.zanCountText.getText().toString().equals("0")) {
                    // A like is sent only when no VPN is detected; otherwise the tap does nothing
                    // and the flag stays "0".
                    if (!NetworkUtils.isVpnConnected(view.getContext())) {
                        // Set before the request so that taps arriving while it is in flight are
                        // ignored.
                        holder.zanCountText.setText("1");
                        OkGo.post(Activity_Imgset.likeUrl).isMultipart(true)
                                    .params("id", item.getId()).cacheTime(200L)
                                    .headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                                    .headers("X-Requested-With", "XMLHttpRequest").execute(new StringCallback() {
                                        
                                        @Override
                                        public void onSuccess(Response response) {
                                            // The response body is taken as the new like count and
                                            // shown as it is.
                                            String likes = (String)response.body();
                                            holder.zanCountText.setText("1");
                                            holder.zanText.setText(likes);
                                            // The fixed ARGB colour marks the row as liked on both
                                            // the icon and the count.
                                            holder.zanIcon.setColorFilter(0xFFE91E63);
                                            holder.zanText.setTextColor(0xFFE91E63);
                                        }

                                        @Override
                                        public void onError(Response response) {
                                            super.onError(response);
                                            holder.zanCountText.setText("0");
                                        }
                                        
                                    });
                        
                    }
                }
            });
            // Toggles the favourite. The preference is read fresh on each tap, so changes made
            // from other rows are seen.
            holder.favoriteIcon.setOnClickListener(v -> {
                String textsz2 = prefs.getString("mian_vp1_my_data", "");
                String withimg2 = "{type:img,img:" + item.getName() + ",txt:-}FEN";
                // When the marker is absent it is appended; for example, a stored "" with the name
                // "x" becomes "{type:img,img:x,txt:-}FEN".
                if (StringUtils.contains(textsz2, withimg2) ? false : true) {
                    textsz2 = textsz2 + withimg2;
                    prefsEditor.putString("mian_vp1_my_data", textsz2);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    holder.favoriteIcon.setColorFilter(0xFFFFC400);
                    Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
                } else {
                    // When the marker is present, the value is re-read and checked again, then the
                    // marker is removed through StringUtils.replace.
                    textsz2 = prefs.getString("mian_vp1_my_data", "");
                    withimg2 = "{type:img,img:" + item.getName() + ",txt:-}FEN";
                    if (!StringUtils.contains(textsz2, withimg2)) {
                    } else {
                        prefsEditor.putString("mian_vp1_my_data",StringUtils.replace(textsz2, withimg2, ""));
                        prefsEditor.apply();
                        prefsEditor.commit();
                    }
                    
                    
                    // The icon returns to the theme accent, the same look that binding gives a row
                    // that is not a favourite.
                    holder.favoriteIcon.setColorFilter(ThemeUtils.getAccentColor(v.getContext()));
                    
                    // 显示提示信息
                    Toast.makeText(v.getContext(), "取消收藏", Toast.LENGTH_LONG).show();
                }
                
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, which onSuccess fills before it attaches the
            // adapter.
            return items.size();
        }

        /**
         * Looks up each row's views once per holder; zanTextColors keeps the count's original
         * colours so binding can restore them after a like has recoloured the count.
         */
        static class ImgSetViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            CardView card;
            ImageView zanIcon;
            TextView zanText;
            TextView zanCountText;
            ImageView favoriteIcon;
            ImageView moreIcon;
            ColorStateList zanTextColors;
  
            public ImgSetViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.imgset_img);
                card = v.findViewById(R.id.imgset_cd);
                zanIcon = v.findViewById(R.id.imgset_img_zan_image);
                zanText = v.findViewById(R.id.imgset_img_zan_txt);
                // Read right after the lookup, before any bind changes the colour.
                zanTextColors = zanText.getTextColors();
                zanCountText = v.findViewById(R.id.imgset_img_zan_txt_tion);
                favoriteIcon = v.findViewById(R.id.imgset_img_shoucang_image);
                moreIcon = v.findViewById(R.id.imgset_img_more_image);
            }
        }
        }

    /** The server's list key of this grid; a tab that shows another list overrides it. */
    protected String listKey() {
        // Sent as the key form field in loadImages.
        return "jian_w_zx";
    }
}
