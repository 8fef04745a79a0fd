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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norvefen.zxzs.Activity_Imgset;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.util.ThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

/**
 * Lists the crosshair images returned for the "chicken_zx" key in a staggered grid and lets each
 * one be saved, applied, liked or marked as a favorite.
 */
public class ChickenImageFragment extends Fragment {

    private List imageList = new ArrayList<>();
    private View rootView;
    private RecyclerView recycler;

	/**
	 * Static so the static adapter can reach them; every onCreateView overwrites them, so all
	 * instances share the last assigned pair.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

    static SharedPreferences getPrefs() {
        return prefs;
    }

    static SharedPreferences.Editor getEditor() {
        return prefsEditor;
    }

    private void loadImages() {
        final Context context = requireActivity();
        // 检测VPN
        if (NetworkUtils.isVpnConnected(context)) {return;}
        // 联网请求
        OkGo.post(Activity_Imgset.imageListUrl)
        .tag(this)
        .isMultipart(true)
        .params("key", "chicken_zx")
        .cacheKey("cacheKey")
        .cacheMode(CacheMode.NO_CACHE)
        .cacheTime(200)
        .execute(new StringCallback() {
                @Override
                public void onSuccess(Response  response) {
                    String json = (String) response.body();
                    imageList.clear();

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Keys run from "1" to "n", n being the object's length; counting down
                        // shows the highest number first, so four entries appear as 4, 3, 2, 1.
                        for (int i = jsonObject.length(); i > 0; i--) {
                            //获取准星图标信息
                            String jsonStr = jsonObject.getString(String.valueOf(i));
                            // Each value is a JSON document stored as a string and needs its own
                            // parse.
                            JSONObject itemObject = new JSONObject(jsonStr);
                            String id = itemObject.getString("ID");
                            String imgName = itemObject.getString("准星");
                            String likes = itemObject.getString("赞");
                            Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context, imgName);
                            ImageItem imageItem = new ImageItem(id, bitmap, imgName, likes);
                            imageList.add(imageItem);
                        }
                    } catch (JSONException e) {
                        // A bad entry stops the loop; entries already added remain and are still
                        // shown.
                        e.printStackTrace();
                    }
                    recycler = rootView.findViewById(R.id.img_set_vp_rec);
                    // 判断是否为平板
                    int spanCount = 2;
                    if (DeviceUtils.isTablet(context)) {
                        spanCount = 4;
                    }
                    // A staggered layout lets cards in one row differ in height, which the
                    // per-item height set in bindItem relies on. Tablets get four columns, other
                    // devices two.
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                    // 设置recycler参数
                    recycler.setLayoutManager(layoutManager);
                    // 创建ImageAdapter实例
                    ImageAdapter adapter = new ImageAdapter(imageList);
                    // 给recycler设置适配器
                    recycler.setAdapter(adapter);
                    Zxjl_Mode.dismissProgress();
                }

                @Override
                public void onError(Response response) {
                    super.onError(response);
                    Zxjl_Mode.dismissProgress();
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        rootView = View.inflate(inflater.getContext(), R.layout.activity_imgset_vp, null);
		
		// Has to be assigned before binding starts, because bindItem reads favorites via
		// getPrefs().
		prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

        // 获取准星
        loadImages();
		
        return rootView;
    }

    // 创建一个自定义的ImageAdapter，继承自RecyclerView.Adapter
    public static class ImageAdapter extends RecyclerView.Adapter {
        private List items;

        // 构造函数，传入数据源
        public ImageAdapter(List items) {
            this.items = items;
        }

        // 创建ViewHolder，绑定布局
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_imgset_ts, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageAdapter.ViewHolder) holder, position);
        }

        // 绑定数据，设置点击事件
        public void bindItem(ImageAdapter.ViewHolder viewHolder, int position) {
            ImageItem item = (ImageItem) items.get(position);
            viewHolder.image.setImageBitmap(item.getBitmap());
			viewHolder.likeText.setText(item.getLikes());
			viewHolder.likeCountText.setText("0");
			viewHolder.likeIcon.clearColorFilter();
			viewHolder.likeText.setTextColor(viewHolder.likeTextColors);
			ViewGroup.LayoutParams layoutParams2 = viewHolder.card.getLayoutParams();
			// Favorites are matched by the exact marker "{type:img,img:NAME,txt:-}FEN" within one
			// concatenated preference string.
			if (StringUtils.contains(getPrefs().getString("mian_vp1_my_data", ""), "{type:img,img:" + item.getImageName() + ",txt:-}FEN")) {
				viewHolder.favIcon.setColorFilter(0xFFFFC400);
			} else {
				viewHolder.favIcon.setColorFilter(ThemeUtils.getAccentColor(viewHolder.itemView.getContext()));
			}
			// The card height follows the image: half its pixel height plus 150. A 300 px tall
			// bitmap gives a card 300 px high.
			layoutParams2.height = item.getBitmap().getHeight()/2 + 150;
			viewHolder.card.setLayoutParams(layoutParams2);
			//更多
			viewHolder.moreIcon.setOnClickListener(v -> {
				PopupMenu ppm = new PopupMenu(v.getContext(), v);
				final String SAVE_IMG="保存图标";
				ppm.getMenu().add(SAVE_IMG);
				ppm.setOnMenuItemClickListener(menuItem-> {
					final Context context2 = v.getContext();
					Bitmap img = Zxjl_Mode.loadAssetBitmap(context2, item.getImageName());
					BitmapLoader.saveImage(context2, img, item.getImageName());
					return true;
				});
				ppm.show();
			});
			//设置准星
			viewHolder.card.setOnClickListener(v -> {
				final Context context2 = v.getContext();
				BottomSheetMessage dialog = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
				dialog.show(((FragmentActivity) context2).getSupportFragmentManager(), dialog.getTag());
				// Posted to the main looper so the dialog's views are used only after show() has
				// returned.
				new Handler(Looper.getMainLooper()).post(
				() -> {
					final Bitmap img = Zxjl_Mode.loadAssetBitmap(context2, item.getImageName());
					dialog.getNegativeButton().setOnClickListener(v2 -> {
						boolean bool = Zxjl_Mode.saveWatermarkImage(context2, img, item.getImageName());
						if (bool) {
							// Once the image is stored, refreshing the overlay is left to
							// showImageCrosshair.
							View_Xfc_Index.showImageCrosshair(context2);
							Toast.makeText(context2, "已设置准星图标", Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					});
					dialog.getImageView().setImageBitmap(img);
				});
			});
			//赞
			viewHolder.likeIcon.setOnClickListener(v -> {

				// The hidden count works as a once-only flag: the request goes out only while it
				// reads "0", sending sets it to "1", and a failure sets it back to "0".
				if (viewHolder.likeCountText.getText().toString().equals("0")) {
					if (NetworkUtils.isVpnConnected(v.getContext())) {return;}
					PostRequest request = OkGo.post(Activity_Imgset.likeUrl)
					.isMultipart(true)
					.params("id", item.getId())
					.cacheTime(200)
					.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.headers("X-Requested-With", "XMLHttpRequest");
					viewHolder.likeCountText.setText("1");
					request.execute(new StringCallback() {
							@Override
							public void onSuccess(Response  response) {
								String json = (String) response.body();
								viewHolder.likeCountText.setText("1");
								// The reply body is shown as the new like count, unchanged.
								viewHolder.likeText.setText(json);
								viewHolder.likeIcon.setColorFilter(0xFFE91E63);
								viewHolder.likeText.setTextColor(0xFFE91E63);
							}

							@Override
							public void onError(Response response) {
								super.onError(response);
								viewHolder.likeCountText.setText("0");
							}
						});
				}
			});
			//我的收藏
			viewHolder.favIcon.setOnClickListener(v -> {

				// Tapping toggles the favorite: a missing marker is appended, an existing one is
				// removed.
				String myData=getPrefs().getString("mian_vp1_my_data", "");

				String img1="{type:img,img:" + item.getImageName() + ",txt:-}FEN";

				if(!StringUtils.contains(myData, img1)){
					myData+=img1;
					getEditor().putString("mian_vp1_my_data", myData);
					getEditor().apply();
					getEditor().commit();
					viewHolder. favIcon.setColorFilter(0xFFFFC400);
					Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
					return ;
				}

				// Read again before removal, though the removal works on the value read first.
				String sub2=getPrefs().getString("mian_vp1_my_data", "");
				if(StringUtils.contains(sub2, img1)){
					sub2=StringUtils.replace(myData, img1, "");
					getEditor().putString("mian_vp1_my_data", sub2);
					getEditor().apply();
					getEditor().commit();
				}
				// Puts back the theme accent color used for non-favorites.
				viewHolder.favIcon.setColorFilter(ThemeUtils.getAccentColor(v.getContext()));
				Toast.makeText(v.getContext(), "取消收藏", Toast.LENGTH_LONG).show();
				return ;
				});
				
		}

        // 返回数据源的数量
        @Override
        public int getItemCount() {
            return items.size();
        }

        // 自定义的ViewHolder，持有每个Item的的所有界面元素
        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            CardView card;
			ImageView likeIcon;
			TextView likeText;
			TextView likeCountText;
			ColorStateList likeTextColors;
			ImageView favIcon;
			ImageView moreIcon;

            public ViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.imgset_img_ts);
				card = view.findViewById(R.id.imgset_cd_ts);
				likeIcon = view.findViewById(R.id.imgset_img_zan_image_ts);
				likeText = view.findViewById(R.id.imgset_img_zan_txt_ts);
				likeTextColors = likeText.getTextColors();
				likeCountText = view.findViewById(R.id.imgset_img_zan_txt_tion_ts);
				favIcon = view.findViewById(R.id.imgset_img_shoucang_image_ts);
				moreIcon = view.findViewById(R.id.imgset_img_more_image_ts);
            }
        }
    }

    // 定义一个Item类，包含图片和名称
    private class ImageItem {

		/**
		 * Fixed row data; the bitmap is loaded once during list building and reused on every bind.
		 */
		private final Bitmap bitmap;
		private final String imageName;
		private final String id;
        private final String likes;

        public ImageItem(String id, Bitmap bitmap, String imageName, String likes) {
            this.id = id;
			this.imageName = imageName;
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

        public String getImageName() {
            return imageName;
        }

    }
}
