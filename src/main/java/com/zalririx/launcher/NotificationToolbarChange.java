/*
 * Reacts to the notification toolbar switch by logging the new state and sending LauncherService
 * an intent with ACTION_NOTIFICATION and an operation code that says which way the switch went.
 */
package com.zalririx.launcher;

import android.a.d;
import android.content.Intent;
import android.preference.Preference;

import com.zalririx.launcher.util.EventLogger;

final class NotificationToolbarChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    NotificationToolbarChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final Intent intent = new Intent(this.owner, LauncherService.class).setAction("com.zalririx.launcher.LauncherService.ACTION_NOTIFICATION");
        // The service gets operation 100 when switched on and 101 when off. The change is not
        // tracked and is always accepted.
        if ((boolean)newValue) {
            EventLogger.logEvent(this.owner.getApplicationContext(), d.Y, "on");
            intent.putExtra("extra_tools_notify_operation", 100);
        }
        else {
            EventLogger.logEvent(this.owner.getApplicationContext(), d.Y, "off");
            intent.putExtra("extra_tools_notify_operation", 101);
        }
        // startService delivers the intent to LauncherService and starts the service if it is not
        // already running.
        this.owner.startService(intent);
        return true;
    }
}
