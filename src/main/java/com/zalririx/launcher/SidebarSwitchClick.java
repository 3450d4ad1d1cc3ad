/*
 * Click listener for the sidebar on/off switch: after recording the click it logs an on or off
 * event matching the switch's new checked state, and calls the owner's enable hook only when the
 * switch was turned on.
 */
package com.zalririx.launcher;

import android.a.d;
import android.preference.Preference;

import com.zalririx.launcher.util.EventLogger;

final class SidebarSwitchClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    SidebarSwitchClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The checked state already reflects this click, so checked means just turned on. Only
        // then is the owner notified.
        if (this.owner.sidebarSwitchPreference.isChecked()) {
            EventLogger.logEvent(this.owner.getApplicationContext(), d.X, "on");
            this.owner.onSwitchEnabled();
        }
        else {
            EventLogger.logEvent(this.owner.getApplicationContext(), d.X, "off");
        }
        // False leaves the click unconsumed.
        return false;
    }
}
