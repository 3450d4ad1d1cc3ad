/*
 * Ties an open folder's data, its home-screen icon and the launcher's shared folderPages list
 * together. rebuildPages sizes that list to the highest page any item uses, gives every page the
 * contents and refreshes it, then notifies the pager adapter and redraws the icon.
 * saveItemPositions assigns each item the page and cell of its list index and stores only the
 * items that moved. The adapter reads folderPages directly, so this class and the launcher share
 * that list.
 */
package com.zalririx.launcher;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** The open folder: its pages in launcher.folderPages and the adapter that shows them in the pager. */
final class Folder {
    final Launcher launcher;
    final FolderInfo info;
    final FolderIcon icon;

    final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return launcher.folderPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = launcher.folderPages.get(position);
            // A page that already has a parent is not added again, because addView fails on a view
            // that already has a parent.
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            int index = launcher.folderPages.indexOf(object);
            // POSITION_NONE makes the pager drop pages that were removed from folderPages. Pages
            // that remain report their current index.
            return index < 0 ? POSITION_NONE : index;
        }
    };

    Folder(Launcher launcher, FolderInfo info, FolderIcon icon) {
        this.launcher = launcher;
        this.info = info;
        this.icon = icon;
    }

    /** Item k of the contents goes to the k'th cell, page by page; moved items are stored. */
    void saveItemPositions() {
        for (int k = 0; k < info.contents.size(); k++) {
            if (FolderCellLayout.place(info.contents.get(k), k)) {
                // Only moved items are written, so an already ordered folder causes no database
                // updates.
                LauncherModel.updateItemInDatabase(info.contents.get(k));
            }
        }
    }

    /** Spreads the contents over the pages, keeping the existing page objects, and refreshes them. */
    void rebuildPages() {
        // The count starts at 1 so that an empty folder still has one page. Items on screenId 2
        // make the count 3.
        int count = 1;
        for (ShortcutInfo item : info.contents) {
            count = Math.max(count, (int) item.screenId + 1);
        }
        // Pages are removed from the end and added at the end, so the pages that remain keep their
        // indexes.
        while (launcher.folderPages.size() > count) {
            launcher.folderPages.remove(launcher.folderPages.size() - 1);
        }
        while (launcher.folderPages.size() < count) {
            launcher.folderPages.add(new FolderCellLayout(this, launcher.folderPages.size()));
        }
        for (FolderCellLayout page : launcher.folderPages) {
            // Every page gets the full list, and each one shows only the items whose screenId
            // equals its page.
            page.setSortedItems(info.contents);
            page.itemsChanged = true;
            page.refreshLayout();
        }
        adapter.notifyDataSetChanged();
        icon.bindFolder(info);
    }
}
