/*
 * Click handler for one of two hide-apps checkboxes on the settings screen. It reads both boxes
 * through the owning activity, so what it does depends on the state of the pair, not of its own
 * box alone.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class HideAppsClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    HideAppsClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The box already shows the state after the click. If checked, request 1002 is made and
        // the box is cleared. If both boxes are off, the owner is told.
        if (this.owner.hiddenAppsPreference.isChecked()) {
            LauncherSetting.startHideAppsScreen(this.owner, 1002);
            this.owner.hiddenAppsPreference.setChecked(false);
        }
        else if (!this.owner.selectedAppsPreference.isChecked()) {
            this.owner.onHideAppsDisabled(this.owner);
        }
        // False leaves the click unconsumed, so the preference still runs its own handling after
        // this one.
        return false;
    }
}
