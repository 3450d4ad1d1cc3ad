/*
 * Wraps the app's default SharedPreferences in static typed getters and setters, each tied to a
 * fixed key and default, plus getPrefString and setPrefString for keys chosen by the caller. Every
 * read goes through a helper that catches ClassCastException and returns the default, so a key
 * stored with another type reads as unset instead of crashing. Every write uses apply, so later
 * reads in this process see the new value at once while the disk write happens in the background.
 * Several getters are aliases that read one key under different names.
 */
package com.zalririx.launcher.setting.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Launcher settings kept in the default SharedPreferences, so preference screens and services
 * read the same keys.
 */
public final class LauncherSettings {

    // Keys read by preference XML or by other classes are quoted from there; keep them equal.
    private static final String KEY_HIDDEN_APPS = "hidden_apps";
    /**
     * Read and written by getSelectedApps and setSelectedApps.
     */
    private static final String KEY_HIDDEN_APP_NAMES = "hidden_app_names";
    private static final String KEY_LIST_STYLE = "list_style";
    private static final String KEY_SEARCH_BAR_ENABLED = "search_bar_enabled";
    private static final String KEY_SEARCH_HIDDEN = "search_hidden";
    private static final String KEY_ARRANGED_FOLDER_IDS = "arranged_folder_ids";
    private static final String KEY_WALLPAPER_CHANGED = "wallpaper_changed";
    private static final String KEY_THEME_PACKAGE = "theme_package";
    private static final String KEY_THEME_NAME = "theme_name";
    private static final String KEY_NOTIFICATION_TOOLBAR_ITEMS = "notification_toolbar_items";
    private static final String KEY_NOTIFICATION_TOOLBAR = "pref_notification_toolbar";
    /**
     * The sidebar switch is stored under this key and read by isSidebarEnabled.
     */
    private static final String KEY_SIDEBAR_ENABLED = "drag_handle_enable";
    /**
     * The five sidebar slot keys below are each read by two getters, a getSidebar...App one and a
     * get...Shortcut one.
     */
    private static final String KEY_SIDEBAR_PHONE = "pref_sidebar_phone";
    private static final String KEY_SIDEBAR_CAMERA = "pref_sidebar_camera";
    private static final String KEY_SIDEBAR_CLOCK = "pref_sidebar_clock";
    private static final String KEY_SIDEBAR_CALCULATOR = "pref_sidebar_calculator";
    private static final String KEY_SIDEBAR_FLASHLIGHT = "pref_sidebar_flashlight";
    private static final String KEY_FLASHLIGHT_ON = "flashlight_on";
    private static final String KEY_DRAG_HANDLE_OPACITY = "drag_handle_opacity";
    /**
     * One key behind getOrder, getFavoriteApps and getSidebarFavoriteApps, written by
     * setFavoriteApps.
     */
    private static final String KEY_FAVORITE_APPS = "sidebar_favorite_apps";
    /**
     * Holds a long, written with putLong in setRestartTime; no getter in this class reads it.
     */
    private static final String KEY_RESTART_TIME = "restart_time";
    private static final String KEY_UNREAD_WIDGET_ID = "unread_widget_id";
    /**
     * Scale keys hold floats and read as 1 through getFloat when unset or of another type.
     */
    private static final String KEY_ICON_SIZE_SCALE = "icon_size_scale";
    private static final String KEY_LABEL_SIZE_SCALE = "label_size_scale";
    private static final String KEY_FOLDER_STYLE = "folder_style_value";
    /**
     * Holds the digit string of LockPatternView, e.g. "0125".
     */
    private static final String KEY_LOCK_PATTERN = "lock_pattern";
    private static final String KEY_DEPENDENT_OPTION = "pref_dependent_option";
    private static final String KEY_DOCK_ICON_COUNT = "dock_icon_count";
    private static final String KEY_EXCLUSIVE_OPTION = "pref_exclusive_option";
    private static final String KEY_LEVEL = "level_value";
    private static final String KEY_GRID_ROWS = "grid_rows";
    private static final String KEY_GRID_COLUMNS = "grid_columns";
    /**
     * Transparency keys hold floats and read as 0 when unset.
     */
    private static final String KEY_DESKTOP_TRANSPARENCY = "desktop_transparency";
    private static final String KEY_DRAWER_ICON_SCALE = "drawer_icon_scale";
    private static final String KEY_DOCK_ICON_SCALE = "dock_icon_scale";
    private static final String KEY_FOLDER_ICON_SCALE = "folder_icon_scale";
    private static final String KEY_DRAWER_TRANSPARENCY = "drawer_transparency";

