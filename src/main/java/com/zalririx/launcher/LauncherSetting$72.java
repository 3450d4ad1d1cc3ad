package com.zalririx.launcher;

import android.preference.Preference;

final class LauncherSetting$72 implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LauncherSetting$72(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Opens the shared size dialog bound to the dock icon preference; LauncherSetting$97 then
        // stores the dock scale.
        LauncherSetting.showSizeDialog(this.owner, this.owner, this.owner.dockIconSizePreference);
        return false;
    }
}
