/*
 * Shows a grid of crosshair icons listed by a server and lets the user like, favorite, save or
 * apply each one. onCreateView inflates the layout, stores the shared preferences in static fields
 * and calls loadColors. loadColors posts the "cool_color_zx" key and, on success, turns the reply
 * into ImageSetItem entries and builds the grid. CoolColorAdapter binds each entry to a cell and
 * wires that cell's buttons; because it is a static class, it reaches the preferences only through
 * the static getters at the end. Likes go to the server through CoolColorZanCallback, while
 * favorites are kept only in one preference string.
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.norvefen.zxzs.Activity_Imgset;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoolColorFragment extends Fragment {


    /**
     * Inflated in onCreateView; the grid inside it is looked up only when a load succeeds.
     */
    private View rootView;
    /**
     * The adapter wraps this same list, so clearing and refilling it changes what any adapter
     * built on it shows.
     */
    private List<ImageSetItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Static, so every instance of this fragment shares one pair; each onCreateView overwrites
     * them, and they stay null until the first one runs.
     */
    private static SharedPreferences.Editor preferencesEditor;
    private static SharedPreferences preferences;

    /**
     * Sends the list request only when NetworkUtils.isVpnConnected returns false; otherwise
     * nothing is requested and the grid stays unset. The request is tagged with this fragment, so
     * it can be matched by that tag through OkGo.
     */
    private void loadColors() {
        // requireContext throws if the fragment is not attached; the context captured here is also
        // used later inside the callbacks.
        Context context = requireContext();

        if (!NetworkUtils.isVpnConnected(context)) {
            PostRequest<String> postRequest = OkGo.post(Activity_Imgset.imageListUrl);
            postRequest = postRequest.tag(this);
            postRequest.isMultipart(true);
            postRequest.params("key", "cool_color_zx");
            postRequest.cacheKey("cacheKey");
            // With NO_CACHE, the reply comes from the network each time.
            postRequest.cacheMode(CacheMode.NO_CACHE);
            postRequest.cacheTime(200);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    items.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // Entries are keyed "1" to "n", where n is the number of keys, and are
                        // read from the highest key down. With three entries the order is "3",
                        // "2", "1", so the entry keyed "3" becomes the first cell. A missing key
                        // in that range throws JSONException.
                        for (int i = jsonObject.length(); i > 0; i--) {
                            // Each value is itself JSON text stored as a string, which is why it
                            // is parsed a second time on the next line.
                            String imgId = jsonObject.getString(String.valueOf(i));//按序号获取条目
                            JSONObject imgChild = new JSONObject(imgId);//转成JSON
                            String imgChildId = imgChild.getString("ID");//获取图IDID
                            String imgChildImg = imgChild.getString("准星");//获取图标名
                            String imgChildZan = imgChild.getString("赞");//获取图标赞热度
                            // The image is produced by Zxjl_Mode.loadAssetBitmap from the icon
                            // name alone; the reply carries only text fields.
                            Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context, imgChildImg);//加载图片

                            ImageSetItem imageSetItem = new ImageSetItem(imgChildId, bitmap, imgChildImg, imgChildZan);
                            // items is cleared at the start of each successful load, so these
                            // entries replace what the list held before.
                            items.add(imageSetItem);//将图片添加到列表
                        }
                    } catch (JSONException e) {
                        // A parse failure stops the loop but keeps the entries already added, and
                        // the grid below is still built from them.
                        e.printStackTrace();
                    }

                    // A tablet gets 4 columns and anything else gets 2, so 10 items make 3 rows on
                    // a tablet and 5 on a phone.
                    int spanCount;
                    if (DeviceUtils.isTablet(context)) {
                        spanCount = 4;
                    } else {
                        spanCount = 2;
                    }


                    // The grid view is looked up here rather than in onCreateView, so recyclerView
                    // stays null until the first successful reply.
                    recyclerView = rootView.findViewById(R.id.img_set_vp_rec);
                    recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
                    // A new adapter is built on each success, each one wrapping the same items
                    // list.
                    CoolColorAdapter adapter = new CoolColorAdapter(items);
                    recyclerView.setAdapter(adapter);
                    // The progress is dismissed on both success and error, so it closes whichever
                    // way the request ends.
                    Zxjl_Mode.dismissProgress();
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Zxjl_Mode.dismissProgress();

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the returned view becomes the fragment's root and is kept for
        // the load callback.
        rootView = View.inflate(inflater.getContext(), R.layout.activity_imgset_vp, null);

        // Reassigns the static preferences that all instances and the adapter share.
        preferences = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Runs before the view is returned; the grid is filled later, when the request's callback
        // runs.
        loadColors();


        return rootView;
    }


    /**
     * One grid entry. The server ID is used for likes, the bitmap is what the cell shows, the name
     * is used for favorites, saving and applying, and the like count is the text as received.
     */
    private class ImageSetItem {
        private final Bitmap bitmap;
        private final String name;
        private final String likes;
        private final String id;

        public ImageSetItem(String fid, Bitmap bitmap, String name, String likes) {
            this.id = fid;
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

    /**
     * Holds the fragment's own list rather than a copy, so getItemCount follows that list's
     * current size.
     */
    public static class CoolColorAdapter extends RecyclerView.Adapter<CoolColorAdapter.CoolColorViewHolder> {
        private List<ImageSetItem> items;

        public CoolColorAdapter(List<ImageSetItem> items) {
            this.items = items;
        }

        @Override
        public CoolColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_imgset, parent, false);
            return new CoolColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CoolColorViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Resets each piece of per-cell state first because cells are reused: the like flag
         * returns to "0" and the like tint and count colors return to their defaults. A cell liked
         * earlier therefore shows as unliked after it is rebound.
         */
        public void bindItem(CoolColorViewHolder holder, int position) {
            ImageSetItem item = items.get(position);
            holder.image.setImageBitmap(item.getBitmap());
            holder.likeCount.setText(item.getLikes());
            holder.likeStatus.setText("0");
            holder.likeButton.clearColorFilter();
            holder.likeCount.setTextColor(holder.likeCountColors);

            // An icon counts as favorited when the preference string contains its marker; for a
            // name such as a.png the marker is {type:img,img:a.png,txt:-}FEN.
            if (StringUtils.contains(getPreferences().getString("mian_vp1_my_data", ""), "{type:img,img:" + item.getName() + ",txt:-}FEN")) {
                holder.favoriteIcon.setColorFilter(0xFFFFC400);
            } else {
                holder.favoriteIcon.setColorFilter(ThemeUtils.getAccentColor(holder.itemView.getContext()));
            }

            // Each tap builds a new popup with one entry; clicking any entry reloads the bitmap by
            // name and passes it to BitmapLoader.saveBitmap.
            holder.moreButton.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.getMenu().add("保存图标");

                popupMenu.setOnMenuItemClickListener(item1 -> {
                    Context context = view.getContext();
                    Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context, item.getName());
                    BitmapLoader.saveBitmap(context, bitmap, item.getName());
                    return true;
                });
                popupMenu.show();
            });


            // The card opens a bottom-sheet preview whose button applies the icon as the
            // crosshair.
            holder.card.setOnClickListener(view -> {
                BottomSheetMessage dialog = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
                dialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), dialog.getTag());
                // Posting to the main looper runs this setup on a later pass, after show() has
                // been queued, so the sheet's button and image view are read there rather than
                // straight after show().
                new Handler(Looper.getMainLooper()).post(() -> {
                    Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(view.getContext(), item.getName());
                    dialog.getNegativeButton().setOnClickListener(view3 -> {
                        // The overlay is shown and the toast raised only when saveWatermarkImage
                        // returns true; the sheet is dismissed either way.
                        if (Zxjl_Mode.saveWatermarkImage(view.getContext(), bitmap, item.getName())) {
                            View_Xfc_Index.showImageCrosshair(view.getContext());
                            Toast.makeText(view.getContext(), "已设置准星图标", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    });
                    dialog.getImageView().setImageBitmap(bitmap);
                });
            });


            //网络点赞
            holder.likeButton.setOnClickListener(view -> {
                // "0" means not yet liked in this cell; sending sets "1", so later taps send
                // nothing, and a failure sets "0" again. Also requires isVpnConnected to return false.
                if (holder.likeStatus.getText().toString().equals("0")) {
                    if (!NetworkUtils.isVpnConnected(view.getContext())) {
                        PostRequest<String> postRequest = OkGo.post(Activity_Imgset.likeUrl);
                        postRequest.isMultipart(true);
                        // The like request identifies the icon only by its server ID.
                        postRequest.params("id", item.getId());
                        postRequest.cacheTime(200);
                        postRequest.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        postRequest.headers("X-Requested-With", "XMLHttpRequest");

                        holder.likeStatus.setText("1");
                        postRequest.execute(new CoolColorZanCallback(CoolColorAdapter.this, holder));
                    }
                }
            });


            //添加本地收藏按钮
            holder.favoriteIcon.setOnClickListener(view -> {
                // Toggles the favorite by appending the marker when it is absent and replacing it
                // with an empty string when it is present. For example, content X with a.png
                // becomes X{type:img,img:a.png,txt:-}FEN.
                String existingContent = getPreferences().getString("mian_vp1_my_data", "");
                String newItem = "{type:img,img:" + item.getName() + ",txt:-}FEN";
                if (!StringUtils.contains(existingContent, newItem)) {
                    existingContent += newItem;
                    getPreferencesEditor().putString("mian_vp1_my_data", existingContent);
                    getPreferencesEditor().apply();
                    getPreferencesEditor().commit();
                    holder.favoriteIcon.setColorFilter(0xFFFFC400);
                    Toast.makeText(view.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
                } else {
                    // Reads the preference again and checks a second time before rewriting it; the
                    // tint and toast change even if that second check finds nothing.
                    existingContent = getPreferences().getString("mian_vp1_my_data", "");
                    newItem = "{type:img,img:" + item.getName() + ",txt:-}FEN";
                    if (StringUtils.contains(existingContent, newItem)) {
                        String modifiedContent = StringUtils.replace(existingContent, newItem, "");
                        getPreferencesEditor().putString("mian_vp1_my_data", modifiedContent);
                        getPreferencesEditor().apply();
                        getPreferencesEditor().commit();
                    }
                    holder.favoriteIcon.setColorFilter(ThemeUtils.getAccentColor(view.getContext()));
                    Toast.makeText(view.getContext(), "取消收藏", Toast.LENGTH_LONG).show();
                }

            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the cell's views once. likeStatus is a text view used as the like flag, and
         * likeCountColors keeps the count's original colors so bindItem can restore them after a
         * like has tinted them.
         */
        static class CoolColorViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            CardView card;
            ImageView likeButton;
            TextView likeCount;
            TextView likeStatus;
            ColorStateList likeCountColors;
            ImageView favoriteIcon;
            ImageView moreButton;

            public CoolColorViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imgset_img);
                card = itemView.findViewById(R.id.imgset_cd);
                likeButton = itemView.findViewById(R.id.imgset_img_zan_image);
                likeCount = itemView.findViewById(R.id.imgset_img_zan_txt);
                likeCountColors = likeCount.getTextColors();
                likeStatus = itemView.findViewById(R.id.imgset_img_zan_txt_tion);
                favoriteIcon = itemView.findViewById(R.id.imgset_img_shoucang_image);
                moreButton = itemView.findViewById(R.id.imgset_img_more_image);
            }


        }


    }

    /**
     * Return the static fields set in onCreateView; both are null until some instance of this
     * fragment has created its view.
     */
    static SharedPreferences getPreferences() {
        return preferences;
    }

    static SharedPreferences.Editor getPreferencesEditor() {
        return preferencesEditor;
    }

    /**
     * Static accessors for one instance's private fields; they return the fields themselves, so
     * getItems hands out the live list the adapter reads.
     */
    static void setRecyclerView(CoolColorFragment coolColorFragment, RecyclerView recyclerView) {
        coolColorFragment.recyclerView = recyclerView;
    }

    static List getItems(CoolColorFragment mainDataFragment) {
        return mainDataFragment.items;
    }

    static RecyclerView getRecyclerView(CoolColorFragment mainDataFragment) {
        return mainDataFragment.recyclerView;
    }


    static View getRootView(CoolColorFragment coolColorFragment) {
        return coolColorFragment.rootView;
    }
}
