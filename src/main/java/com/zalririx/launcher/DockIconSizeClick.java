/*
 * The click listener for the dock icon size preference: it records the click and opens the shared
 * size dialog for that preference.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class DockIconSizeClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    DockIconSizeClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Opens the shared size dialog bound to the dock icon preference; DockFolderSizeOk then
        // stores the dock scale.
        LauncherSetting.showSizeDialog(this.owner, this.owner, this.owner.dockIconSizePreference);
        // False leaves the click unconsumed, so the default handling still runs.
        return false;
    }
}
