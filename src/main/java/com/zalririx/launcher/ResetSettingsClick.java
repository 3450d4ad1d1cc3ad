/*
 * Click listener for the reset-settings preference that records the click and hands code 201 to
 * LauncherSetting.startAction.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class ResetSettingsClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ResetSettingsClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Records the click, then passes action code 201 to the owner.
        LauncherSetting.trackClick(preference);
        LauncherSetting.startAction(this.owner, 201);
        // Returning false leaves the click unconsumed.
        return false;
    }
}
