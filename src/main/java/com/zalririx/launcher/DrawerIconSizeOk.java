/*
 * Confirm handler for the drawer icon size dialog. It reads the seek bar, stores the scale through
 * LauncherSettings and sets the preference summary to the same percentage.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class DrawerIconSizeOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    private final Activity activity;
    private final SeekBar bar;

    DrawerIconSizeOk(final LauncherSetting owner, final Activity activity, final SeekBar bar) {
        this.owner = owner;
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Progress is offset by 50 before scaling: progress 30 stores drawer icon scale 0.8 and
        // shows "80%", matching the live label.
        LauncherSettings.setDrawerIconScale(this.activity, (float)((this.bar.getProgress() + 50) / 100.0));
        // This writes to the owner's drawerIconSizePreference field, so that field must already be
        // set when the dialog is confirmed.
        this.owner.drawerIconSizePreference.setSummary(new StringBuilder(String.valueOf(this.bar.getProgress() + 50)).append("%").toString());
    }
}
