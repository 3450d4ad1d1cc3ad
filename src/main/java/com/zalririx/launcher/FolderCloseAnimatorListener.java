/*
 * Cleans up once the folder close animation ends: clears the folder leave-behind on the CellLayout
 * that holds the folder icon, removes the animation view from the drag layer and makes the icon
 * visible again.
 */
package com.zalririx.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class FolderCloseAnimatorListener extends AnimatorListenerAdapter
{

    final Launcher launcher;
    private final ViewGroup container;
    private final FolderIcon folderIcon;

    FolderCloseAnimatorListener(Launcher launcher, ViewGroup container, FolderIcon folderIcon)
    {
        super();
        this.launcher = launcher;
        this.container = container;
        this.folderIcon = folderIcon;
    }

    public final void onAnimationEnd(Animator animation)
    {
        // A null container skips all cleanup, so the animation view stays in the drag layer and
        // the icon keeps its current visibility.
        if (container != null)
        {
            if (container instanceof CellLayout)
            {
                ((CellLayout)container).clearFolderLeaveBehind();
            } else
            {
                // When the container is not itself a CellLayout, the view two parents up is
                // checked, and cleared if it is one.
                ViewGroup grandparent = (ViewGroup)container.getParent().getParent();
                if (grandparent != null && (grandparent instanceof CellLayout))
                {
                    ((CellLayout)grandparent).clearFolderLeaveBehind();
                }
                
            }
            launcher.dragLayer.removeView(launcher.folderAnimationView);
            folderIcon.setVisibility(View.VISIBLE);
        }
    }
}
