/*
 * Inflates the about preference screen and fills two summaries: the app name from resources, and
 * this package's version name, which DeviceUtils gives as "" when it cannot be read.
 */
package com.norvefen.zxzs;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import app.util.DeviceUtils;

/**
 * About page (Activity_About, xml/pref_about): the app name and its version.
 */
public class AboutFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_about, rootKey);
        findPreference("about_app").setSummary(getString(R.string.app_name));
        findPreference("about_version").setSummary(DeviceUtils.getVersionName(requireContext()));
    }
}
