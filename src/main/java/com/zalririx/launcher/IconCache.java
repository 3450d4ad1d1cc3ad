/*
 * Loads activity icons and keeps them keyed by component. The constructor also sets the shared
 * icon bitmap size from the app icon dimension resource. getIcon is synchronized, so lookups and
 * inserts on the map never interleave.
 */
package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/** App icons loaded once per component; safe to call from any thread. */
public class IconCache {
    private final PackageManager packageManager;
    private final HashMap<ComponentName, Drawable> cache = new HashMap<ComponentName, Drawable>();

    IconCache(Context context) {
        packageManager = context.getPackageManager();
        // Width and height get one dimension, written into BitmapUtils' static fields, which later
        // icon bitmaps read.
        BitmapUtils.iconWidth = BitmapUtils.iconHeight =
                context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /** The icon of the activity, or null when it can't be loaded. */
    public synchronized Drawable getIcon(ResolveInfo info) {
        if (info == null || info.activityInfo == null) {
            return null;
        }
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Drawable icon = cache.get(component);
        if (icon == null) {
            try {
                icon = info.loadIcon(packageManager);
            } catch (RuntimeException e) {
                // A failed load returns null and, like a null icon below, is not cached, so every
                // later request for that component tries the load again.
                return null;
            }
            if (icon != null) {
                cache.put(component, icon);
            }
        }
        return icon;
    }
}
