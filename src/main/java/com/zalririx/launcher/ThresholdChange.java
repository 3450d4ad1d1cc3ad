/*
 * Change listener that records each new value and, when the chosen number reaches a threshold,
 * resets a dependent stored option before the change is accepted.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class ThresholdChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    ThresholdChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        LauncherSetting.trackChange(preference, newValue);
        // A value of 7 or higher forces the dependent option back to "0". Lower values leave it
        // unchanged.
        if (Integer.parseInt((String)newValue) >= 7) {
            LauncherSettings.setDependentOption(this.owner, "0");
        }
        // True lets the preference save the new value.
        return true;
    }
}
