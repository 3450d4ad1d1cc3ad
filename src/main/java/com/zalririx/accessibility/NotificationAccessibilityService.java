/*
 * Listens for notification events while enabled as an accessibility service. For each chosen-apps
 * list that names the posting package, it adds one to that list's stored count. The running
 * instance stays in a static field between onServiceConnected and unbind or destroy, so disable
 * can switch it off from elsewhere in the app.
 */
package com.zalririx.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.Arrays;

/**
 * Counts the notifications of the apps chosen for missed calls, messages and mail (settings screen,
 * "unread counts"): one count a list, in the default preferences.
 */
public class NotificationAccessibilityService extends AccessibilityService {
    /** Key of each chosen-apps list, and key of its count. */
    static final String[][] COUNTS = {
            { "pref_more_missed_call_count_string", "unread_count_missed_call" },
            { "pref_more_unread_sms_count_string", "unread_count_sms" },
            { "pref_more_unread_gmail_count_string", "unread_count_gmail" } };

    /**
     * Null while not connected, and disable then does nothing.
     */
    private static NotificationAccessibilityService connected;

    /** Switches the running service off; an app cannot do that from outside before API 24. */
    public static void disable(Context context) {
        if (connected != null && Build.VERSION.SDK_INT >= 24) {
            connected.disableSelf();
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connected = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        connected = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only notification events that carry a package name are counted; every other event
        // returns here.
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String pkg = event.getPackageName().toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        for (String[] count : COUNTS) {
            // A list stored as "a;b" matches package b exactly, and a package named in two lists
            // raises both counts.
            if (Arrays.asList(LauncherSettings.getNotificationApps(this, count[0]).split(";")).contains(pkg)) {
                // Reads the count and writes it back plus one, starting from 0 when none is stored
                // yet.
                prefs.edit().putInt(count[1], prefs.getInt(count[1], 0) + 1).apply();
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
