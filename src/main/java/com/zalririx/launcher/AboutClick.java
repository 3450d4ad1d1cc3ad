/*
 * Preference click listener of the settings activity for the about entry. It returns false, so the
 * preference's default click handling still runs.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class AboutClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    AboutClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then hands the about action to a static helper with this activity as
        // context.
        LauncherSetting.handleAboutClick(this.owner);
        return false;
    }
}
