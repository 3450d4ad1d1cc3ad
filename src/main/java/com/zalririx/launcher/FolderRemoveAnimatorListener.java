/*
 * Once the folder removal animation ends, removes the folder icon from its parent cell layout and
 * deletes the folder's record from the database.
 */
package com.zalririx.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FolderRemoveAnimatorListener extends AnimatorListenerAdapter
{

    final Launcher launcher;
    private final FolderIcon folderIcon;
    private final FolderInfo info;

    FolderRemoveAnimatorListener(Launcher launcher, FolderIcon folderIcon, FolderInfo info)
    {
        super();
        this.launcher = launcher;
        this.folderIcon = folderIcon;
        this.info = info;
    }

    public final void onAnimationEnd(Animator animation)
    {
        // The database delete still runs when there is no workspace and the view step is skipped.
        if (Launcher.workspace != null)
        {
            Launcher.workspace.getParentCellLayoutForView(folderIcon).removeView(folderIcon);
        }
        LauncherModel.deleteFolderFromDatabase(launcher, info);
    }
}
