/*
 * Loads the crosshair images listed under the key "jian_zx" when the view is created and shows
 * them in a grid. The server reply gives numbered entries; each becomes a JianImageItem whose
 * bitmap is loaded from assets by name, and the list is handed to ImgsetJianAdapter. Each bound
 * card can be liked once per bind, toggled as a favorite in a shared preferences string, saved
 * through a popup menu, or opened in a sheet that sets it as the crosshair image. The static prefs
 * and editor are set in onCreateView, and the adapter's binding and handlers depend on that having
 * happened.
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvefen.zxzs.Activity_Imgset;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.mods.Zxjl_Mode;
import com.norvefen.zxzs.view.View_Xfc_Index;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapLoader;
import app.util.BottomSheetMessage;
import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.util.ThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ImgsetJianFragment extends Fragment {

	private View rootView;
	private RecyclerView recyclerView;
	/**
	 * Raw list of JianImageItem, shared by reference with the adapter, so changes to it change the
	 * grid's data.
	 */
	private List items = new ArrayList<>();

	/**
	 * Static so the static adapter can reach it. It is replaced each time a view of this fragment
	 * is created.
	 */
	private static SharedPreferences.Editor prefsEditor;
	private static SharedPreferences prefs;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = View.inflate(inflater.getContext(), R.layout.activity_imgset_vp, null);

		// Opened before the request starts, because bound rows read the favorites string from it.
		prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		loadImages();

		return rootView;
	}

	/**
	 * 从网络加载图库图片
	 */
	private void loadImages() {
		Context context = requireContext();
		// The request is skipped while a VPN is active. Then no adapter is attached and the
		// progress indicator is not dismissed here.
		if (!NetworkUtils.isVpnConnected(context)) {
			// 发起请求
			OkGo.<String>post(Activity_Imgset.imageListUrl)
				.tag(this)
				// 添加文件表单
				.isMultipart(true)
				// 添加普通表单
				.params("key", "jian_zx")
				// 设置缓存键
				.cacheKey("cacheKey")
				// 设置不使用缓存
				.cacheMode(CacheMode.NO_CACHE)
				// 设置缓存时间
				.cacheTime(200)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String jsonData = response.body();

						// Cleared outside the try, so even a reply that fails to parse leaves the
						// list empty instead of stale.
						items.clear();
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							// Keys are expected to be "1".."n" and are read from n down to 1. For
							// example, a reply with 4 entries gives rows 4, 3, 2, 1. A missing key
							// or field throws, and the rows gathered so far are still shown.
							for (int i = jsonObject.length(); i > 0; i--) { // 这里设置为降序
								// Each value is a JSON string that is parsed again to reach the
								// ID, name and like fields.
								String _txt = jsonObject.getString(String.valueOf(i));
								JSONObject obj = new JSONObject(_txt);
								String ID = obj.getString("ID");
								String name = obj.getString("准星");
								String likes = obj.getString("赞");

								// The bitmap comes from the app's assets by name; the reply
								// carries only text fields.
								Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context, name);

								JianImageItem item = new JianImageItem(ID, bitmap, name, likes);
								items.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 4 columns on a tablet, otherwise 2.
						int spanCount = DeviceUtils.isTablet(context) ? 4 : 2;
						recyclerView = rootView.findViewById(R.id.img_set_vp_rec);
						ImgsetJianAdapter adapter = new ImgsetJianAdapter(items);
						recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
						recyclerView.setAdapter(adapter);
						// Also dismissed in onError, so the indicator closes whether the request
						// succeeds or fails.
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

	/**
	 * Immutable row. id is sent with likes, name drives the asset lookup and the favorite marker,
	 * and likes is the server's text.
	 */
	private class JianImageItem {
		private final Bitmap bitmap;
		private final String name;
		private final String likes;
		private final String id;

		public JianImageItem(String id, Bitmap bitmap, String name, String likes) {
			this.bitmap = bitmap;
			this.id = id;
			this.name = name;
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
	 * Casts each element to JianImageItem and each holder to JianImageHolder without checks.
	 */
	public static class ImgsetJianAdapter extends RecyclerView.Adapter {
		private List items;

		public ImgsetJianAdapter(List items) {
			this.items = items;
		}

		@NonNull
		@Override
		public JianImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_zx_imgset, parent, false);
			return new JianImageHolder(itemView);
		}

		/**
		 * Resets like text, flag, tint and colour on every bind, because a recycled holder may
		 * still show another row's liked state.
		 */
		public void bindItem(@NonNull JianImageHolder holder, int position) {
			final JianImageItem item = (JianImageItem) items.get(position);
			// 设置图片
			holder.image.setImageBitmap(item.getBitmap());
			// 赞数据
			holder.likeText.setText(item.getLikes());
			// Starts every bound row with the like flag open.
			holder.likeCountText.setText("0");
			holder.likeIcon.clearColorFilter();
			holder.likeText.setTextColor(holder.likeTextColors);
			// 判断收藏
			String mian_data = prefs.getString("mian_vp1_my_data", "");
			// Builds this row's favorite marker. Example: name "b" gives
			// "{type:img,img:b,txt:-}FEN", searched for within the stored string of all markers.
			String shoucang_data = "{type:img,img:" + item.getName() + ",txt:-}FEN";
			boolean verification = StringUtils.contains(mian_data, shoucang_data);
			// Sets the favorite colour, or the accent colour when not favorited.
			if (verification) {
				holder.favoriteIcon.setColorFilter(0xFFFFC400); // 设置图标颜色
			} else {
				holder.favoriteIcon.setColorFilter(ThemeUtils.getAccentColor(holder.itemView.getContext()));
			}

			// 更多按钮
			holder.moreIcon.setOnClickListener(v -> {
					// The single menu entry means any menu click saves the asset bitmap for this
					// row.
					PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
					Menu menu = popupMenu.getMenu();
					menu.add("保存图标");
					popupMenu.setOnMenuItemClickListener(menuItem -> {
							Context context = v.getContext();
							Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(context, item.getName());
							BitmapLoader.saveBitmap(context, bitmap, item.getName()); // 公共保存方法
							return true;
						});
					popupMenu.show();
				});

			// 图标点击
			holder.card.setOnClickListener(v -> {
					// 创建并设置底部弹出
					BottomSheetMessage bottom = new BottomSheetMessage("准星图标", R.drawable.ic_baseline_album_24, null, "设置", "SHOW_IMAGE");
					// Requires the card's context to be a FragmentActivity.
					bottom.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(), bottom.getTag());

					// 获取图片
					new Handler(Looper.getMainLooper()).post(() -> {
							// Runs in a later main-thread message, after show() has been called,
							// and then fills the sheet's image and button.
							Bitmap bitmap = Zxjl_Mode.loadAssetBitmap(v.getContext(), item.getName());
							// 点击按钮时将图片设为准星图标
							bottom.getNegativeButton().setOnClickListener(v2 -> {
									// 添加保存设置
									if (Zxjl_Mode.saveWatermarkImage(v.getContext(), bitmap, item.getName())) {
										View_Xfc_Index.showImageCrosshair(v.getContext());
										Toast.makeText(v.getContext(), "已设置准星图标", Toast.LENGTH_LONG).show();
									}
									bottom.dismiss();
								});

							bottom.getImageView().setImageBitmap(bitmap); // 设置ImageView的图片
						});
					DisplayUtils.getSortedScreenSize(v.getContext(), "s");
				});

			// 赞按钮
			holder.likeIcon.setOnClickListener(v -> {
					// "0" in the hidden text means this row has not been liked yet. Sending writes
					// "1", blocking repeats; a failure writes "0" again.
					if (holder.likeCountText.getText().toString().equals("0")) {

						// 禁止使用VPN
						if (!NetworkUtils.isVpnConnected(v.getContext())) {

							holder.likeCountText.setText("1");
							// Sends this item's server ID with the two fixed headers.
							OkGo.<String>post(Activity_Imgset.likeUrl)
								// 添加文件表单
								.isMultipart(true)
								// 添加普通表单
								.params("id", item.getId())
								// 设置缓存时间
								.cacheTime(200)
								// 添加头信息
								.headers("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
								.headers("X-Requested-With", "XMLHttpRequest")
								.execute(new StringCallback() {
									@Override
									public void onSuccess(Response<String> response) {
										String jsonData = response.body();
										// The response body becomes the displayed like count, and
										// the pink tint marks the row as liked.
										holder.likeCountText.setText("1");
										holder.likeText.setText(jsonData);
										holder.likeIcon.setColorFilter(0xFFE91E63); // 设置图标颜色
										holder.likeText.setTextColor(0xFFE91E63); // 设置赞文字颜色
									}

									@Override
									public void onError(Response<String> response) {
										super.onError(response);
										holder.likeCountText.setText("0");
									}
								});

						}
					}
				});

			// 收藏按钮
			holder.favoriteIcon.setOnClickListener(v -> {
					// Reads the current stored favorites on each tap, so changes made since
					// binding are taken into account.
					final String mian_data1 = prefs.getString("mian_vp1_my_data", "");
					final String shoucang_data1 = "{type:img,img:" + item.getName() + ",txt:-}FEN";
					boolean verification1 = StringUtils.contains(mian_data1, shoucang_data1);
					if (!verification1) {
						// 添加保存设置
						String newData = mian_data1 + shoucang_data1;
						prefsEditor.putString("mian_vp1_my_data", newData);
						prefsEditor.apply();
						// Follows apply() with a synchronous commit() of the same edit.
						prefsEditor.commit();
						holder.favoriteIcon.setColorFilter(0xFFFFC400); // 设置图标颜色

						// 显示提示消息
						Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
					} else {
						// Repeats the first check, which already found the marker, so with no
						// write in between this is true again.
						final String mian_data2 = prefs.getString("mian_vp1_my_data", "");
						final String shoucang_data2 = "{type:img,img:" + item.getName() + ",txt:-}FEN";
						boolean verification2 = StringUtils.contains(mian_data2, shoucang_data2);
						if (verification2) {
							// 替换数据
							String newData = StringUtils.replace(mian_data1, shoucang_data2, "");
							prefsEditor.putString("mian_vp1_my_data", newData);
							prefsEditor.apply();
							prefsEditor.commit();
						}
						// The accent colour is restored whether or not anything was removed.
						holder.favoriteIcon.setColorFilter(ThemeUtils.getAccentColor(v.getContext())); // 设置图标颜色

						// 显示提示消息
						Toast.makeText(v.getContext(), "取消收藏", Toast.LENGTH_LONG).show();
					}
				});

		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Holds the card's views, found once when the row is inflated.
		 */
		static class JianImageHolder extends RecyclerView.ViewHolder {
			ImageView image;
			CardView card;
			ImageView likeIcon;
			TextView likeText;
			ImageView favoriteIcon;
			ImageView moreIcon;
			TextView likeCountText;
			ColorStateList likeTextColors;

			public JianImageHolder(@NonNull View itemView) {
				super(itemView);
				image = itemView.findViewById(R.id.imgset_img);
				card = itemView.findViewById(R.id.imgset_cd);
				likeIcon = itemView.findViewById(R.id.imgset_img_zan_image);
				likeText = itemView.findViewById(R.id.imgset_img_zan_txt);
				// Captured before any like tint, so rebinding can restore the default text
				// colours.
				likeTextColors = likeText.getTextColors();
				// The text of this view is the like flag, "0" or "1".
				likeCountText = itemView.findViewById(R.id.imgset_img_zan_txt_tion);
				favoriteIcon = itemView.findViewById(R.id.imgset_img_shoucang_image);
				moreIcon = itemView.findViewById(R.id.imgset_img_more_image);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// Holders always come from onCreateViewHolder, so this cast holds.
			bindItem(((JianImageHolder)holder), position);
		}
	}

}
