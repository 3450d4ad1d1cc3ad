/*
 * Sorts the items of the current folder page with the history store's comparator, then saves the
 * new positions, rebuilds the folder's pages and refreshes the layout.
 */
package com.zalririx.launcher;

import android.view.View;

import java.util.Collections;

final class FolderSortClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    FolderSortClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final void onClick(View view)
    {
        launcher.dismissFolderMenu();
        FolderCellLayout page = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
        FolderInfo info = page.folderInfo;
        // The sort reorders info.contents in place, so the folder model's own list takes the new
        // order.
        Collections.sort(info.contents, com.zalririx.launcher.history.HistoryStore.getInstance(launcher.getApplicationContext()).getComparator());
        page.setSortedItems(info.contents);
        page.folder.saveItemPositions();
        page.folder.rebuildPages();
        // The page is marked changed before refreshLayout runs.
        page.itemsChanged = true;
        page.refreshLayout();
    }
}
