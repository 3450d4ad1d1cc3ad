/*
 * Defers binding one item: when run, it calls the launcher's bindItem with that item.
 */
package com.zalririx.launcher;

final class ItemLoadRunnable implements Runnable
{

    final Launcher launcher;
    private final ItemInfo item;

    ItemLoadRunnable(Launcher launcher, ItemInfo item)
    {
        this.launcher = launcher;
        this.item = item;
    }

    public final void run()
    {
        launcher.bindItem(item);
    }
}
