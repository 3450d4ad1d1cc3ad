/*
 * Keeps the accessibility checkbox in step with the system. Checking it prompts the user only when
 * the service is not yet enabled, and unchecking it asks the running service to switch itself off.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.accessibility.NotificationAccessibilityService;
import com.zalririx.launcher.util.AccessibilityUtils;

final class AccessibilityServiceClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    AccessibilityServiceClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The checkbox has already toggled by the time this listener runs, so isChecked below
        // holds the new state.
        LauncherSetting.trackClick(preference);
        // When checked but the service is not yet enabled in system settings, the user is prompted
        // and the box goes back to unchecked.
        if (this.owner.accessibilityServicePreference.isChecked()) {
            if (!AccessibilityUtils.isServiceEnabled(this.owner, LauncherSetting.ACCESSIBILITY_SERVICE)) {
                this.owner.promptAccessibility(this.owner);
                this.owner.accessibilityServicePreference.setChecked(false);
            }
        }
        else {
            // Unchecking disables the service. Errors are swallowed, so the click still completes.
            try {
                // Does nothing below API 24 or when the service is not connected.
                NotificationAccessibilityService.disable(this.owner);
            }
            catch (Exception ex) {}
        }
        return false;
    }
}
