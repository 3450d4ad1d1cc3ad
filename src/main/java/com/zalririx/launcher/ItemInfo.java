/*
 * Base record for home-screen items. It holds where an item sits: its container, its screen, its
 * cell and its span in cells, plus a title. getIntent returns null here; subclasses override it.
 */
package com.zalririx.launcher;

import android.content.Intent;

/** An item of the home screen: an app icon or a folder, at a cell of a page or of the dock. */
public class ItemInfo {
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    /** Row id in the launcher database; -1 while not stored. */
    public long id = -1;
    /** CONTAINER_DESKTOP, CONTAINER_HOTSEAT or the id of the folder holding the item. */
    public long container = CONTAINER_DESKTOP;
    public long screenId;
    public int cellX;
    public int cellY;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;

    public Intent getIntent() {
        return null;
    }
}
