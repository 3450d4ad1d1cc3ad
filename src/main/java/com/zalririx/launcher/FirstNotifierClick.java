/*
 * Click handler for the first unread-notifier slot. It passes the owner's firstNotifierPreference
 * and its preference key to chooseApp, then lets default handling continue.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class FirstNotifierClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    FirstNotifierClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Opens the app chooser for the first notifier slot. This click is not recorded.
        this.owner.chooseApp(this.owner.firstNotifierPreference, "pref_more_unread_notifier_first");
        return false;
    }
}
