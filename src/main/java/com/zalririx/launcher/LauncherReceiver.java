/*
 * Handles the launcher's broadcasts, chosen by action string: picking sidebar favourites,
 * brightness changes, hidden-app updates to folders and the workspace, wallpaper changes, removal
 * of gesture widgets, storing the theme choice, and loading BatMobi ads. Each branch writes
 * launcher fields or settings, and a null intent is ignored. The ad load branch sets an RTC alarm
 * that broadcasts its own action again, so each load schedules the next one. The game update
 * action reloads the same ad list without setting an alarm.
 */
package com.zalririx.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalririx.launcher.setting.data.LauncherSettings;
import com.zalririx.launcher.theme.store.apppick.BatMobiAdService;
import com.zalririx.launcher.theme.store.apppick.DeviceInfo;
import com.zalririx.slidingmenu.ShortcutPage1;

import java.util.ArrayList;
import java.util.List;

final class LauncherReceiver extends BroadcastReceiver
{

    final Launcher launcher;

    LauncherReceiver(Launcher launcher)
    {
        super();
        this.launcher = launcher;
    }

    public final void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (action.equals("com.zalririx.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS"))
            {
                // Opens the app chooser preloaded with the current sidebar favourites, which are
                // parsed from the stored setting.
                ChoseAppsActivity.start(launcher, com.zalririx.launcher.util.AppUtils.parseAppList(LauncherSettings.getSidebarFavoriteApps(launcher)), launcher.getString(R.string.sidebar_favorite_app_title));
            } else
            if (action.equals("com.zalririx.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS"))
            {
                // A missing extra arrives as -1 and is passed on unchanged.
                int progress = intent.getIntExtra("extra_change_brightness_progress", -1);
                ShortcutPage1.setScreenBrightness(progress, launcher);
            } else
            if (action.equals("com.zalririx.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS"))
            {
                int progress = intent.getIntExtra("extra_change_brightness_progress", -1);
                // Reads the same extra as the change action but applies it through
                // setWindowBrightness.
                ShortcutPage1.setWindowBrightness(progress, launcher);
            } else
            if (action.equals("com.zalririx.launcher.ACTION_HIDE_APPS_CHANGE"))
            {
                // The ids and contents lists run in parallel: contents entry j belongs to folder
                // id j, and each Integer id is widened to long for the lookup.
                ArrayList folderIds = intent.getIntegerArrayListExtra("extra_hide_apps_change_folder_ids");
                if (folderIds != null && folderIds.size() != 0)
                {
                    ArrayList folderContents = intent.getParcelableArrayListExtra("extra_hide_apps_change_folder_contents");
                    for (int j = 0; j < folderIds.size(); j++)
                    {
                        // Ids without a contents entry are skipped.
                        if (folderContents != null && folderContents.size() > j)
                        {
                            FolderInfo folder = LauncherModel.getFolderById((long)((Integer)folderIds.get(j)).intValue());
                            launcher.updateFolderContents(folder, (List)folderContents.get(j), false, false);
                        }
                    }

                }
                // Removal runs only when a remove list was sent, and recoverItems may be passed on
                // as null; onHideAppsChanged runs in every case of this branch.
                ArrayList recoverItems = intent.getParcelableArrayListExtra("extra_hide_workspace_recover_items");
                ArrayList removeItems = intent.getParcelableArrayListExtra("extra_hide_workspace_remove_items");
                if (removeItems != null)
                {
                    launcher.removeHiddenWorkspaceItems(removeItems, recoverItems);
                }
                launcher.onHideAppsChanged();
            } else
            if (action.equals(Intent.ACTION_WALLPAPER_CHANGED))
            {
                // The change is recorded in settings before the launcher is told about it through
                // a static call.
                LauncherSettings.setWallpaperChanged(launcher);
                Launcher.onWallpaperChanged();
            } else
            if (action.equals("com.zalririx.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT"))
            {
                ComponentName component = intent.getParcelableExtra("extra_widget_componentname");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
                // With no saved entries the default is empty, so the indexOf check fails and
                // nothing changes.
                String savedIds = prefs.getString("KEY_GESTURE_WIDGET_CN_ID", "");
                String flattened = component.flattenToString();
                // indexOf is only a substring pre-check; the loop compares whole component names,
                // so a component whose name merely appears inside another entry removes nothing.
                if (savedIds.indexOf(flattened) >= 0)
                {
                    // Entries are "component:widgetId" separated by ';'; drop the ones of this component
                    StringBuilder kept = new StringBuilder();
                    String entries[] = savedIds.split(";");
                    for (int i = 0; i < entries.length; i++)
                    {
                        String parts[] = entries[i].split(":");
                        // Malformed entries are neither kept nor deleted, so they drop out of the
                        // rewritten string.
                        if (parts.length != 2)
                        {
                            continue;
                        }
                        if (!parts[0].equals(flattened))
                        {
                            kept.append(entries[i]).append(";");
                            continue;
                        }
                        // Example: saved "a/.X:5;b/.Y:7;" with component a/.X deletes widget 5
                        // from the host and the id list, and "b/.Y:7;" is written back.
                        int widgetId = Integer.parseInt(parts[1]);
                        launcher.getAppWidgetHost().deleteAppWidgetId(widgetId);
                        launcher.gestureWidgetIds.remove(Integer.valueOf(widgetId));
                    }

                    // commit writes synchronously, and the return ends handling of this broadcast.
                    prefs.edit().putString("KEY_GESTURE_WIDGET_CN_ID", kept.toString()).commit();
                    return;
                }
            } else
            if (action.equals("com.zalririx.launcher.ACTION_APPLY_THEME"))
            {
                String themePackage = intent.getStringExtra("EXTRA_THEME_PKG");
                String themeName = intent.getStringExtra("EXTRA_THEME_NAME");
                // The theme package and name are only stored here; nothing in this branch applies
                // them.
                LauncherSettings.setThemePackageName(launcher, themePackage);
                LauncherSettings.setThemeName(launcher, themeName);
            } else
            if (!action.equals("com.zalririx.launcher.ACTION_HIDE_VIEW"))
            {
                if (action.equals("action_updata_batmobiad"))
                {
                    // The user agent is fetched and saved only when the ad service reports that
                    // one is needed.
                    if (BatMobiAdService.needsUserAgent(launcher))
                    {
                        launcher.userAgent = DeviceInfo.getUserAgent(launcher);
                        BatMobiAdService.saveUserAgent(launcher, launcher.userAgent);
                    }
                    // A new list is created each time, so earlier ads are replaced rather than
                    // added to.
                    launcher.batMobiAds = new ArrayList();
                    BatMobiAdService.loadAds(launcher.getApplicationContext(), launcher.batMobiAds);
                    if (launcher.batMobiAds != null)
                    {
                        launcher.batMobiAdCount = launcher.batMobiAds.size();
                    }
                    AlarmManager alarmManager = (AlarmManager)launcher.getSystemService(Context.ALARM_SERVICE);
                    Intent refreshIntent = new Intent("action_updata_batmobiad");
                    // An earlier pending refresh is replaced.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(launcher, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // A missing timestamp reads as -1, which puts both candidate times near the
                    // epoch, so the alarm falls back to now and fires at once.
                    long lastLoadTime = launcher.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS).getLong("load_bat_ads_time", -1L);
                    // The alarm time is the latest of last+3h, last+interval and now; with last
                    // load at T, a 1-hour interval gives T+3h, a 5-hour interval gives T+5h, and a
                    // time already passed gives now.
                    long interval;
                    try
                    {
                        interval = BatMobiAdService.getRefreshInterval();
                        // An interval above 100800000 ms is replaced by the three-hour default,
                        // and so is any exception thrown by the service.
                        if (interval > 100800000L)
                        {
                            interval = 10800000L;
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                        interval = 10800000L;
                    }
                    // Next refresh no earlier than three hours after the last load
                    alarmManager.set(AlarmManager.RTC, Math.max(Math.max(10800000L + lastLoadTime, interval + lastLoadTime), System.currentTimeMillis()), pendingIntent);
                } else
                if (action.equals("com.zalririx.launcher.CHECK_GAME_UPDATE_ACTION"))
                {
                    // This action reuses the existing list, clearing it in place, and sets no
                    // refresh alarm.
                    if (launcher.batMobiAds != null)
                    {
                        launcher.batMobiAds.clear();
                    } else
                    {
                        launcher.batMobiAds = new ArrayList();
                    }
                    BatMobiAdService.loadAds(launcher.getApplicationContext(), launcher.batMobiAds);
                    if (launcher.batMobiAds != null)
                    {
                        launcher.batMobiAdCount = launcher.batMobiAds.size();
                        return;
                    }
                }
            }
        }
    }
}
