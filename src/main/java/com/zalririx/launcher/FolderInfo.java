package com.zalririx.launcher;

import java.util.ArrayList;

/** A folder of the home screen; its items carry the folder's id as their container. */
public class FolderInfo extends ItemInfo {
    /** The folder's items in display order. */
    public ArrayList<ItemInfo> contents = new ArrayList<ItemInfo>();
}