    // Toolbar tokens of NotificationToolbarMoreActivity.ITEM_* (value = field name), slot order.
    private static final String DEFAULT_TOOLBAR_ITEMS =
            "ITEM_ALL_APPS;ITEM_WIFI;ITEM_DATA;ITEM_TORCH;ITEM_BOOST";
    /**
     * Theme package name returned when none has been stored.
     */
    private static final String DEFAULT_THEME_PACKAGE = "native";
    // Icons the dock holds at first start.
    private static final int DEFAULT_DOCK_ICON_COUNT = 5;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private LauncherSettings() {
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        // Deprecated on newer platforms, hence the annotation; it still returns the file that
        // preference screens save to by default.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // The getters below fall back to the default when a key holds another type.
    private static String getString(Context context, String key, String def) {
        try {
            // A key stored as an int, for example, throws ClassCastException here and reads as
            // def; a null result also reads as def.
            String value = prefs(context).getString(key, def);
            return value != null ? value : def;
        } catch (ClassCastException e) {
            return def;
        }
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        try {
            return prefs(context).getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    private static int getInt(Context context, String key, int def) {
        try {
            // Only a stored int matches; a Long or Float under the key reads as def.
            return prefs(context).getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, reporting no
        // result.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    // Hidden apps: flattened components, each followed by ';'.
    public static String getHiddenApps(Context context) {
        return getString(context, KEY_HIDDEN_APPS, "");
    }

    public static void setHiddenApps(Context context, String apps) {
        // Replaces the whole list; callers pass the full string, not one app.
        putString(context, KEY_HIDDEN_APPS, apps);
    }

    // Names of the selected apps, ';'-separated.
    public static String getSelectedApps(Context context) {
        return getString(context, KEY_HIDDEN_APP_NAMES, "");
    }

    public static void setSelectedApps(Context context, String apps) {
        // Replaces the whole ';'-separated string as given.
        putString(context, KEY_HIDDEN_APP_NAMES, apps);
    }

    // true = list style, false = grid.
    public static boolean getListStyle(Context context) {
        // Grid until true is stored.
        return getBoolean(context, KEY_LIST_STYLE, false);
    }

    public static void setListStyle(Context context, boolean listStyle) {
        putBoolean(context, KEY_LIST_STYLE, listStyle);
    }

    public static boolean isSearchEnabled(Context context) {
        // On by default; disableSearchBar stores false.
        return getBoolean(context, KEY_SEARCH_BAR_ENABLED, true);
    }

    public static void disableSearchBar(Context context) {
        putBoolean(context, KEY_SEARCH_BAR_ENABLED, false);
    }

    public static boolean isHidden(Context context) {
        return getBoolean(context, KEY_SEARCH_HIDDEN, false);
    }

    // Returns a mutable copy; callers add to it and pass it back to setArrangedFolderIds.
    public static Set<String> getArrangedFolderIds(Context context) {
        Set<String> ids = null;
        try {
            // The platform's returned set must not be modified, so the copy below is the set
            // callers may change.
            ids = prefs(context).getStringSet(KEY_ARRANGED_FOLDER_IDS, null);
        } catch (ClassCastException e) {
            ids = null;
        }
        // Never null: an unset or wrongly typed key gives an empty set.
        return ids != null ? new HashSet<String>(ids) : new HashSet<String>();
    }

    public static void setArrangedFolderIds(Context context, Set<String> ids) {
        // A new set is stored, so later changes to the caller's set do not reach the editor; null
        // stores an empty set.
        Set<String> copy = ids != null ? new HashSet<String>(ids) : new HashSet<String>();
        prefs(context).edit().putStringSet(KEY_ARRANGED_FOLDER_IDS, copy).apply();
    }

    public static void setWallpaperChanged(Context context) {
        // Stores true; no method in this class clears it.
        putBoolean(context, KEY_WALLPAPER_CHANGED, true);
    }

    public static String getThemePackageName(Context context) {
        // Falls back to "native" when no theme has been chosen.
        return getString(context, KEY_THEME_PACKAGE, DEFAULT_THEME_PACKAGE);
    }

    public static void setThemePackageName(Context context, String packageName) {
        putString(context, KEY_THEME_PACKAGE, packageName);
    }

    public static void setThemeName(Context context, String name) {
        putString(context, KEY_THEME_NAME, name);
    }

    // ';'-separated toolbar slots: ITEM_* tokens or flattened components.
    public static String getNotificationToolbarItems(Context context) {
        // An unset key gives the five default slots in the order listed above.
        return getString(context, KEY_NOTIFICATION_TOOLBAR_ITEMS, DEFAULT_TOOLBAR_ITEMS);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Off until the toolbar switch stores true.
        return getBoolean(context, KEY_NOTIFICATION_TOOLBAR, false);
    }

    public static boolean isSidebarEnabled(Context context) {
        // Off until the switch stores true.
        return getBoolean(context, KEY_SIDEBAR_ENABLED, false);
    }

    // Raw String value of a key, "" when unset; sidebar slots hold "pkg;cls;label".
    public static String getPrefString(Context context, String key) {
        // Backs all the slot and shortcut getters below; a key never set returns "", not null.
        return getString(context, key, "");
    }

    public static String getSidebarApp(Context context, String key) {
        // Same read as getPrefString under another name.
        return getPrefString(context, key);
    }

    public static String getSidebarSelectedApp(Context context, String key) {
        // Same read as getPrefString under another name.
        return getPrefString(context, key);
    }

    public static String getSidebarPhoneApp(Context context) {
        return getPrefString(context, KEY_SIDEBAR_PHONE);
    }

    public static String getSidebarFlashlightApp(Context context) {
        return getPrefString(context, KEY_SIDEBAR_FLASHLIGHT);
    }

    public static String getSidebarClockApp(Context context) {
        return getPrefString(context, KEY_SIDEBAR_CLOCK);
    }

    public static String getSidebarCalculatorApp(Context context) {
        return getPrefString(context, KEY_SIDEBAR_CALCULATOR);
    }

    public static String getSidebarCameraApp(Context context) {
        return getPrefString(context, KEY_SIDEBAR_CAMERA);
    }

    /**
     * getPhoneShortcut and getSidebarPhoneApp read the same key, as do the camera, clock,
     * calculator and flashlight pairs.
     */
    public static String getPhoneShortcut(Context context) {
        return getPrefString(context, KEY_SIDEBAR_PHONE);
    }

    public static String getCameraShortcut(Context context) {
        return getPrefString(context, KEY_SIDEBAR_CAMERA);
    }

    public static String getClockShortcut(Context context) {
        return getPrefString(context, KEY_SIDEBAR_CLOCK);
    }

    public static String getCalculatorShortcut(Context context) {
        return getPrefString(context, KEY_SIDEBAR_CALCULATOR);
    }

    public static String getFlashlightShortcut(Context context) {
        return getPrefString(context, KEY_SIDEBAR_FLASHLIGHT);
    }

    // Raw String of a pref_more_*_count_string key.
    public static String getNotificationApps(Context context, String key) {
        // Same read as getPrefString; the key is chosen by the caller.
        return getPrefString(context, key);
    }

    public static boolean isFlashlightOn(Context context) {
        return getBoolean(context, KEY_FLASHLIGHT_ON, false);
    }

    public static void setFlashlightOn(Context context, boolean on) {
        putBoolean(context, KEY_FLASHLIGHT_ON, on);
    }

    // int 0-100, also read by SidebarSettings.
    public static int getDragHandleOpacity(Context context) {
        // Defaults to 100, the top of the range, when unset.
        return getInt(context, KEY_DRAG_HANDLE_OPACITY, 100);
    }

    public static void setDragHandleOpacity(Context context, int opacity) {
        // Stored as given, with no range check here.
        putInt(context, KEY_DRAG_HANDLE_OPACITY, opacity);
    }

    // Sidebar favourites: flattened components, each followed by ';'.
    public static String getOrder(Context context) {
        // Empty string when no favourites are stored.
        return getString(context, KEY_FAVORITE_APPS, "");
    }

    public static String getFavoriteApps(Context context) {
        // Alias of getOrder.
        return getOrder(context);
    }

    public static String getSidebarFavoriteApps(Context context) {
        // Alias of getOrder.
        return getOrder(context);
    }

    public static void setRestartTime(Context context, long time) {
        // Written with putLong directly, since the helpers cover only String, boolean, int and
        // float.
        prefs(context).edit().putLong(KEY_RESTART_TIME, time).apply();
    }

    public static int getUnreadWidgetId(Context context) {
        // -1 means no widget id is stored.
        return getInt(context, KEY_UNREAD_WIDGET_ID, -1);
    }

    public static void setUnreadWidgetId(Context context, int id) {
        putInt(context, KEY_UNREAD_WIDGET_ID, id);
    }

    public static void setIconSizeScale(Context context, float scale) {
        putFloat(context, KEY_ICON_SIZE_SCALE, scale);
    }

    public static void setLabelSizeScale(Context context, float scale) {
        putFloat(context, KEY_LABEL_SIZE_SCALE, scale);
    }

    public static void setFolderStyle(Context context, String style) {
        // Stored as a string code, such as "5" for the custom image.
        putString(context, KEY_FOLDER_STYLE, style);
    }

    // "5" = custom image (files/folder_custom.png).
    public static String getFolderStyle(Context context) {
        // "0" when no style has been stored.
        return getString(context, KEY_FOLDER_STYLE, "0");
    }

    // null or "" means no pattern is set.
    public static String getLockPattern(Context context) {
        // getString never returns null here, so an unset pattern reads as "".
        return getString(context, KEY_LOCK_PATTERN, "");
    }

    public static void setDependentOption(Context context, String value) {
        putString(context, KEY_DEPENDENT_OPTION, value);
    }

    public static int getDockIconCount(Context context) {
        // Five icons until setDockIconCount stores another count.
        return getInt(context, KEY_DOCK_ICON_COUNT, DEFAULT_DOCK_ICON_COUNT);
    }

    public static void setDockIconCount(Context context, int count) {
        // Stored as given; getDockIconCount returns it unchanged.
        putInt(context, KEY_DOCK_ICON_COUNT, count);
    }

    public static void setExclusiveOption(Context context, boolean value) {
        putBoolean(context, KEY_EXCLUSIVE_OPTION, value);
    }

    public static void setLevel(Context context, int level) {
        putInt(context, KEY_LEVEL, level);
    }

    public static void setGridRows(Context context, int rows) {
        putInt(context, KEY_GRID_ROWS, rows);
    }

    public static void setGridColumns(Context context, int columns) {
        putInt(context, KEY_GRID_COLUMNS, columns);
    }

    // 0..1
    public static void setDesktopTransparency(Context context, float value) {
        putFloat(context, KEY_DESKTOP_TRANSPARENCY, value);
    }

    public static void setDrawerIconScale(Context context, float scale) {
        putFloat(context, KEY_DRAWER_ICON_SCALE, scale);
    }

    public static void setDockIconScale(Context context, float scale) {
        putFloat(context, KEY_DOCK_ICON_SCALE, scale);
    }

    public static void setFolderIconScale(Context context, float scale) {
        putFloat(context, KEY_FOLDER_ICON_SCALE, scale);
    }

    // 0..1
    public static void setDrawerTransparency(Context context, float value) {
        putFloat(context, KEY_DRAWER_TRANSPARENCY, value);
    }

    // The sidebar favourites read by getOrder (written by the favourites picker).
    public static void setFavoriteApps(Context context, String apps) {
        putString(context, KEY_FAVORITE_APPS, apps);
    }

    private static float getFloat(Context context, String key, float def) {
        try {
            // Only a stored float matches; an int under the key reads as def.
            return prefs(context).getFloat(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static float getIconSizeScale(Context context) {
        // Every scale defaults to 1, meaning no change in size.
        return getFloat(context, KEY_ICON_SIZE_SCALE, 1f);
    }

    public static float getLabelSizeScale(Context context) {
        return getFloat(context, KEY_LABEL_SIZE_SCALE, 1f);
    }

    public static float getDrawerIconScale(Context context) {
        return getFloat(context, KEY_DRAWER_ICON_SCALE, 1f);
    }

    public static float getDockIconScale(Context context) {
        return getFloat(context, KEY_DOCK_ICON_SCALE, 1f);
    }

    public static float getFolderIconScale(Context context) {
        return getFloat(context, KEY_FOLDER_ICON_SCALE, 1f);
    }

    public static float getDesktopTransparency(Context context) {
        // Both transparencies default to 0.
        return getFloat(context, KEY_DESKTOP_TRANSPARENCY, 0f);
    }

    public static float getDrawerTransparency(Context context) {
        return getFloat(context, KEY_DRAWER_TRANSPARENCY, 0f);
    }

    public static int getGridRows(Context context) {
        // A grid of 5 rows by 4 columns until setGridRows or setGridColumns store other values.
        return getInt(context, KEY_GRID_ROWS, 5);
    }

    public static int getGridColumns(Context context) {
        return getInt(context, KEY_GRID_COLUMNS, 4);
    }

    public static void setPrefString(Context context, String key, String value) {
        // The write side of getPrefString for any caller-chosen key; ChoseNotificationAppActivity
        // saves its picks through this.
        putString(context, key, value);
    }

    public static void setLockPattern(Context context, String pattern) {
        // Written by ChooseLockPattern after two equal drawings; UnlockPatternActivity compares
        // each drawing against it.
        putString(context, KEY_LOCK_PATTERN, pattern);
    }

    // Written by the toolbar editor (NotificationToolbarMoreActivity).
    public static void setNotificationToolbarItems(Context context, String items) {
        // Replaces the whole ';'-joined slot string. Storing "" reads back as "", not the
        // defaults, since the default applies only to an unset key.
        putString(context, KEY_NOTIFICATION_TOOLBAR_ITEMS, items);
    }
}
