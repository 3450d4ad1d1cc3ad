/*
 * The change listener for the default-launcher switch. It logs the change and calls
 * syncDefaultLauncher. It then compares the new value with defaultLauncherPreference to decide
 * whether to request or reset the default.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class DefaultLauncherChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    DefaultLauncherChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        LauncherSetting.trackChange(preference, newValue);
        // This runs before the checks below, so isChecked is read after this call.
        LauncherSetting.syncDefaultLauncher(this.owner);
        // Turning on asks to become the default only when it is not already the default. Turning
        // off resets only when it currently is. Every value is accepted.
        if ((boolean)newValue) {
            if (!this.owner.defaultLauncherPreference.isChecked()) {
                LauncherSetting.trackClick(preference);
                LauncherSetting.requestDefaultLauncher(this.owner);
            }
        }
        else if (this.owner.defaultLauncherPreference.isChecked()) {
            LauncherSetting.trackClick(preference);
            LauncherSetting.resetDefaultLauncher(this.owner);
        }
        return true;
    }
}
