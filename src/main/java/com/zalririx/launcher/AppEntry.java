/*
 * Describes one launchable activity: the component that starts it, its label as the title, and its
 * icon drawn at launcher size. Labels can be shared through an optional cache keyed by component,
 * so each label is loaded from the PackageManager only once.
 */
package com.zalririx.launcher;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

/** One launchable activity of the installed apps. */
public class AppEntry extends ItemInfo {
    public ComponentName component;
    public Bitmap iconBitmap;
    public long launchTime;

    public AppEntry() {
    }

    public AppEntry(PackageManager pm, ResolveInfo info, IconCache iconCache,
            HashMap<Object, CharSequence> labelCache) {
        ActivityInfo activity = info.activityInfo;
        component = new ComponentName(activity.packageName, activity.name);
        // With a null cache, the label is loaded every time and nothing is stored.
        CharSequence label = labelCache == null ? null : labelCache.get(component);
        if (label == null) {
            label = info.loadLabel(pm).toString();
            if (labelCache != null) {
                labelCache.put(component, label);
            }
        }
        title = label.toString();
        iconBitmap = BitmapUtils.createIconBitmap(iconCache.getIcon(info));
    }

    @Override
    public String toString() {
        return "AppEntry(" + title + ", " + component + ")";
    }
}
