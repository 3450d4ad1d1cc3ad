/*
 * Click listener that records the click and opens the sidebar preference activity in a new task
 * through the application context, leaving the click unconsumed.
 */
package com.zalririx.launcher;

import android.content.Intent;
import android.preference.Preference;

import com.zalririx.launcher.setting.pref.SidebarInlauncherAndEverywherePrefActivity;

final class SidebarSettingsClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    SidebarSettingsClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The intent names the activity class directly, so no intent resolution is involved.
        final Intent intent = new Intent(this.owner.getApplicationContext(), SidebarInlauncherAndEverywherePrefActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required here because the start goes
        // through the application context rather than the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.owner.getApplicationContext().startActivity(intent);
        // False keeps default click handling running.
        return false;
    }
}
