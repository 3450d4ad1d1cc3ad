/*
 * Click listener that hands the owning settings screen's second notifier preference, together with
 * its storage key, to the owner's app chooser.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class SecondNotifierClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    SecondNotifierClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Opens the app chooser for the second notifier slot. This click is not recorded.
        this.owner.chooseApp(this.owner.secondNotifierPreference, "pref_more_unread_notifier_second");
        // False leaves the click unconsumed for default handling.
        return false;
    }
}
