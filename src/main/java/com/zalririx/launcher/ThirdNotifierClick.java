/*
 * Click listener that hands the owning settings screen's third notifier preference, together with
 * its storage key, to the owner's app chooser.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class ThirdNotifierClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ThirdNotifierClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Opens the app chooser for the third notifier slot. This click is not recorded.
        this.owner.chooseApp(this.owner.thirdNotifierPreference, "pref_more_unread_notifier_thired");
        // False leaves the click unconsumed for default handling.
        return false;
    }
}
