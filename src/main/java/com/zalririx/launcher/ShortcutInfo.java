/*
 * Home-screen item that starts an app: the AppEntry constructor copies the entry's title and icon
 * and builds a main launcher intent for its component, and getIntent returns that intent.
 */
package com.zalririx.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

/** A home-screen icon that starts an app. */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public Bitmap iconBitmap;
    /** -1 marks an item that cannot be hidden. */
    public int status;

    /**
     * Leaves intent and iconBitmap null until a caller fills them.
     */
    ShortcutInfo() {
    }

    public ShortcutInfo(AppEntry app) {
        title = app.title;
        iconBitmap = app.iconBitmap;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(app.component);
        // NEW_TASK with RESET_TASK_IF_NEEDED makes the app open in its own task, the way a
        // launcher icon does.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
