/*
 * Confirm handler for the grid size dialog. It takes the row and column pickers' values, sets them
 * on the owner's gridProfile, saves them through LauncherSettings and shows them as the preference
 * summary.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class GridSizeOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    private final NumberPicker rowsPicker;
    private final NumberPicker columnsPicker;
    private final Activity activity;

    /**
     * The argument order is rows picker, columns picker, then the activity whose settings are
     * written. Swapping the two pickers would swap rows and columns in the profile, the settings
     * and the summary.
     */
    GridSizeOk(final LauncherSetting owner, final NumberPicker rowsPicker, final NumberPicker columnsPicker, final Activity activity) {
        this.owner = owner;
        this.rowsPicker = rowsPicker;
        this.columnsPicker = columnsPicker;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Rows and columns are copied into the in-memory grid profile and also persisted, so the
        // running screen and the saved settings agree.
        this.owner.gridProfile.numRows = this.rowsPicker.getValue();
        this.owner.gridProfile.numColumns = this.columnsPicker.getValue();
        LauncherSettings.setGridRows(this.activity, this.rowsPicker.getValue());
        LauncherSettings.setGridColumns(this.activity, this.columnsPicker.getValue());
        // The summary shows rows by columns, so 5 rows and 4 columns read "5 x 4". The int casts
        // drop any fraction.
        this.owner.gridSizePreference.setSummary(new StringBuilder(String.valueOf((int)this.owner.gridProfile.numRows)).append(" x ").append((int)this.owner.gridProfile.numColumns).toString());
    }
}
