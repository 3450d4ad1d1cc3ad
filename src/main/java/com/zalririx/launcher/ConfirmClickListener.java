/*
 * Confirm button handler that passes the stored value to AppUtils.performConfirmedAction.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

final class ConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Launcher launcher;
    private final int action;
    private final String value;

    ConfirmClickListener(Launcher launcher, int action, String value)
    {
        this.launcher = launcher;
        this.action = action;
        this.value = value;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Only action 1 does anything; with any other action code the click does nothing apart
        // from the dialog closing.
        if (action == 1)
        {
            com.zalririx.launcher.util.AppUtils.performConfirmedAction(launcher, value);
        }
    }
}
