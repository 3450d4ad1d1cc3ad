/*
 * Click listener that records a click and then prepares the nested screen it was given at
 * construction.
 */
package com.zalririx.launcher;

import android.preference.Preference;
import android.preference.PreferenceScreen;

final class AboutScreenClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;
    /**
     * Fixed at construction; setupScreen receives this screen, not the clicked preference.
     */
    private final PreferenceScreen screen;

    AboutScreenClick(final LauncherSetting owner, final PreferenceScreen screen) {
        this.owner = owner;
        this.screen = screen;
    }

    /**
     * Records the click, then prepares this nested screen. Returning false leaves the click
     * unconsumed, so the default preference handling still runs.
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        LauncherSetting.setupScreen(this.screen);
        return false;
    }
}
