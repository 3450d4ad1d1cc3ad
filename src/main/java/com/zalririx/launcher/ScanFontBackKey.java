/*
 * Key listener for the font scan dialog that lets the back key stop the scan run by the shared
 * FontHelper, alongside the dialog's cancel button.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zalririx.launcher.font.FontHelper;

final class ScanFontBackKey implements DialogInterface.OnKeyListener {
    final ScanFontClick outer;
    private final FontHelper helper;

    ScanFontBackKey(final ScanFontClick outer, final FontHelper helper) {
        this.outer = outer;
        this.helper = helper;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Back cancels the scan and dismisses the dialog, consuming the key. Dismiss errors are
        // ignored, and other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The scan is cancelled before the dialog is dismissed, so it stops even if dismiss
            // throws.
            this.helper.cancel();
            try {
                dialog.dismiss();
            }
            catch (Exception ex) {}
            return true;
        }
        return false;
    }
}
