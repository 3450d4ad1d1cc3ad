/*
 * Click handler for the drawer transparency preference. It records the click and opens the
 * transparency dialog through the owner, and it returns false so the click is not consumed.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class DrawerTransparencyClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    DrawerTransparencyClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then runs an owner helper with the activity as its argument.
        LauncherSetting.showDrawerTransparencyDialog(this.owner, this.owner);
        return false;
    }
}
