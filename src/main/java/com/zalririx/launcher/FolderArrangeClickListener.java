/*
 * Click handler for the folder menu's arrange action. It closes the menu and marks the current
 * page's folder as arranged in LauncherSettings. It then sorts the contents by place, renumbers
 * the items into consecutive cells and rebuilds the folder's pages.
 */
package com.zalririx.launcher;

import android.view.View;

import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.Set;

final class FolderArrangeClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    FolderArrangeClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    /**
     * Arranges the current folder page, records the folder id as arranged, then saves, rebuilds
     * and refreshes.
     */
    public final void onClick(View view)
    {
        launcher.dismissFolderMenu();
        Set arrangedIds = LauncherSettings.getArrangedFolderIds(launcher.getApplicationContext());
        // The page the pager currently shows decides which folder is arranged, through that page's
        // folderInfo.
        FolderCellLayout page = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
        FolderInfo info = page.folderInfo;
        // Ids are stored as decimal strings. The setting is written only when the id is new.
        if (!arrangedIds.contains(String.valueOf(info.id)))
        {
            arrangedIds.add(String.valueOf(info.id));
            LauncherSettings.setArrangedFolderIds(launcher.getApplication(), arrangedIds);
        }
        // Order matters: positions are saved after arranging and before the pages are rebuilt.
        page.arrangeItems(info.contents);
        page.folder.saveItemPositions();
        page.folder.rebuildPages();
        // rebuildPages has already refreshed every page. The current page is marked and refreshed
        // once more here.
        page.itemsChanged = true;
        page.refreshLayout();
    }
}
