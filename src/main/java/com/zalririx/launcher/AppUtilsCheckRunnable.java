/*
 * Runs the AppUtils check on the launcher, but only when AppUtils.isCheckNeeded reports that one
 * is due.
 */
package com.zalririx.launcher;

final class AppUtilsCheckRunnable
    implements Runnable
{

    final Launcher launcher;

    AppUtilsCheckRunnable(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final void run()
    {
        if (com.zalririx.launcher.util.AppUtils.isCheckNeeded(launcher))
        {
            com.zalririx.launcher.util.AppUtils.runCheck(launcher);
        }
    }
}
