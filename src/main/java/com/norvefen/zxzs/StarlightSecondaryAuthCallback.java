package com.norvefen.zxzs;

import android.content.Context;

import androidx.preference.SwitchPreference;

/**
 * Answer of d_login for the FPS window switch: as StarlightPrimaryAuthCallback, for the FPS window.
 */
class StarlightSecondaryAuthCallback extends StarlightPrimaryAuthCallback {

    StarlightSecondaryAuthCallback(OtherSettingsFragment fragment) {
        super(fragment);
    }

    @Override
    SwitchPreference windowSwitch() {
        return OtherSettingsFragment.fpsSwitch;
    }

    @Override
    void showWindow(Context context) {
        FloatWindowService.showFps(context);
    }
}
