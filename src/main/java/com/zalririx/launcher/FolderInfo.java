package com.zalririx.launcher;

import java.util.ArrayList;

/** A folder on the home screen; its items carry the folder's id as their container. */
public class FolderInfo extends ItemInfo {
    /** The folder's items in display order: page by page, row by row. */
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
}
