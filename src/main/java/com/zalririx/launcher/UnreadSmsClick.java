/*
 * Click listener for the unread SMS count checkbox: turning it on goes through a notification-app
 * chooser instead of leaving the checkbox checked, and turning it off only records the click.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.hide.ChoseNotificationAppActivity;
import com.zalririx.launcher.setting.data.LauncherSettings;

final class UnreadSmsClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    UnreadSmsClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Checking clears the box at once and opens the chooser with the apps saved under this
        // key, which is also the result key. Unchecking does nothing more.
        if (LauncherSetting.unreadSmsPreference.isChecked()) {
            LauncherSetting.unreadSmsPreference.setChecked(false);
            ChoseNotificationAppActivity.start(this.owner, LauncherSettings.getNotificationApps(this.owner, "pref_more_unread_sms_count_string"), "pref_more_unread_sms_count_string");
        }
        // False leaves the click unconsumed.
        return false;
    }
}
