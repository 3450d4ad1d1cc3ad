/*
 * Adds the app picked in a dialog to the desktop page now on screen, placing it in an empty cell
 * that LauncherModel finds on that screen.
 */
package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import java.util.List;

final class AppChoiceClickListener
    implements DialogInterface.OnClickListener
{

    final Launcher launcher;
    private final List<ResolveInfo> apps;

    AppChoiceClickListener(Launcher launcher, List<ResolveInfo> apps)
    {
        this.launcher = launcher;
        this.apps = apps;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // which is the index of the tapped row, so apps must be in the same order as the dialog's
        // items.
        ResolveInfo info = apps.get(which);
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        long screenId = Launcher.workspace.getScreenIdForPage(Launcher.workspace.getCurrentPage());
        Pair<Long, int[]> cell = LauncherModel.findEmptyCell(launcher, screenId);
        // When no cell is found (null), the choice is dropped and the user gets no feedback.
        if (cell != null)
        {
            launcher.addAppToWorkspace(component, ItemInfo.CONTAINER_DESKTOP, screenId, cell.second);
        }
    }
}
