package com.zalririx.launcher;

import android.preference.Preference;

final class LauncherSetting$50 implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LauncherSetting$50(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Opens the shared size dialog bound to the folder icon preference; LauncherSetting$97
        // then stores the folder scale.
        LauncherSetting.showSizeDialog(this.owner, this.owner, this.owner.folderIconSizePreference);
        return false;
    }
}
