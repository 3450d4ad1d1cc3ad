/*
 * Click handler for the folder icon size preference. It records the click, opens the shared size
 * dialog for the owner's folderIconSizePreference, and returns false so default click handling
 * still runs.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class FolderIconSizeClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    FolderIconSizeClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Opens the shared size dialog bound to the folder icon preference; DockFolderSizeOk
        // then stores the folder scale.
        LauncherSetting.showSizeDialog(this.owner, this.owner, this.owner.folderIconSizePreference);
        return false;
    }
}
