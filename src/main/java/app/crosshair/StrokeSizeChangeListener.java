/*
 * Slider listener for the crosshair stroke size: each move sets the raw float as the summary and
 * passes it, truncated, to View_Xfc_Crosshair.setStrokeSize.
 */
package app.crosshair;

import androidx.preference.Preference;

import com.google.android.material.slider.Slider;
import com.norvefen.zxzs.view.View_Xfc_Crosshair;

class StrokeSizeChangeListener implements Slider.OnChangeListener {
	final CrosshairSettingsFragment3 fragment;
	final Preference preference;

	StrokeSizeChangeListener(CrosshairSettingsFragment3 fragment, Preference preference) {
		this.fragment = fragment;
		this.preference = preference;
	}

	@Override
	public void onValueChange(Slider slider, float value, boolean fromUser) {
		preference.setSummary(String.valueOf(value));
		// The cast truncates, so 2.9 becomes 2.
		View_Xfc_Crosshair.setStrokeSize(fragment.requireActivity(), (int)value);
	}
}
