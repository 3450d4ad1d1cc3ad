/*
 * Text field for renaming the open folder. bindFolderLayout arms it with a page. commit runs once
 * per arming, from the keyboard's done action, a Back release or loss of focus, because it clears
 * that page before doing any work. commit saves a non-empty trimmed title to the folder and the
 * database, redraws the folder icon, restores the title header and pager swiping, and hides the
 * keyboard.
 */
package com.zalririx.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** The open folder's rename field; "done", Back or leaving the field stores the name. */
public class FolderNameEdit extends EditText {
    private FolderCellLayout folderLayout;

    public FolderNameEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page whose folder is renamed. */
    void bindFolderLayout(FolderCellLayout layout) {
        folderLayout = layout;
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            commit();
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release counts, and only while the field is armed. Otherwise Back goes to
        // the usual handling.
        if (folderLayout != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            commit();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            commit();
        }
    }

    /** Stores the trimmed name (an empty one keeps the old title) and brings the header back. */
    void commit() {
        if (folderLayout == null) {
            return;
        }
        FolderCellLayout layout = folderLayout;
        // The page is cleared before the work, so a focus change during the steps below, or a
        // second trigger, returns early.
        folderLayout = null;
        String name = getText().toString().trim();
        // A name made only of spaces trims to empty and leaves the title as it was.
        if (name.length() > 0) {
            layout.folderInfo.title = name;
            LauncherModel.updateItemInDatabase(layout.folderInfo);
            layout.folder.icon.bindFolder(layout.folderInfo);
        }
        Launcher launcher = layout.folder.launcher;
        // The header shows the stored title, which is the old one when the new name was empty.
        launcher.folderTitleView.setText(layout.folderInfo.title);
        launcher.folderRenameView.setVisibility(View.GONE);
        launcher.folderTitleView.setVisibility(View.VISIBLE);
        launcher.folderMenuButton.setVisibility(View.VISIBLE);
        launcher.folderPager.setScrollEnabled(true);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
