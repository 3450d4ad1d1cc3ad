package com.zalririx.launcher;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** One page of the open folder: the folder's items whose page is this one, each at its cell. */
final class FolderCellLayout extends CellLayout {
    static final int FOLDER_COUNT_X = 4;
    static final int FOLDER_COUNT_Y = 4;
    static final int ITEMS_PER_PAGE = FOLDER_COUNT_X * FOLDER_COUNT_Y;

    /** Orders folder items by page, row and column. */
    static final Comparator<ItemInfo> POSITION_ORDER = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            return Long.compare(position(a), position(b));
        }
    };

    final Folder folder;
    final FolderInfo folderInfo;
    final int page;
    /** When true, the next refreshLayout() makes the item views again. */
    boolean itemsChanged = true;
    private List<ShortcutInfo> items;

    FolderCellLayout(Folder folder, int page) {
        super(folder.launcher);
        this.folder = folder;
        this.folderInfo = folder.info;
        this.page = page;
        items = folderInfo.contents;
    }

    static long position(ItemInfo item) {
        return item.screenId * ITEMS_PER_PAGE + item.cellY * FOLDER_COUNT_X + item.cellX;
    }

    /** Puts the item at the index'th cell of the folder; true if that moved it. */
    static boolean place(ItemInfo item, int index) {
        if (position(item) == index) {
            return false;
        }
        item.screenId = index / ITEMS_PER_PAGE;
        item.cellX = index % ITEMS_PER_PAGE % FOLDER_COUNT_X;
        item.cellY = index % ITEMS_PER_PAGE / FOLDER_COUNT_X;
        return true;
    }

    /** The sorted list of all the folder's items becomes the item order this page shows from. */
    @SuppressWarnings("unchecked")
    void setSortedItems(List sorted) {
        items = sorted;
    }

    /** Orders the items by their place; saving the positions then closes the gaps. */
    @SuppressWarnings("unchecked")
    void arrangeItems(List list) {
        Collections.sort(list, POSITION_ORDER);
    }

    void refreshLayout() {
        if (itemsChanged) {
            removeAllViews();
            for (ShortcutInfo item : items) {
                if (item.screenId == page) {
                    addView(folder.launcher.createShortcut(item));
                }
            }
            itemsChanged = false;
        }
        requestLayout();
    }

    @Override
    int getCellWidth() {
        return getMeasuredWidth() / FOLDER_COUNT_X;
    }

    @Override
    int getCellHeight() {
        return getMeasuredHeight() / FOLDER_COUNT_Y;
    }
}
