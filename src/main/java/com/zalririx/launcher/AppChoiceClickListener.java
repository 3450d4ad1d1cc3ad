package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import java.util.List;

final class AppChoiceClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Launcher launcher;
    private final List apps;

    AppChoiceClickListener(Launcher launcher1, List list)
    {
        launcher = launcher1;
        apps = list;
    }

    /**
     * The clicked index selects from apps, so the list must be in the dialog's item order.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        ResolveInfo resolveinfo = (ResolveInfo)apps.get(i);
        ComponentName componentname = new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name);
        long screenId = Launcher.workspace.getScreenIdForPage(Launcher.workspace.getCurrentPage());
        // If there is no free cell on the current screen, nothing is added and no message is
        // shown.
        Pair pair = LauncherModel.findEmptyCell(launcher, screenId);
        if (pair != null)
        {
            launcher.addAppToWorkspace(componentname, -100L, screenId, (int[])pair.second);
        }
    }
}
