/*
 * Puts the open folder's header into rename mode: the title and menu button are hidden, the rename
 * view is shown, paging is locked, and the current page's folder title is loaded into the edit
 * field while the soft keyboard is forced open.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FolderRenameClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    FolderRenameClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final void onClick(View view)
    {
        launcher.dismissFolderMenu();
        launcher.folderTitleView.setVisibility(View.INVISIBLE);
        launcher.folderMenuButton.setVisibility(View.INVISIBLE);
        launcher.folderRenameView.setVisibility(View.VISIBLE);
        // Paging is turned off so the page bound to the edit field stays the one on screen while
        // its folder is renamed.
        launcher.folderPager.setScrollEnabled(false);
        FolderCellLayout page = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
        launcher.folderNameEdit.bindFolderLayout(page);
        launcher.folderNameEdit.setText(page.folderInfo.title);
        launcher.folderNameEdit.setFocusable(true);
        launcher.folderNameEdit.requestFocus();
        // The no-suggestions and capitalise-words flags are ORed onto the field's existing input
        // type, so its other flags are kept.
        launcher.folderNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | (InputType.TYPE_TEXT_FLAG_CAP_WORDS | launcher.folderNameEdit.getInputType()));
        InputMethodManager inputManager = (InputMethodManager)launcher.folderNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED brings up the keyboard even though focus was given by code rather than by a
        // tap.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
