/*
 * Opens a fresh sidebar overlay from the settings activity on each click and keeps it on the
 * activity. Returning false leaves the default preference handling in place.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.sidebar.ui.SidebarOverlay;

final class AdjustHandleClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    AdjustHandleClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Each click creates a new overlay and replaces the owner's previous reference before
        // showing it.
        this.owner.sidebarOverlay = new SidebarOverlay(this.owner);
        this.owner.sidebarOverlay.show();
        return false;
    }
}
