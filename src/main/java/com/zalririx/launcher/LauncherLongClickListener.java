/*
 * Passes a long press to ScreenUtils.handleLongPress and returns true, so the press counts as
 * consumed and no normal click follows it.
 */
package com.zalririx.launcher;

import android.view.View;

final class LauncherLongClickListener
    implements android.view.View.OnLongClickListener
{

    final Launcher launcher;

    LauncherLongClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final boolean onLongClick(View view)
    {
        com.zalririx.launcher.util.ScreenUtils.handleLongPress(launcher);
        return true;
    }
}
