package com.zalririx.launcher;

import android.content.DialogInterface;

final class LauncherSetting$86 implements DialogInterface.OnClickListener {
    final LauncherSetting owner;

    LauncherSetting$86(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Dialog button running the same owner helper as LauncherSetting$16's click.
        LauncherSetting.rateApp(this.owner);
    }
}
