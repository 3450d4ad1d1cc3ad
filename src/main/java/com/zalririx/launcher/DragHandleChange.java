/*
 * The change listener for the sidebar switch. It logs the change and sends LauncherService an
 * explicit intent whose action names the sidebar and whose flags field carries the on or off code.
 */
package com.zalririx.launcher;

import android.a.d;
import android.content.Intent;
import android.preference.Preference;

import com.zalririx.launcher.util.EventLogger;

final class DragHandleChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    DragHandleChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        LauncherSetting.trackChange(preference, newValue);
        // A new intent is built on each change, so every toggle reaches the service, even a repeat
        // of the current value.
        final Intent intent = new Intent(this.owner, LauncherService.class);
        intent.setAction("com.zalririx.launcher.LauncherService.ACTION_SIDEBAR");
        // The sidebar service receives 300 in the intent flags to turn on, and 301 to turn off.
        if ((boolean)newValue) {
            EventLogger.logEvent(this.owner.getApplicationContext(), d.W, "on");
            intent.setFlags(300);
        }
        else {
            // The off event is logged only if the switch service was running. Every value is
            // accepted.
            if (LauncherService.isSidebarRunning()) {
                EventLogger.logEvent(this.owner.getApplicationContext(), d.W, "off");
            }
            intent.setFlags(301);
        }
        // startService runs for both values, so the service receives the off code as well as the
        // on code.
        this.owner.startService(intent);
        return true;
    }
}
