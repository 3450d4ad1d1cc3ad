/*
 * The confirm handler for the shared icon size dialog. The preference it was built with picks
 * which scale LauncherSettings saves. The saved scale is progress plus 50, divided by 100. The
 * preference's summary then shows the same percentage.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.SeekBar;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class DockFolderSizeOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    private final Preference preference;
    private final Activity activity;
    private final SeekBar bar;

    DockFolderSizeOk(final LauncherSetting owner, final Preference preference, final Activity activity, final SeekBar bar) {
        this.owner = owner;
        this.preference = preference;
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The preference is matched by identity against the dock and folder fields. Progress 70
        // stores 1.2. Any other preference stores nothing, yet its summary still changes.
        if (this.preference == this.owner.dockIconSizePreference) {
            // Progress 0 gives the smallest scale, 0.5, and each step adds 0.01.
            LauncherSettings.setDockIconScale(this.activity, (float)((this.bar.getProgress() + 50) / 100.0));
        }
        else if (this.preference == this.owner.folderIconSizePreference) {
            LauncherSettings.setFolderIconScale(this.activity, (float)((this.bar.getProgress() + 50) / 100.0));
        }
        // The same text as DockFolderSizeLabel, so the summary matches the dialog's last label.
        this.preference.setSummary(new StringBuilder(String.valueOf(this.bar.getProgress() + 50)).append("%").toString());
    }
}
