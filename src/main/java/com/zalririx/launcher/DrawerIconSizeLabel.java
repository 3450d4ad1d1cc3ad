/*
 * Seek bar listener that keeps a dialog's text label showing the drawer icon size percentage as
 * the bar moves. Only progress changes do anything.
 */
package com.zalririx.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class DrawerIconSizeLabel implements SeekBar.OnSeekBarChangeListener {
    final LauncherSetting owner;
    private final TextView label;

    DrawerIconSizeLabel(final LauncherSetting owner, final TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * The label adds 50 to progress, so 0 reads "50%". Keep this offset in step with the matching
     * confirm handler.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress 30 shows "80%", the same value that DrawerIconSizeOk stores as 0.8.
        this.label.setText(new StringBuilder(String.valueOf(progress + 50)).append("%").toString());
    }
}
