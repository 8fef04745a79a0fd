/*
 * Builds the crosshair settings screen from an XML preference resource and reads the current
 * values from the "preferences_index" shared preferences to fill summaries and set each editor's
 * starting value. onCreate runs three steps in a fixed order: bind the preferences to static
 * fields, attach click handlers, then fill summaries, because the last two use those fields. Each
 * click opens a color wheel, a slider dialog, or a number picker in a bottom sheet. Each change
 * goes straight to a static setter on View_Xfc_Crosshair with the activity as context, so values
 * apply while the user drags. The location entry starts Activity_Jgzx_locset instead.
 */
package app.crosshair;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.Activity_Jgzx_locset;
import com.norvefen.zxzs.R;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvefen.zxzs.widget.PickValueView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.util.BottomSheetMessage;

/**
 * The preferences are public static fields that are set in bindPreferences and cleared in
 * onDestroy, so outside that window they are null and any outside reader must check for null.
 */
public class CrosshairSettingsFragment3 extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Opened in onCreate under the "preferences_index" name; every "jgzx_*" key below is read from
     * it, with a default value given for each key.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public static Preference colorPreference;
    public static Preference alphaPreference;
    public static Preference anglePreference;
    public static Preference widthPreference;
    public static Preference strokeSizePreference;
    public static Preference strokeASizePreference;
    public static Preference strokeBSizePreference;
    public static Preference locationPreference;

	/**
	 * Resolves a theme attribute to its color, following references because of the true flag. It
	 * returns Color.BLACK when the theme lacks the attribute, so the icon still gets a definite
	 * tint.
	 */
	private int resolveThemeColor(Context context, int attr) {
		TypedValue typedValue = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			return typedValue.data;
		}
		return Color.BLACK;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PreferenceFragmentCompat's onCreate calls onCreatePreferences, which inflates the XML,
		// so findPreference in bindPreferences only finds entries after this call.
		super.onCreate(savedInstanceState);
		prefs = requireActivity().getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Order matters: the two calls after this one use the static fields it assigns, so running
		// them first would throw a NullPointerException.
		bindPreferences();
		setPreferenceClickListeners();
		updateSummaries();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static fields drops the references to Preference objects, which hold a
		// context, once the fragment is destroyed; later readers of these fields see null.
		colorPreference = null;
		alphaPreference = null;
		anglePreference = null;
		widthPreference = null;
		strokeSizePreference = null;
		strokeASizePreference = null;
		strokeBSizePreference = null;
		locationPreference = null;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		return false;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The XML must contain every key looked up in bindPreferences. A missing key leaves that
		// field null, and the later setSummary or setOnPreferenceClickListener call on it throws.
		addPreferencesFromResource(R.xml.pref_jgzx_settings);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		return false;
	}
	/**
	 * These defaults (25, 2, 900, 100, 30) match the values that the dialogs' 恢复默认 buttons write
	 * back, so a reset and a fresh screen show the same text.
	 */
	private void updateSummaries() {
		// Stored alpha is 0–255 and is shown as a whole percent. For example, 255 / 2.55 = 100
		// gives "100%", and 128 / 2.55 = 50.19 gives "50%" because the cast truncates.
		alphaPreference.setSummary((int) (prefs.getInt("jgzx_alphas", 255) / 2.55) + "%");
		anglePreference.setSummary(prefs.getInt("jgzx_angle", 25) + "°");
		strokeSizePreference.setSummary(String.valueOf(prefs.getInt("jgzx_size_stroke", 2)));
		widthPreference.setSummary(String.valueOf(prefs.getInt("jgzx_width", 900)));
		strokeASizePreference.setSummary(String.valueOf(prefs.getInt("jgzx_stroke_asize", 100)));
		strokeBSizePreference.setSummary(String.valueOf(prefs.getInt("jgzx_stroke_bsize", 30)));
	}

	/**
	 * Each editor applies its value on every slider or picker move and updates the summary in the
	 * same listener, so there is no commit step. The 确定 buttons have a null listener and only
	 * close the dialog.
	 */
	private void setPreferenceClickListeners() {
		colorPreference.setOnPreferenceClickListener(pref -> {
			// The color-changed listener previews each wheel move on the icon and on the
			// crosshair, 确定 applies the final pick, and 恢复默认 applies the same default used in
			// bindPreferences. Closing the dialog any other way keeps the last previewed color.
			ColorPickerDialogBuilder.with(requireActivity())
				.setTitle("颜色设置")
				.setInitialColor(prefs.getInt("jgzx_color", -12417548))
				.setWheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.showAlphaSlider(false)
				.setDensity(12)
				.setOnColorChangedListener(color -> {
					tintPreferenceIcon(pref, color);
					View_Xfc_Crosshair.setCrosshairColor(requireActivity(), color);
				})
				.setPositiveButton("确定", (dialogInterface, selectedColor, allColors) -> {
					tintPreferenceIcon(pref, selectedColor);
					View_Xfc_Crosshair.setCrosshairColor(requireActivity(), selectedColor);
				})
				.setNegativeButton("恢复默认", (dialogInterface, which) -> {
					tintPreferenceIcon(pref, -12417548);
					View_Xfc_Crosshair.setCrosshairColor(requireActivity(), -12417548);
				})
				.build()
				.show();
			return true;
		});
		alphaPreference.setOnPreferenceClickListener(pref -> {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
			builder.setTitle("准星透明度");
			View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
			builder.setView(dialogView);
			Slider s = dialogView.findViewById(R.id.u_dsb);
			// The range is set before setValue so the stored value falls inside it, because
			// Material Slider rejects a value outside valueFrom..valueTo.
			s.setValueTo(100.0f);
			// Converts the stored 0–255 alpha to the same truncated percent as updateSummaries;
			// for example, 200 becomes 78.
			s.setValue(((int)(prefs.getInt("jgzx_alphas", 255)/2.55)));
			s.addOnChangeListener((slider, value, fromUser) -> {
				// The value is a float, so while dragging the summary shows a decimal such as
				// "50.0%" rather than the "50%" from updateSummaries.
				pref.setSummary(value + "%");
				// Converts the percent back to 0–255, rounded. For example, 100 becomes 255 and 50 becomes 127.
				View_Xfc_Crosshair.setCrosshairAlpha(requireActivity(), (int) Math.round(value * 2.55));});
			builder.setPositiveButton("确定",null);
			builder.show();
			return true;
		});
		anglePreference.setOnPreferenceClickListener(pref -> {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
			builder.setTitle("准星角度");
			View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
			builder.setView(dialogView);
			Slider s = dialogView.findViewById(R.id.u_dsb);
			s.setValueTo(360.0f);
			s.setValue(prefs.getInt("jgzx_angle", 25));
			s.addOnChangeListener((slider, value, fromUser) -> {
				pref.setSummary(value + "°");
				// The cast truncates, so 24.7 sets an angle of 24.
				View_Xfc_Crosshair.setAngle(requireActivity(), (int)value);});
			builder.setPositiveButton("确定",null);
			builder.setNeutralButton("编辑", (dialogInterface, which) -> {
					final FragmentActivity activity = requireActivity();
					// Opens a bottom sheet in "SHOW_VIEW" mode; its number picker is attached
					// after the post below.
					BottomSheetMessage dialog = new BottomSheetMessage("准星角度", R.drawable.ic_baseline_album_24, null, null, "SHOW_VIEW");
					dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
					// show() with a fragment manager only commits a transaction. Posting moves the
					// inflate and setCustomView to a later main-loop pass than that commit.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(() -> {
						View num = View.inflate(activity, R.layout.bottom_dialog_num, null);
						dialog.setCustomView(num);
						PickValueView picker = num.findViewById(R.id.bottom_dialog_num_pick);
						// Index i holds i + 1, so the picker lists 1 to 180, and the stored angle
						// is passed as the first selection.
						Integer[] newDatas = new Integer[180];

						for (int i = 0; i < newDatas.length; i++) {
							newDatas[i] = i + 1;
						}
						picker.setValueData(newDatas, prefs.getInt("jgzx_angle", 25));
						picker.setLeftStep(1);
						// The value arrives as an Object holding one of the Integer entries of
						// newDatas, which is why it is cast; mindex and day are not read.
						picker.setOnSelectedChangeListener((view, value, mindex, day) -> {
							pref.setSummary(value + "°");
							View_Xfc_Crosshair.setAngle(requireActivity(), (Integer) value);
						});
					});
				});
			builder.setNegativeButton("恢复默认",((dialogInterface, which) -> {
						// Resets both the summary and the crosshair to 25, the same default that
						// updateSummaries and the slider use.
						pref.setSummary("25°");
						View_Xfc_Crosshair.setAngle(requireActivity(), 25);
					}));
			builder.show();
			return true;
		});
		widthPreference.setOnPreferenceClickListener(pref -> {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
			builder.setTitle("准星长度");
			View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
			builder.setView(dialogView);
			Slider s = dialogView.findViewById(R.id.u_dsb);
			// The slider range 0–2000 contains the default of 900; valueFrom is set explicitly
			// here, unlike in the alpha and angle sliders.
			s.setValueTo(2000.0f);
			s.setValueFrom(0.0f);
			s.setValue(prefs.getInt("jgzx_width", 900));	s.addOnChangeListener((slider, value, fromUser) -> {
				// String.valueOf on a float makes a drag to 900 read "900.0", while
				// updateSummaries shows "900".
				pref.setSummary(String.valueOf(value));
				View_Xfc_Crosshair.setWidth(requireActivity(), (int)value);});
			builder.setPositiveButton("确定",null);
			builder.setNeutralButton("编辑", (dialogInterface, which) -> {
					final FragmentActivity activity = requireActivity();
					BottomSheetMessage dialog = new BottomSheetMessage("准星长度", R.drawable.ic_baseline_album_24, null, null, "SHOW_VIEW");
					dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(() -> {
						View num = View.inflate(activity, R.layout.bottom_dialog_num, null);
						dialog.setCustomView(num);
						PickValueView picker = num.findViewById(R.id.bottom_dialog_num_pick);
						// The picker offers 1–2000 (i + 1 per index), which matches the slider's
						// upper bound but starts at 1 instead of 0.
						Integer[] newDatas = new Integer[2000];

						for (int i = 0; i < newDatas.length; i++) {
							newDatas[i] = i + 1;
						}
						picker.setValueData(newDatas, prefs.getInt("jgzx_width", 900));
						picker.setLeftStep(1);
						picker.setOnSelectedChangeListener((view, value, mindex, day) -> {
							pref.setSummary(String.valueOf(value));
							View_Xfc_Crosshair.setWidth(requireActivity(), (Integer) value);
						});
					});
				});
			builder.setNegativeButton("恢复默认",((dialogInterface, which) -> {
						// Resets to 900, the default used by both the slider and updateSummaries.
						pref.setSummary("900");
						View_Xfc_Crosshair.setWidth(requireActivity(), 900);
					}));

			builder.show();
			return true;
		});
		strokeSizePreference.setOnPreferenceClickListener(pref -> {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
			builder.setTitle("准星粗细");
			View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
			builder.setView(dialogView);
			Slider s = dialogView.findViewById(R.id.u_dsb);
			s.setValueTo(180.0f);
			// A minimum of 1 keeps the slider off a zero stroke, and its 1–180 range matches the
			// picker built below.
			s.setValueFrom(1.0f);
			s.setValue(prefs.getInt("jgzx_size_stroke", 2));
			// Does the same summary-and-setter work as the inline lambdas of the other sliders,
			// through a listener object that holds this fragment and the preference.
			s.addOnChangeListener(new StrokeSizeChangeListener(this, pref));
			builder.setPositiveButton("确定", null);
			builder.setNeutralButton("编辑", (dialogInterface, which) -> {
					final FragmentActivity activity = requireActivity();
					BottomSheetMessage dialog = new BottomSheetMessage("准星粗细", R.drawable.ic_baseline_album_24, null, null, "SHOW_VIEW");
					dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(() -> {
						View num = View.inflate(activity, R.layout.bottom_dialog_num, null);
						dialog.setCustomView(num);
						PickValueView picker = num.findViewById(R.id.bottom_dialog_num_pick);
						Integer[] newDatas = new Integer[180];

						for (int i = 0; i < newDatas.length; i++) {
							newDatas[i] = i + 1;
						}
						// The stored stroke size, default 2, becomes the picker's first selection
						// within 1–180.
						picker.setValueData(newDatas, prefs.getInt("jgzx_size_stroke", 2));
						picker.setLeftStep(1);
						picker.setOnSelectedChangeListener((view, value, mindex, day) -> {
							pref.setSummary(String.valueOf(value));
							View_Xfc_Crosshair.setStrokeSize(requireActivity(), (Integer) value);
						});
					});
				});
			builder.setNegativeButton("恢复默认", ((dialogInterface, which) -> {
						// Resets to 2, the default shared with the slider and updateSummaries.
						pref.setSummary("2");
						View_Xfc_Crosshair.setStrokeSize(requireActivity(), 2);
					}));
			builder.show();
			return true;
		});
		strokeASizePreference.setOnPreferenceClickListener(pref -> {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
			builder.setTitle("虚线长度");
			View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
			builder.setView(dialogView);
			Slider s = dialogView.findViewById(R.id.u_dsb);
			// Dash length slider covers 0–600, while the picker below offers 1–600.
			s.setValueTo(600.0f);
			s.setValueFrom(0.0f);
			s.setValue(prefs.getInt("jgzx_stroke_asize", 100));	s.addOnChangeListener((slider, value, fromUser) -> {
				pref.setSummary(String.valueOf(value));
				View_Xfc_Crosshair.setDashLength(requireActivity(), (int)value);});
			builder.setPositiveButton("确定",null);
			builder.setNeutralButton("编辑", (dialogInterface, which) -> {
					final FragmentActivity activity = requireActivity();
					BottomSheetMessage dialog = new BottomSheetMessage("虚线长度", R.drawable.ic_baseline_album_24, null, null, "SHOW_VIEW");
					dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(() -> {
						View num = View.inflate(activity, R.layout.bottom_dialog_num, null);
						dialog.setCustomView(num);
						PickValueView picker = num.findViewById(R.id.bottom_dialog_num_pick);
						Integer[] newDatas = new Integer[600];

						for (int i = 0; i < newDatas.length; i++) {
							newDatas[i] = i + 1;
						}
						picker.setValueData(newDatas, prefs.getInt("jgzx_stroke_asize", 100));
						picker.setLeftStep(1);
						picker.setOnSelectedChangeListener((view, value, mindex, day) -> {
							pref.setSummary(String.valueOf(value));
							View_Xfc_Crosshair.setDashLength(requireActivity(), (Integer) value);
						});
					});
				});
			builder.setNegativeButton("恢复默认",((dialogInterface, which) -> {
						// Resets to 100, the dash length default used elsewhere in this class.
						pref.setSummary("100");
						View_Xfc_Crosshair.setDashLength(requireActivity(), 100);
					}));
			builder.show();
			return true;
		});
		strokeBSizePreference.setOnPreferenceClickListener(pref -> {
			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
			builder.setTitle("虚线间距");
			View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.utw_dsb, null);
			builder.setView(dialogView);
			Slider s = dialogView.findViewById(R.id.u_dsb);
			s.setValueTo(600.0f);
			s.setValueFrom(0.0f);
			// Dash gap uses the same 0–600 slider and 1–600 picker as dash length, with a default
			// of 30.
			s.setValue(prefs.getInt("jgzx_stroke_bsize", 30));	s.addOnChangeListener((slider, value, fromUser) -> {
				pref.setSummary(String.valueOf(value));
				View_Xfc_Crosshair.setDashGap(requireActivity(), (int)value);});
			builder.setPositiveButton("确定",null);
			builder.setNeutralButton("编辑", (dialogInterface, which) -> {
					final FragmentActivity activity = requireActivity();
					BottomSheetMessage dialog = new BottomSheetMessage("虚线间距", R.drawable.ic_baseline_album_24, null, null, "SHOW_VIEW");
					dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(() -> {
						View num = View.inflate(activity, R.layout.bottom_dialog_num, null);
						dialog.setCustomView(num);
						PickValueView picker = num.findViewById(R.id.bottom_dialog_num_pick);
						Integer[] newDatas = new Integer[600];

						for (int i = 0; i < newDatas.length; i++) {
							newDatas[i] = i + 1;
						}
						picker.setValueData(newDatas, prefs.getInt("jgzx_stroke_bsize", 30));
						picker.setLeftStep(1);
						picker.setOnSelectedChangeListener((view, value, mindex, day) -> {
							pref.setSummary(String.valueOf(value));
							View_Xfc_Crosshair.setDashGap(requireActivity(), (Integer) value);
						});
					});
				});
			builder.setNegativeButton("恢复默认", ((dialogInterface, which) -> {
						// Resets to 30, matching the default read in updateSummaries.
						pref.setSummary("30");
						View_Xfc_Crosshair.setDashGap(requireActivity(), 30);
					}));
			builder.show();
			return true;
		});
		locationPreference.setOnPreferenceClickListener(pref -> {
				// Location is edited in its own activity, so neither this handler nor
				// updateSummaries sets a summary for it.
				requireActivity().startActivity(new Intent(requireActivity(), Activity_Jgzx_locset.class));
				return true;
			});
	}

	private void bindPreferences() {
		colorPreference = findPreference("prefer_jgzx_color_setting");
		alphaPreference = findPreference("prefer_jgzx_alpha_setting");
		anglePreference = findPreference("prefer_jgzx_angle_setting");
		widthPreference = findPreference("prefer_jgzx_width_setting");
		strokeSizePreference = findPreference("prefer_jgzx_size_stroke_setting");
		strokeASizePreference = findPreference("prefer_jgzx_size_stroke_asize_setting");
		strokeBSizePreference = findPreference("prefer_jgzx_size_stroke_bsize_setting");
		locationPreference = findPreference("prefer_jgzx_loction_setting");

		// 颜色图标用当前颜色，其余用 Theme 的 colorSecondary
		tintPreferenceIcon(colorPreference, prefs.getInt("jgzx_color", -12417548));
		tintIconWithSecondaryColor(alphaPreference);
		tintIconWithSecondaryColor(anglePreference);
		tintIconWithSecondaryColor(widthPreference);
		tintIconWithSecondaryColor(strokeSizePreference);
		tintIconWithSecondaryColor(strokeASizePreference);
		tintIconWithSecondaryColor(strokeBSizePreference);
		tintIconWithSecondaryColor(locationPreference);
	}

	/** 颜色图标显示为当前选中的颜色 */
	private void tintPreferenceIcon(Preference preference, int color) {
		// There is no null check here, so the color preference must have an icon. SRC_ATOP keeps
		// the icon's shape and replaces its color with the given one.
		preference.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/** 其它图标显示为 Theme 中 colorSecondary */
	private void tintIconWithSecondaryColor(Preference preference) {
		// Returns early when the preference or its icon is missing, leaving that entry untinted.
		if (preference == null || preference.getIcon() == null) return;
		// Resolves the color on each call against the activity's theme; if colorSecondary is
		// undefined, the icon turns black.
		int secondary = resolveThemeColor(requireActivity(), com.google.android.material.R.attr.colorSecondary);
		preference.getIcon().setColorFilter(secondary, PorterDuff.Mode.SRC_ATOP);
	}
}
