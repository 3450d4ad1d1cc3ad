/*
 * Handles clicks on the owner's lock confirmation checkbox by recording the click and, when the
 * box has just been checked, handing off to the owner's confirmEnable with the owner and the box
 * itself.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class LockConfirmClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LockConfirmClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Turning the box on starts the owner's confirmation and clears the box at once. Turning
        // it off does nothing more.
        if (this.owner.confirmPreference.isChecked()) {
            this.owner.confirmEnable(this.owner, this.owner.confirmPreference);
            this.owner.confirmPreference.setChecked(false);
        }
        // Returning false leaves the click unconsumed.
        return false;
    }
}
