/*
 * Handles clicks on the lock pattern preference and reads the stored pattern to choose between two
 * paths: setting up a first pattern through a notice, or asking for the existing pattern.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.locker.UnlockPatternActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;

final class LockPatternClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LockPatternClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The pattern is read again on every click, so a pattern saved since the last click is
        // taken into account.
        final String pattern = LauncherSettings.getLockPattern(this.owner);
        // With no saved pattern, whether null or empty, a new one is set up. Otherwise the current
        // pattern must be entered first, under request code 1101.
        if (pattern == null || pattern.isEmpty()) {
            LauncherSetting.showPatternNotice(this.owner, this.owner);
        }
        else {
            UnlockPatternActivity.start(this.owner, 1101, null, null);
        }
        // The click is reported as unconsumed in both branches.
        return false;
    }
}
