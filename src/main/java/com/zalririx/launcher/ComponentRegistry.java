/*
 * Keeps one registry per application context, reached through getInstance. The registry builds an
 * IconCache and a LauncherModel that shares it, so callers always get the model and cache tied to
 * the current context.
 */
package com.zalririx.launcher;

import android.content.Context;

import com.example.hotword.MyApplication;

/** Holds the app-wide launcher model and icon cache, with or without a running Launcher. */
public class ComponentRegistry {
    private static ComponentRegistry instance;

    private final Context context;
    private final IconCache iconCache;
    private final LauncherModel model;

    private ComponentRegistry(Context context) {
        this.context = context;
        iconCache = new IconCache(context);
        // The model is given this same cache, so the model and getIconCache() work with one cache
        // object.
        model = new LauncherModel(context, iconCache);
    }

    /**
     * Synchronized, so concurrent first calls build a single registry.
     */
    public static synchronized ComponentRegistry getInstance() {
        Context appContext = MyApplication.getAppContext();
        // A new application context (a new process, or a new test) gets a new registry.
        if (instance == null || instance.context != appContext) {
            instance = new ComponentRegistry(appContext);
        }
        return instance;
    }

    public LauncherModel getModel() {
        return model;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    /** Called after a home icon was dropped; the model and icon cache stay as they are. */
    public static void reset() {
    }

    /** Smallest screen width of at least 600 dp. */
    public boolean isLargeScreen() {
        // The smallest width does not change on rotation, so the answer holds in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
