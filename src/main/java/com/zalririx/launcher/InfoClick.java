/*
 * Click handler for the info preference. It records the click and calls on the owning settings
 * activity, and keeps no state besides that owner.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class InfoClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    InfoClick(final LauncherSetting owner) {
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
