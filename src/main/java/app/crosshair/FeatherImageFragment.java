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

import com.norvefen.zxzs.Activity_Imgset;
import com.norvefen.zxzs.FloatWindowService;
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
 * Lists the crosshair images returned for the "feather_zx" key in a grid and lets each one be
 * saved, applied, liked or marked as a favorite.
 */
public class FeatherImageFragment extends Fragment {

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
    
    /**
     * Nothing is requested while a VPN connection is detected, and the grid is then left without a
     * layout manager or adapter.
     */
    private void loadImages() {
        final Context context = requireContext();
        // 检测VPN
        if (NetworkUtils.isVpnConnected(context)) {return;}
        // 联网请求
        OkGo.post(Activity_Imgset.imageListUrl)
            .tag(this)
            .isMultipart(true)
            .params("key", "feather_zx")
            .cacheKey("cacheKey")
            .cacheMode(CacheMode.NO_CACHE)
            .cacheTime(200)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response  response) {
                    String json = (String) response.body();

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        imageList.clear();
                        // Keys are the strings "1" to "n", where n is the object's length; walking
                        // down from n puts the highest-numbered entry first. With three entries
                        // the list order is 3, 2, 1.
                        for (int i = jsonObject.length(); i > 0; i--) {
                            //获取准星图标信息
                            String jsonStr = jsonObject.getString(String.valueOf(i));
                            // Each entry's value is itself a JSON document held as a string, so it
                            // is parsed a second time.
                            JSONObject itemObject = new JSONObject(jsonStr);
                            String id = itemObject.getString("ID");
                            String imgName = itemObject.getString("准星");
                            String likes = itemObject.getString("赞");
                            Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context, imgName);
                            ImageItem imageItem = new ImageItem(id, bitmap, imgName, likes);
                            imageList.add(imageItem);
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop; items added before it stay, and the
                        // grid below is still built with them.
                        e.printStackTrace();
                    }
                    // 判断是否是平板
                    int spanCount = 2;
                    // Tablets get four columns, other devices two.
                    if (DeviceUtils.isTablet(context)) {
                        spanCount = 4;
                    }
                    recycler = rootView.findViewById(R.id.img_set_vp_rec);
                    // 设置recycler参数
                    recycler.setLayoutManager(new GridLayoutManager(context, spanCount));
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
		
		// Must run before the adapter binds, since binding reads favorites through getPrefs().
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zx_imgset, parent, false);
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
			// A favorite is recorded as the exact marker "{type:img,img:NAME,txt:-}FEN" inside one
			// concatenated preference string, so the image name has to match exactly.
			if (StringUtils.contains(getPrefs().getString("mian_vp1_my_data", ""), "{type:img,img:" + item.getImageName() + ",txt:-}FEN")) {
				viewHolder.favIcon.setColorFilter(0xFFFFC400);
			} else {
				viewHolder.favIcon.setColorFilter(ThemeUtils.getAccentColor(viewHolder.favIcon.getContext()));
			}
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
				// Deferred to a later main-thread message, so the dialog's button and image view
				// are touched only after show() has returned.
				new Handler(Looper.getMainLooper()).post(
				() -> {
					final Bitmap img = Zxjl_Mode.loadAssetBitmap(context2, item.getImageName());
					dialog.getNegativeButton().setOnClickListener(v2 -> {
						boolean bool = Zxjl_Mode.saveWatermarkImage(context2, img, item.getImageName());
						// The crosshair mode is saved as "img" whether or not setting the image
						// succeeded.
						getEditor().putString("zx_mod", "img");
						getEditor().apply();
						getEditor().commit();
						if (bool) {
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
				
				// The hidden count acts as a once-only flag: a like is sent only while it reads
				// "0", and sending sets it to "1", so later taps on this row send nothing; a
				// failure sets it back to "0".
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
								// The reply body replaces the displayed like count as it is.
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
			
				// Tapping toggles the favorite: an absent marker is appended, a present one is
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
				
				// Re-read before removal, but the removal is applied to the value read first.
				String sub2=getPrefs().getString("mian_vp1_my_data", "");
				if(StringUtils.contains(sub2, img1)){
					sub2=StringUtils.replace(myData, img1, "");
					getEditor().putString("mian_vp1_my_data", sub2);
					getEditor().apply();
					getEditor().commit();
				}
				// Restores the theme accent color as the not-favorite tint.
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
                image = view.findViewById(R.id.imgset_img);
				card = view.findViewById(R.id.imgset_cd);
				likeIcon = view.findViewById(R.id.imgset_img_zan_image);
				likeText = view.findViewById(R.id.imgset_img_zan_txt);
				likeTextColors = likeText.getTextColors();
				likeCountText = view.findViewById(R.id.imgset_img_zan_txt_tion);
				favIcon = view.findViewById(R.id.imgset_img_shoucang_image);
				moreIcon = view.findViewById(R.id.imgset_img_more_image);
            }
        }
    }

    // 定义一个Item类，包含图片和名称
    private class ImageItem {

		/**
		 * Row data that never changes; the bitmap is loaded once while the list is built and
		 * reused on every bind.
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
