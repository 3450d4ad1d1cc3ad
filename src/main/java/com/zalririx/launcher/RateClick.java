/*
 * Click listener for the rate preference that records the click and runs LauncherSetting.rateApp
 * for the settings activity. RateOk runs the same helper from a dialog button.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class RateClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    RateClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Delegates to an owner helper. Returning false lets the default preference click handling
        // continue.
        LauncherSetting.rateApp(this.owner);
        return false;
    }
}
