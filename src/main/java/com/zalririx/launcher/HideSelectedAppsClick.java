/*
 * Mirror of the hidden-apps checkbox handler with the two boxes swapped. This one reacts to the
 * selected-apps box and passes request 1001. It treats the hidden-apps box as its partner when
 * deciding whether to tell the owner.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class HideSelectedAppsClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    HideSelectedAppsClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The box already shows the state after the click. If checked, request 1001 is made and
        // the box is cleared. If both boxes are off, the owner is told.
        if (this.owner.selectedAppsPreference.isChecked()) {
            LauncherSetting.startHideAppsScreen(this.owner, 1001);
            this.owner.selectedAppsPreference.setChecked(false);
        }
        else if (!this.owner.hiddenAppsPreference.isChecked()) {
            this.owner.onHideAppsDisabled(this.owner);
        }
        // Left unconsumed, so default preference handling continues.
        return false;
    }
}
