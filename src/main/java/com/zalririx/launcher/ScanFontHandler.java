/*
 * Handler that receives font scan progress for the dialog built by ScanFontClick. Each message
 * carries a FontHelper.ScanProgress in obj and a stage in arg1. Each stage updates one part of the
 * dialog, and the last stage also refreshes the owner's font preference. It is built with no
 * looper argument, so messages are handled on the looper of the thread that created it in the
 * click listener.
 */
package com.zalririx.launcher;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zalririx.launcher.font.FontHelper;

final class ScanFontHandler extends Handler {
    final ScanFontClick outer;
    private final TextView packageView;
    private final TextView countView;
    private final AlertDialog dialog;

    ScanFontHandler(final ScanFontClick outer, final TextView packageView, final TextView countView, final AlertDialog dialog) {
        this.outer = outer;
        this.packageView = packageView;
        this.countView = countView;
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The base Handler.handleMessage does nothing, so this call does not affect the result.
        super.handleMessage(msg);
        // msg.obj must be a non-null ScanProgress for arg1 values 1, 2 and 3, because each case
        // reads it.
        final FontHelper.ScanProgress result = (FontHelper.ScanProgress)msg.obj;
        // arg1 selects the update: 1 shows the package being scanned, 2 the fonts found so far, 3
        // completion.
        switch (msg.arg1) {
            // Values of arg1 other than 1 to 3 fall through with no effect, but obj is still cast
            // first, so an obj of another type throws.
            case 1: {
                this.packageView.setText(result.packageName);
                break;
            }
            case 2: {
                // Example: a ScanProgress with count 12 formats pref_theme_scan_font_count with
                // 12, which replaces the initial 0.
                this.countView.setText(this.outer.owner.getString(R.string.pref_theme_scan_font_count, new Object[] { result.count }));
                break;
            }
            case 3: {
                // On completion the font list reloads only if the scan reported a change and the
                // preference exists.
                if (result.changed && this.outer.owner.fontPreference != null) {
                    this.outer.owner.fontPreference.reload();
                }
                // Dismisses only a dialog that is showing. Failures are swallowed.
                try {
                    if (this.dialog != null && this.dialog.isShowing()) {
                        this.dialog.dismiss();
                    }
                }
                catch (Exception ex) {}
                break;
            }
        }
    }
}
