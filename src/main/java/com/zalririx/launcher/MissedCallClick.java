/*
 * Handles clicks on the missed-call preference by opening the notification app chooser for the
 * missed call count key, instead of letting the box stay checked.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;

final class MissedCallClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    MissedCallClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Checking clears the box at once and opens the chooser with the apps saved under this
        // key, which is also the result key. Unchecking does nothing more.
        if (LauncherSetting.missedCallPreference.isChecked()) {
            // missedCallPreference is a static field on LauncherSetting, not an instance field of
            // owner.
            LauncherSetting.missedCallPreference.setChecked(false);
            ChoseNotificationAppActivity.start(this.owner, LauncherSettings.getNotificationApps(this.owner, "pref_more_missed_call_count_string"), "pref_more_missed_call_count_string");
        }
        // Returns false in both cases, so the click is left unconsumed.
        return false;
    }
}
