/*
 * Wraps the static MainActivity.canFetchTrends call in a Runnable; run does not use the launcher
 * it holds.
 */
package com.zalririx.launcher;

import com.example.hotword.MainActivity;

final class CanFetchTrendsRunnable
    implements Runnable
{

    final Launcher launcher;

    CanFetchTrendsRunnable(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final void run()
    {
        MainActivity.canFetchTrends();
    }
}
