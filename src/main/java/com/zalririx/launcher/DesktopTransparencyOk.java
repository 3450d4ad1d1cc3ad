/*
 * The confirm handler for the transparency dialog. When pressed, it reads the seek bar, saves the
 * fraction through LauncherSettings and sets the owner's preference summary to the same
 * percentage.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class DesktopTransparencyOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    private final Activity activity;
    private final SeekBar bar;

    DesktopTransparencyOk(final LauncherSetting owner, final Activity activity, final SeekBar bar) {
        this.owner = owner;
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Saves progress as a fraction: progress 35 stores desktop transparency 0.35 and shows
        // "35%". No offset is added.
        LauncherSettings.setDesktopTransparency(this.activity, (float)(this.bar.getProgress() / 100.0));
        // The summary uses the same text as DesktopTransparencyLabel, so it matches what the
        // dialog last showed.
        this.owner.desktopTransparencyPreference.setSummary(new StringBuilder(String.valueOf(this.bar.getProgress())).append("%").toString());
    }
}
