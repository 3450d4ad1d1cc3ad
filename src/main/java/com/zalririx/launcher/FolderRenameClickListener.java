package com.zalririx.launcher;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FolderRenameClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    FolderRenameClickListener(Launcher launcher1)
    {
        launcher = launcher1;
    }

    /**
     * Replaces title and menu button with the rename field for the current folder page. Paging is
     * disabled so that page stays in view.
     */
    public final void onClick(View view)
    {
        launcher.dismissFolderMenu();
        launcher.folderTitleView.setVisibility(4);
        launcher.folderMenuButton.setVisibility(4);
        launcher.folderRenameView.setVisibility(0);
        launcher.folderPager.setScrollEnabled(false);
        FolderCellLayout foldercelllayout = (FolderCellLayout)launcher.folderPages.get(launcher.folderPager.getCurrentItem());
        launcher.folderNameEdit.bindFolderLayout(foldercelllayout);
        launcher.folderNameEdit.setText(foldercelllayout.folderInfo.title);
        launcher.folderNameEdit.setFocusable(true);
        launcher.folderNameEdit.requestFocus();
        // Adds 0x2000 (cap words) and 0x80000 (no suggestions) to the existing input type.
        launcher.folderNameEdit.setInputType(0x80000 | (0x2000 | launcher.folderNameEdit.getInputType()));
        InputMethodManager inputmethodmanager = (InputMethodManager)launcher.folderNameEdit.getContext().getSystemService("input_method");
        // Shows the keyboard forced and hides it when not always required.
        inputmethodmanager.toggleSoftInput(2, 2);
    }
}
