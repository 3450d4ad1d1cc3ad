package com.zalririx.launcher;

import android.preference.Preference;

final class LauncherSetting$19 implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LauncherSetting$19(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click and shows the owner's info dialog. The click stays unconsumed.
        this.owner.showInfoDialog();
        return false;
    }
}
