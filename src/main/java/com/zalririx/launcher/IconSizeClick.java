/*
 * Handles a click on the icon size preference: it records the click and calls a static
 * LauncherSetting helper, passing the owning activity for both parameters. The click stays
 * unconsumed.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class IconSizeClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    IconSizeClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Records the click, then runs an owner helper with the activity as its argument.
        LauncherSetting.trackClick(preference);
        LauncherSetting.showIconSizeDialog(this.owner, this.owner);
        return false;
    }
}
