package com.zalririx.launcher;

import android.preference.Preference;

final class LauncherSetting$68 implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LauncherSetting$68(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        final LauncherSetting owner = this.owner;
        // Records the click, then runs an owner helper that takes only the activity.
        LauncherSetting.extraAction68(this.owner);
        return false;
    }
}
