/*
 * Shows a small draggable image overlay that controls the crosshair drawn by View_Xfc_Index. A tap
 * either switches the crosshair between its text and image modes through applyCut, or opens a
 * panel of size and alpha sliders, a color picker and seven preset color buttons. The choice
 * depends on "xfc_cut_mode". The panel edits the live crosshair only while
 * FloatWindowService.indexShown is 1, and it saves its values to the "preferences_index"
 * preferences. Keys are picked by the current "zx_mod". Views and the editor sit in static fields,
 * and the window itself is moved through FloatWindowService.cutWm and cutParams.
 */
package com.norvefen.zxzs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.IndexFragment;
import com.norvefen.zxzs.FloatWindowService;

import app.crosshair.CrosshairPrefsFragment;

import app.util.BitmapLoader;

public class View_Xfc_Cut extends FrameLayout {
	/**
	 * Static and reassigned by each new instance. applyCut reads zx_mod through it, so applyCut
	 * needs an instance to have been built first.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

	// 触碰/拖动
	public static float startX;
	public static float startY;

	public static float touchX;
	public static float touchY;
	public static int state;
	/**
	 * Raw position of the latest touch event of any kind.
	 */
	public static float rawX;
	public static float rawY;

	// 视图组件
	public static ImageView imageView;
	public static ImageView image;
	public static MaterialCardView materialCardView;
	public static Slider seekBar_size;
	public static Slider seekBar_alpha;
	public static MaterialButton button_cut;
	public static MaterialButton button_color;
	public static ColorPickerView picker;

	public static MaterialCardView color_card;
	public static LinearLayout color_preset_layout;

	public static MaterialButton c_red;
	public static MaterialButton c_orange;
	public static MaterialButton c_yellow;
	public static MaterialButton c_green;
	public static MaterialButton c_cyan;
	public static MaterialButton c_blue;
	public static MaterialButton c_purple;

	/**
	 * Inflates the layout before initViews, so all the findViewById lookups there resolve against
	 * it.
	 */
	public View_Xfc_Cut(Context context) {
		super(context);
		View.inflate(context, R.layout.xfc_cut_mode_view, this);
		initViews(context);
	}

	public static void removeFromWindow(Context context) {
		// Removes the view and clears cutShown, so a repeated call does nothing.
		if (FloatWindowService.cutShown == 1) {
			FloatWindowService.cutView.removeAllViews();
			FloatWindowService.cutWm.removeView(FloatWindowService.cutView);

			FloatWindowService.cutShown = 0;
		}
	}

