/*
 * Click listener for the sidebar's calculator slot: it records the click, then asks the owning
 * settings screen to let the user choose an app for that slot.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class SidebarCalculatorClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    SidebarCalculatorClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Opens the app chooser with the app saved for the calculator slot. The same key receives
        // the choice.
        this.owner.chooseApp(LauncherSettings.getSidebarApp(this.owner, "pref_sidebar_calculator"), "pref_sidebar_calculator");
        // False leaves the click unconsumed so default handling continues.
        return false;
    }
}
