/*
 * Handles clicks on the owner's notification service checkbox, and turns the accessibility service
 * off when the user unchecks it.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.accessibility.NotificationAccessibilityService;

final class NotificationServiceClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    NotificationServiceClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Only unchecking acts: the accessibility service is disabled, and any failure is ignored.
        // Checking does nothing here.
        if (!this.owner.notificationServicePreference.isChecked()) {
            try {
                // This call uses the settings activity as its context. The click returns false
                // whether or not this call throws.
                NotificationAccessibilityService.disable(this.owner);
            }
            catch (Exception ex) {}
        }
        return false;
    }
}
