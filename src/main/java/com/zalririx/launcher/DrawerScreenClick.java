/*
 * Click handler for the drawer preference screen. It records the click, runs setupScreen on the
 * nested screen given at construction, and returns false so default handling still runs.
 */
package com.zalririx.launcher;

import android.preference.Preference;
import android.preference.PreferenceScreen;

final class DrawerScreenClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;
    private final PreferenceScreen screen;

    DrawerScreenClick(final LauncherSetting owner, final PreferenceScreen screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        LauncherSetting.setupScreen(this.screen);
        return false;
    }
}
