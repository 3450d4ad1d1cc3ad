package com.zalririx.launcher;

import android.view.View;

import com.zalririx.launcher.setting.data.LauncherSettings;

import java.util.Set;

final class FolderArrangeClickListener
    implements android.view.View.OnClickListener
{

    final Launcher launcher;

    FolderArrangeClickListener(Launcher launcher1)
    {
        launcher = launcher1;
    }

    /**
     * Arranges the current folder page, records the folder id as arranged, then saves, rebuilds
     * and refreshes.
     */
    public final void onClick(View view)
    {
        launcher.dismissFolderMenu();
        Set set = LauncherSettings.getArrangedFolderIds(launcher.getApplicationContext());
        FolderCellLayout foldercelllayout = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
        FolderInfo info = foldercelllayout.folderInfo;
        // Ids are stored as decimal strings. The setting is written only when the id is new.
        if (!set.contains(String.valueOf(info.id)))
        {
            set.add(String.valueOf(info.id));
            LauncherSettings.setArrangedFolderIds(launcher.getApplication(), set);
        }
        // Order matters: positions are saved after arranging and before the pages are rebuilt.
        foldercelllayout.arrangeItems(info.contents);
        foldercelllayout.folder.saveItemPositions();
        foldercelllayout.folder.rebuildPages();
        foldercelllayout.itemsChanged = true;
        foldercelllayout.refreshLayout();
    }
}
