/*
 * Click handler that records the preference click and calls LauncherSetting.extraOption1 on the
 * owning activity, returning false so default click handling continues.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class ExtraOption1Click implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ExtraOption1Click(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then runs an owner helper that takes only the activity.
        LauncherSetting.extraOption1(this.owner);
        return false;
    }
}
