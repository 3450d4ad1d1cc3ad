/*
 * Holds a home-screen widget item, keeping the host's widget id stored with its position.
 */
package com.zalririx.launcher;

/** An app widget on the home screen, shown through the Launcher's AppWidgetHost. */
public class LauncherAppWidgetInfo extends ItemInfo {
    public final int appWidgetId;

    LauncherAppWidgetInfo(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }
}
