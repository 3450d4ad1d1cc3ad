/*
 * Dialog button listener that calls LauncherSetting.rateApp with the settings activity. Both the
 * dialog and the pressed button are ignored.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

final class RateOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;

    RateOk(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Dialog button running the same owner helper as RateClick's click.
        LauncherSetting.rateApp(this.owner);
    }
}
