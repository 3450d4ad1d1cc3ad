/*
 * Preference click handler that records the click and opens the drawer icon size dialog. It
 * returns false, so default click handling still runs.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class DrawerIconSizeClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    DrawerIconSizeClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then runs an owner helper with the activity as its argument.
        LauncherSetting.showDrawerIconSizeDialog(this.owner, this.owner);
        return false;
    }
}
