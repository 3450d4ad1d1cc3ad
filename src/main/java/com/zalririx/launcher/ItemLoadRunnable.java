package com.zalririx.launcher;

final class ItemLoadRunnable implements Runnable
{

    final Launcher launcher;
    private final ItemInfo item;

    ItemLoadRunnable(Launcher launcher1, ItemInfo iteminfo)
    {
        launcher = launcher1;
        item = iteminfo;
    }

    /**
     * Binds the single item captured at construction.
     */
    public final void run()
    {
        launcher.bindItem(item);
    }
}
