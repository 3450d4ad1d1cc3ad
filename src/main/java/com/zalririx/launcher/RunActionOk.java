/*
 * Dialog button listener that carries one action code, chosen by whoever builds it, into
 * LauncherSetting.runAction, passing the settings activity twice.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

final class RunActionOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    /**
     * Set once in the constructor, so every click uses the same code.
     */
    private final int code;

    RunActionOk(final LauncherSetting owner, final int code) {
        this.owner = owner;
        this.code = code;
    }

    /**
     * Forwards the stored code to the owner. The dialog and the pressed button index are both
     * ignored.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        LauncherSetting.runAction(this.owner, this.owner, this.code);
    }
}
