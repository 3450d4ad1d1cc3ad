/*
 * Negative-button listener for the font scan dialog. It holds the same FontHelper that runs the
 * scan, so pressing cancel stops that scan.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

import com.zalririx.launcher.font.FontHelper;

final class ScanFontCancel implements DialogInterface.OnClickListener {
    final ScanFontClick outer;
    /**
     * This is the instance from FontHelper.getInstance() that ScanFontClick passes in.
     */
    private final FontHelper helper;

    ScanFontCancel(final ScanFontClick outer, final FontHelper helper) {
        this.outer = outer;
        this.helper = helper;
    }

    /**
     * The negative button cancels the font scan. The alert dialog closes itself after a button
     * press.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.helper.cancel();
    }
}
