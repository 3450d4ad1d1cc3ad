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

    FolderCloseAnimatorListener(Launcher launcher1, ViewGroup viewgroup, FolderIcon foldericon)
    {
        super();
        launcher = launcher1;
        container = viewgroup;
        folderIcon = foldericon;
    }

    /**
     * After the close animation, clears the leave-behind on the owning CellLayout and shows the
     * icon again. With a null container, nothing at all happens.
     */
    public final void onAnimationEnd(Animator animator1)
    {
        if (container != null)
        {
            if (container instanceof CellLayout)
            {
                ((CellLayout)container).clearFolderLeaveBehind();
            } else
            {
                // Other containers must sit exactly two levels below a CellLayout, with non-null
                // parents.
                ViewGroup viewgroup = (ViewGroup)container.getParent().getParent();
                if (viewgroup != null && (viewgroup instanceof CellLayout))
                {
                    ((CellLayout)viewgroup).clearFolderLeaveBehind();
                }
                
            }
            launcher.dragLayer.removeView(launcher.folderAnimationView);
            folderIcon.setVisibility(View.VISIBLE);
        }
    }
}
