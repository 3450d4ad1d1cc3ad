/*
 * Click listener that forwards one fixed action code to the owning settings screen's static action
 * starter.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class SetDefaultClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    SetDefaultClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Passes action code 205 to the owner without recording the click first.
        LauncherSetting.startAction(this.owner, 205);
        // False leaves the click to default handling.
        return false;
    }
}
