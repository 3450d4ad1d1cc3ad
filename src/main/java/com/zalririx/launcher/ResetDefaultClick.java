/*
 * Click listener for the reset-default preference that hands code 206 to
 * LauncherSetting.startAction and returns false, so normal click handling continues.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class ResetDefaultClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ResetDefaultClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Passes action code 206 to the owner without recording the click first.
        LauncherSetting.startAction(this.owner, 206);
        return false;
    }
}
