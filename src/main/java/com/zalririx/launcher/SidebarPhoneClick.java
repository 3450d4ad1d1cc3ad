/*
 * Click listener for the sidebar's phone slot: it records the click, then asks the owning settings
 * screen to let the user choose an app for that slot.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class SidebarPhoneClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    SidebarPhoneClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Opens the app chooser with the app saved for the phone slot. The same key receives the
        // choice.
        this.owner.chooseApp(LauncherSettings.getSidebarApp(this.owner, "pref_sidebar_phone"), "pref_sidebar_phone");
        // False leaves the click unconsumed so default handling continues.
        return false;
    }
}
