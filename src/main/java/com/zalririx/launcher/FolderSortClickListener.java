package com.zalririx.launcher;

import android.view.View;

import java.util.Collections;

final class FolderSortClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    FolderSortClickListener(Launcher launcher1)
    {
        launcher = launcher1;
    }

    public final void onClick(View view)
    {
        launcher.dismissFolderMenu();
        FolderCellLayout foldercelllayout = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
        FolderInfo info = foldercelllayout.folderInfo;
        // Sorts the folder's contents in place by the history comparator, so the model order
        // changes, not just the view.
        Collections.sort(info.contents, com.zalririx.launcher.history.HistoryStore.getInstance(launcher.getApplicationContext()).getComparator());
        foldercelllayout.setSortedItems(info.contents);
        // Positions are saved before the pages are rebuilt and refreshed.
        foldercelllayout.folder.saveItemPositions();
        foldercelllayout.folder.rebuildPages();
        foldercelllayout.itemsChanged = true;
        foldercelllayout.refreshLayout();
    }
}
