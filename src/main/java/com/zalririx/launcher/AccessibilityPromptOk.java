/*
 * Dialog button listener that opens the system accessibility settings from the settings activity,
 * whichever button index it is given.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class AccessibilityPromptOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;

    AccessibilityPromptOk(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The counting service is an accessibility service: every release opens accessibility
        // settings.
        if (Build.VERSION.SDK_INT >= 18) {
            // The action string is used directly; it is the value of
            // Settings.ACTION_ACCESSIBILITY_SETTINGS.
            final Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            this.owner.startActivity(i);
        }
        else {
            final Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            this.owner.startActivity(i);
        }
    }
}
