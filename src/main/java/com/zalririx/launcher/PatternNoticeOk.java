/*
 * Dialog button listener that launches the lock pattern chooser from the settings activity. The
 * result comes back to that activity under request code 1102.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

import com.zalririx.launcher.locker.ChooseLockPattern;

final class PatternNoticeOk implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    /**
     * This is the fixed selector for the switch in onClick, and no constructor sets any other
     * value.
     */
    private final int choice;
    
    PatternNoticeOk(final LauncherSetting owner) {
        super();
        this.owner = owner;
        this.choice = 101;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The constructor always sets choice to 101, so every click starts the pattern chooser
        // with request code 1102.
        switch (this.choice) {
            case 101: {
                ChooseLockPattern.start(this.owner, 1102);
                break;
            }
        }
    }
}
