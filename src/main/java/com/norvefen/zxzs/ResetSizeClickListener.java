/*
 * Resets the battery temperature text size to 15 from a dialog button. The value is written
 * through the fragment's settings editor, and the live window is resized only when cpuShown is 1.
 * The preference summary then shows 15, and a toast confirms the reset.
 */
package com.norvefen.zxzs;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.preference.Preference;

import com.norvefen.zxzs.view.View_Xfc_Cpuwd;

// 恢复电池温度默认大小
class ResetSizeClickListener implements DialogInterface.OnClickListener {
    final OtherSettingsFragment fragment;
    final Preference preference;

    ResetSizeClickListener(OtherSettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settingsEditor.putInt("xfc_battery_wd_size", 15).apply();
        if (FloatWindowService.cpuShown == 1) View_Xfc_Cpuwd.set_battery_wd_size(15);
        preference.setSummary("15");
        Toast.makeText(OtherSettingsFragment.rootLayout.getContext(), "已恢复默认大小", Toast.LENGTH_LONG).show();
    }
}
