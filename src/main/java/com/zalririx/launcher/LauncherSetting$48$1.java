package com.zalririx.launcher;

import android.content.DialogInterface;

import com.zalririx.launcher.font.FontHelper;

final class LauncherSetting$48$1 implements DialogInterface.OnClickListener {
    final LauncherSetting$48 outer;
    private final FontHelper helper;

    LauncherSetting$48$1(final LauncherSetting$48 outer, final FontHelper helper) {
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