	private void initViews(Context context) {
		prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		imageView = findViewById(R.id.xfc_cut_mod_img);
		image = imageView;
		materialCardView = findViewById(R.id.xfc_cut_mod_card);

		seekBar_size = findViewById(R.id.xfc_cut_mod_sizeseekbar);
		seekBar_alpha = findViewById(R.id.xfc_cut_mod_alphaseekbar);

		button_cut = findViewById(R.id.xfc_cut_mod_cutbutton);
		button_color = findViewById(R.id.xfc_cut_mod_colorbutton);

		picker = findViewById(R.id.xfc_cut_mod_colorpicker_view);
		color_card = findViewById(R.id.xfc_cut_mod_colorcard);

		color_preset_layout = findViewById(R.id.xfc_cut_mod_szalp_layout);

		c_red = findViewById(R.id.xfc_cut_mod_color_red);
		c_orange = findViewById(R.id.xfc_cut_mod_color_orange);
		c_yellow = findViewById(R.id.xfc_cut_mod_color_yellow);
		c_green = findViewById(R.id.xfc_cut_mod_color_green);
		c_cyan = findViewById(R.id.xfc_cut_mod_color_cyan);
		c_blue = findViewById(R.id.xfc_cut_mod_color_blue);
		c_purple = findViewById(R.id.xfc_cut_mod_color_purple);

		// 预定义的颜色数组
		final int[] presetColors = {
				0xFFFF0000, // 红色
				0xFFFF9800, // 橙色
				0xFFFFFF00, // 黄色
				0xFF4CAF50, // 绿色
				0xFF00BCD4, // 青色
				0xFF2196F3, // 蓝色
				0xFF9C27B0  // 紫色
		};

		// 预设按钮数组
		final MaterialButton[] colorButtons = {c_red, c_orange, c_yellow, c_green, c_cyan, c_blue, c_purple};

		// 获取图标
		String img_path = prefs.getString("xfc_cut_mod_img_path", "main");
		android.graphics.drawable.Drawable drawable_ = getResources().getDrawable(R.drawable.ic_polymer_black_24dp);
		Bitmap bitmap_ = BitmapLoader.toBitmap(drawable_);
		// The default value "main" selects the built-in drawable. Any other stored value is
		// treated as a file path and loaded through BitmapLoader.
		Bitmap nButton = img_path.equals("main") ? BitmapLoader.toBitmap(drawable_) : BitmapLoader.loadFromPath(context, img_path);
		imageView.setImageBitmap(nButton);

		// The tint defaults to opaque green. The size is in pixels, defaults to 100 and is used
		// for both sides, so the image stays square. Alpha uses the 0 to 255 scale, where 255 is
		// fully opaque.
		imageView.setColorFilter(prefs.getInt("xfc_cut_mod_img_color", 0xFF00FF00));
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.height = prefs.getInt("xfc_cut_mod_img_size", 100);
		layoutParams.width = prefs.getInt("xfc_cut_mod_img_size", 100);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageAlpha(prefs.getInt("xfc_cut_mod_img_alpha", 255));

		// Changes go to whichever mode zx_mod names. The live crosshair is updated only while its
		// overlay is shown, but the color is saved in either case, to zx_txt_color or
		// zx_img_color.
		picker.addOnColorChangedListener(selectedColor -> {
			if (FloatWindowService.indexShown == 1) {
				if (prefs.getString("zx_mod", "txt").equals("txt")) {
					View_Xfc_Index.zxTextView.setTextColor(selectedColor);
				} else {
					View_Xfc_Index.zxImageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
				}
			}

			if (prefs.getString("zx_mod", "txt").equals("txt")) {
				prefsEditor.putInt("zx_txt_color", selectedColor);
				prefsEditor.apply();
				prefsEditor.commit();
			} else {
				prefsEditor.putInt("zx_img_color", selectedColor);
				prefsEditor.apply();
				prefsEditor.commit();
			}
		});

		// 为每个按钮设置点击事件
		for (int i = 0; i < presetColors.length; i++) {
			// presetColors and colorButtons are parallel arrays of seven entries. Copying i into a
			// final local gives each lambda its own slot, so the red button always picks
			// 0xFFFF0000.
			final int index = i;
			colorButtons[i].setOnClickListener(v -> {
				int selectedColor = presetColors[index];

				// 记录日志，帮助调试
				android.util.Log.d("View_Xfc_Cut", "颜色预设点击: " + Integer.toHexString(selectedColor));

				// 立即更新配置
				if (prefs.getString("zx_mod", "txt").equals("txt")) {
					prefsEditor.putInt("zx_txt_color", selectedColor);
					prefsEditor.apply();
				} else {
					prefsEditor.putInt("zx_img_color", selectedColor);
					prefsEditor.apply();
				}

				// 更新视图
				if (FloatWindowService.indexShown == 1) {
					if (prefs.getString("zx_mod", "txt").equals("txt")) {
						View_Xfc_Index.zxTextView.setTextColor(selectedColor);
						android.util.Log.d("View_Xfc_Cut", "设置文本颜色: " + Integer.toHexString(selectedColor));
					} else {
						View_Xfc_Index.zxImageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
						android.util.Log.d("View_Xfc_Cut", "设置图片颜色: " + Integer.toHexString(selectedColor));
					}
				}

				// 最后更新选色器UI
				picker.setColor(selectedColor, false);
			});
		}

		// 切换颜色选择器 - 点击切换
		button_color.setOnClickListener(v -> {
			// Only one of the picker card and the preset row is visible at a time, and each tap
			// swaps them.
			if (color_card.getVisibility() == View.GONE) {
				color_card.setVisibility(View.VISIBLE);
				color_preset_layout.setVisibility(View.GONE);
			} else {
				color_card.setVisibility(View.GONE);
				color_preset_layout.setVisibility(View.VISIBLE);
			}
		});

		// 切换按钮
		button_cut.setOnClickListener(v -> {
			// Switches the crosshair mode, then closes the settings panel.
			applyCut(button_cut.getContext());
			materialCardView.setVisibility(View.GONE);
		});


		seekBar_alpha.addOnChangeListener((slider, v, b) -> {
			// v is a float percentage, so v / 100 is float division: 75 is stored as 0.75 and the
			// summary shows "75.0％". Both the text and the image crosshair get the new alpha, but
			// only while the crosshair overlay is shown.
			prefsEditor.putFloat("zx_alpha", v / 100);
			prefsEditor.apply();
			prefsEditor.commit();
			if (CrosshairPrefsFragment.alphaPref != null) CrosshairPrefsFragment.alphaPref.setSummary(v + "％");

			if (FloatWindowService.indexShown == 1) {
				View_Xfc_Index.zxTextView.setAlpha(v / 100);
				View_Xfc_Index.zxImageView.setAlpha(v / 100);
			}
		});

		seekBar_size.addOnChangeListener((slider, v, b) -> {
			// v is truncated to int. Its range, 200 for text and 2000 for image, is set when the
			// panel opens.
			View_Xfc_Index.setSize(slider.getContext(), (int) v);
			// String.valueOf on the float gives text such as "15.0".
			if (CrosshairPrefsFragment.sizePref != null) CrosshairPrefsFragment.sizePref.setSummary(String.valueOf(v));
		});

		// The settings panel starts hidden and only a tap in mode 1 opens it.
		materialCardView.setVisibility(GONE);
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rawX = event.getRawX();
				rawY = event.getRawY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						state = 0;
						startX = rawX;
						startY = rawY;
						touchX = event.getX();
						touchY = event.getY();
						Log.i("startP", "startX" + touchX + "====startY" + touchY);
						break;
					case MotionEvent.ACTION_MOVE:
						// pref_xfcut_mobile is read from the default preferences on every move.
						// Dragging follows the finger unless it is false.
						if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_xfcut_mobile", true)) {
							moveOverlay(event.getRawX(), event.getRawY());
						}
						break;
					case MotionEvent.ACTION_UP:
						// 几乎没有移动时视为点击
						if (Math.abs(rawX - startX) < 1.5 && Math.abs(rawY - startY) < 1.5) {
							// A press counts as a tap only if both axes moved less than 1.5 px.
							// Down at 300,400 and up at 301,400.5 is a tap; up at 303,400 is a
							// drag. Mode 0 then switches the crosshair, mode 1 opens or closes the
							// panel, and any other value does nothing.
							int oc = prefs.getInt("xfc_cut_mode", 0);
							if (oc == 0) {
								applyCut(v.getContext());
							}

							if (oc == 1) {
								if (materialCardView.getVisibility() == View.GONE) {
									materialCardView.setVisibility(View.VISIBLE);
									if (prefs.getString("zx_mod", "txt").equals("txt")) {
										// The range is set before the value, so a stored image
										// size up to 2000 fits the slider.
										seekBar_size.setValueTo(200f);
										seekBar_size.setValue(prefs.getInt("zx_txt_size", 15));
									} else {
										seekBar_size.setValueTo(2000f);
										seekBar_size.setValue(prefs.getInt("zx_img_size", 100));
									}
									// zx_alpha is stored from 0 to 1, so it is scaled back to the
									// slider's percentage; the default 1 becomes 100.
									seekBar_alpha.setValue(Math.round(prefs.getFloat("zx_alpha", 1) * 100));

									// Text mode uses zx_txt_color with green as the default. Image
									// mode uses zx_img_color, and a stored 0 is also replaced by
									// opaque green, so the picker does not open on fully
									// transparent black.
									int i = prefs.getString("zx_mod", "txt").equals("txt") ? prefs.getInt("zx_txt_color", 0xFF00FF00) : prefs.getInt("zx_img_color", 0) == 0 ? 0xFF00FF00 : prefs.getInt("zx_img_color", 0);
									picker.setColor(i, false);
								} else {
									materialCardView.setVisibility(View.GONE);
								}

							}
						}
						break;
				}
				// Returning true consumes the down event, so this listener keeps receiving the
				// move and up events of the same gesture.
				return true;
			}

			private void moveOverlay(float x, float y) {
				// Centres the image under the finger. A touch at 500,700 with a 100 px image gives
				// 450,650, which is saved as the string "450,650".
				int coordX = (int) x - (imageView.getMeasuredWidth() / 2);
				int coordY = (int) y - (imageView.getMeasuredHeight() / 2);

				FloatWindowService.cutParams.x = coordX;
				FloatWindowService.cutParams.y = coordY;
				prefsEditor.putString("xfc_cut_mod_loc", coordX + "," + coordY);
				prefsEditor.apply();
				prefsEditor.commit();
				// The new position takes effect only through updateViewLayout, so the overlay must
				// be attached to cutWm.
				FloatWindowService.cutWm.updateViewLayout(FloatWindowService.cutView, FloatWindowService.cutParams);
			}

		});
	}

	/**
	 * Toggles the crosshair mode: when zx_mod is "img" it shows the text crosshair, otherwise the
	 * image one, and then refreshes both settings screens. Nothing happens while the crosshair
	 * overlay is not shown.
	 */
	public static void applyCut(Context context) {
		if (FloatWindowService.indexShown == 1) {
			if (prefs.getString("zx_mod", "txt").equals("img")) {
				View_Xfc_Index.showTextCrosshair(context);
				IndexFragment.refreshSettings(context);
				CrosshairPrefsFragment.refreshSummaries(context);
			} else {
				View_Xfc_Index.showImageCrosshair(context);
				IndexFragment.refreshSettings(context);
				CrosshairPrefsFragment.refreshSummaries(context);
			}
		}
	}

}
