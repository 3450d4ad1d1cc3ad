package com.zalririx.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class LauncherSetting$84 implements DialogInterface.OnClickListener {
    final LauncherSetting owner;

    LauncherSetting$84(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // API 18 and later open notification listener settings. Older releases fall back to
        // accessibility settings.
        if (Build.VERSION.SDK_INT >= 18) {
            final Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            this.owner.startActivity(i);
        }
        else {
            final Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            this.owner.startActivity(i);
        }
    }
}
