/*
 * Handles clicks on the options preference by recording them through LauncherSetting.trackClick
 * and then asking the settings activity to show its options dialog.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class OptionsClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    OptionsClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then shows the owner's options dialog. The click is left unconsumed.
        this.owner.showOptionsDialog();
        return false;
    }
}
