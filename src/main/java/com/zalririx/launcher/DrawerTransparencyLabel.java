/*
 * Seek bar listener for the drawer transparency dialog that keeps the dialog's label text in step
 * with the bar. Touch start and stop are ignored.
 */
package com.zalririx.launcher;

import android.widget.SeekBar;
import android.widget.TextView;

final class DrawerTransparencyLabel implements SeekBar.OnSeekBarChangeListener {
    final LauncherSetting owner;
    private final TextView label;

    DrawerTransparencyLabel(final LauncherSetting owner, final TextView label) {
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
     * Live label for a percentage bar. It shows the raw progress as a percentage, whether the user
     * dragged the bar or code set it.
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // There is no offset here, unlike the icon size label: progress 40 reads "40%", which
        // matches what DrawerTransparencyOk stores.
        this.label.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
    }
}
