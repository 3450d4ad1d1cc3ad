/*
 * Gathers launcher helpers for starting apps, building short app lists and reading or toggling
 * device settings. Every start goes through start(), which adds NEW_TASK and turns any exception
 * into false. openPackage, launchActivity and downloadApp decide what to do next from that
 * boolean. Favourites are parsed from a stored component string. Recent and per-hour apps come
 * from usage stats or HistoryStore and are resolved through resolvePackages, capped at MAX_APPS.
 * The only state kept here is the last check time in default shared preferences.
 */
package com.zalririx.launcher.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalririx.launcher.history.HistoryStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * App launching, device toggles and list parsing. Nothing here throws for a missing app or a
 * refused system call, except setBrightness (callers catch).
 */
public final class AppUtils {

    /**
     * Key in the default shared preferences holding the time of the last runCheck call, in ms.
     */
    private static final String KEY_LAST_CHECK = "app_utils_last_check";
    /**
     * 86,400,000 ms, one day.
     */
    private static final long CHECK_INTERVAL = 24L * 60 * 60 * 1000;
    /**
     * 604,800,000 ms, seven days. This is how far back getUsedPackages queries usage stats.
     */
    private static final long RECENT_WINDOW = 7L * 24 * 60 * 60 * 1000;
    // The sidebar rows show five apps.
    private static final int MAX_APPS = 5;
    /**
     * Two or more dot-separated segments, each starting with a letter. "org.app" and "a.b_2.c"
     * match, while "app" and "1a.b" do not.
     */
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    private AppUtils() {
    }

    // ---- launching ----

    private static boolean start(Context context, Intent intent) {
        // The flag is added to the caller's intent, because the context may not be an Activity. An
        // activity that is not found, or a refused start, returns false instead of throwing.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Starts the package's launcher activity and returns it, null when none started; callers record the start.
    public static ComponentName openPackage(Context context, String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return null;
        }
        Intent intent = null;
        try {
            // Returns null for a package with no launcher activity. That null, like a failed
            // start, makes this method return null.
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            intent = null;
        }
        return intent != null && start(context, intent) ? intent.getComponent() : null;
    }

    public static void launchApp(Context context, String pkg) {
        // Recorded only when a start happened, and the record uses the component that was started.
        ComponentName started = openPackage(context, pkg);
        if (started != null) {
            HistoryStore.getInstance(context).record(started);
        }
    }

    public static void launchActivity(Context context, String pkg, String cls) {
        if (pkg == null || cls == null) {
            return;
        }
        // The component is set directly, so no resolution takes place. A missing class makes start
        // return false, and nothing is recorded.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkg, cls));
        if (start(context, intent)) {
            HistoryStore.getInstance(context).record(intent.getComponent());
        }
    }

    public static void startApp(Context context, String pkg, String cls) {
        launchActivity(context, pkg, cls);
    }

    public static boolean isInstalled(Context context, String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return false;
        }
        try {
            // getPackageInfo throws for an unknown package, so reaching the next line means the
            // package is installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return isInstalled(context, pkg);
    }

    public static void openPhone(Context context) {
        start(context, new Intent(Intent.ACTION_DIAL));
    }

    public static void openCamera(Context context) {
        start(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static void openClock(Context context) {
        start(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static void openCalculator(Context context) {
        // The selector lets the system pick any app in the calculator category, whatever its
        // package.
        start(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                Intent.CATEGORY_APP_CALCULATOR));
    }

    // Store page of pkg; falls back to the web page when no store app is there.
    public static void downloadApp(Context context, String pkg) {
        // The web page is tried only when the store intent cannot be started, for example when no
        // app handles market: links.
        if (!start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg)))) {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public static void openAppPage(Context context) {
        downloadApp(context, context.getPackageName());
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        // A null recipient becomes an empty mailto address, so the mail app opens with no
        // recipient filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", to != null ? to : "", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An empty string covers both a missing versionName and a failed lookup.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    // The banner promotes the app; its content is not known, so it opens the store page.
    public static void handleBannerClick(Context context) {
        openAppPage(context);
    }

    // Licence check: the key package must be installed and hold the key permission.
    public static boolean hasProKey(Context context, String pkg, String key) {
        if (pkg == null || key == null || !isInstalled(context, pkg)) {
            return false;
        }
        try {
            // Asks whether the package pkg holds the permission named key. Any lookup failure
            // counts as not granted.
            return context.getPackageManager().checkPermission(key, pkg)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    // Background check, at most once a day; only the run time is kept.
    public static boolean isCheckNeeded(Context context) {
        // 0 by default, so the first call ever returns true.
        long last = prefs(context).getLong(KEY_LAST_CHECK, 0);
        long now = System.currentTimeMillis();
        // A clock set back before the last run also counts as due. With last = 1,000 and now =
        // 86,401,000, the difference is exactly 86,400,000, so the check is due.
        return now < last || now - last >= CHECK_INTERVAL;
    }

    public static void runCheck(Context context) {
        // Only the time is stored, written asynchronously by apply. isCheckNeeded then returns
        // false for the next day.
        prefs(context).edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
    }

    // Confirm code 1: a value naming a package opens its store page; anything else does nothing.
    public static void performConfirmedAction(Context context, String value) {
        // Only a value that fully matches PACKAGE_NAME is used. For example, "org.app" opens that
        // store page, while null or "hello" does nothing.
        if (value != null && PACKAGE_NAME.matcher(value).matches()) {
            downloadApp(context, value);
        }
    }

    // ---- stored lists ----

    // ';'-separated flattened components; empty and unparsable entries are skipped.
    public static ArrayList<ComponentName> parseComponentNames(String spec) {
        ArrayList<ComponentName> list = new ArrayList<ComponentName>();
        if (spec == null || spec.length() == 0) {
            return list;
        }
        // For " a.b/.C ; ;x", "a.b/.C" is kept, the blank entry is skipped, and "x" is dropped
        // because it has no '/' and cannot be unflattened.
        for (String item : spec.split(";")) {
            String s = item.trim();
            if (s.length() == 0) {
                continue;
            }
            ComponentName cn = ComponentName.unflattenFromString(s);
            if (cn != null) {
                list.add(cn);
            }
        }
        return list;
    }

    public static ArrayList<ComponentName> parseAppList(String spec) {
        return parseComponentNames(spec);
    }

    // The favourites in the stored order; apps no longer installed are skipped.
    public static ArrayList<ResolveInfo> getFavoriteApps(Context context, String order) {
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        PackageManager pm = context.getPackageManager();
        for (ComponentName cn : parseComponentNames(order)) {
            try {
                // getActivityInfo throws for a component that is not installed. Each result keeps
                // the stored order but carries only its activityInfo.
                ActivityInfo info = pm.getActivityInfo(cn, 0);
                ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = info;
                apps.add(ri);
            } catch (Exception e) {
                // not installed
            }
        }
        return apps;
    }

    // Last used first: usage stats when the app may read them, else the launch history.
    public static ArrayList<ResolveInfo> getRecentApps(Context context) {
        // The list is empty when usage access is missing or nothing was used in the last seven
        // days. Only then is the GROUP_APPS launch history used instead.
        List<String> packages = getUsedPackages(context);
        if (packages.isEmpty()) {
            packages = HistoryStore.getInstance(context).getHistory(HistoryStore.GROUP_APPS);
        }
        return resolvePackages(context, packages);
    }

    // Apps launched most often at this hour of day (launch history), up to five.
    public static ArrayList<ResolveInfo> getAppsForHour(Context context, int hour) {
        // The hour is passed unchanged to HistoryStore. The result is capped at MAX_APPS like the
        // other lists.
        return resolvePackages(context, HistoryStore.getInstance(context).getAppsForHour(hour));
    }

    private static List<String> getUsedPackages(Context context) {
        final Map<String, Long> lastUsed = new HashMap<String, Long>();
        try {
            UsageStatsManager usm =
                    (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Daily buckets over seven days, so one package can appear in several entries.
            List<UsageStats> stats = usm != null
                    ? usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_WINDOW, now)
                    : null;
            if (stats != null) {
                for (UsageStats s : stats) {
                    Long old = lastUsed.get(s.getPackageName());
                    // Zero times are skipped, and the newest time per package is kept across
                    // buckets.
                    if (s.getLastTimeUsed() > 0 && (old == null || s.getLastTimeUsed() > old)) {
                        lastUsed.put(s.getPackageName(), s.getLastTimeUsed());
                    }
                }
            }
        } catch (Exception e) {
            // no access to usage stats
        }
        // Every key in lastUsed has a value, so the comparator never unboxes null.
        List<String> packages = new ArrayList<String>(lastUsed.keySet());
        Collections.sort(packages, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // b before a gives newest first. A package used at 900 sorts ahead of one used at
                // 500.
                return Long.compare(lastUsed.get(b), lastUsed.get(a));
            }
        });
        return packages;
    }

    // Launcher activity of each package in order, own package and non-launchable ones skipped.
    private static ArrayList<ResolveInfo> resolvePackages(Context context, List<String> packages) {
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            // Checked before each package, so the list never holds more than five apps.
            if (apps.size() >= MAX_APPS) {
                break;
            }
            if (pkg == null || pkg.equals(context.getPackageName())) {
                continue;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(pkg);
                List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
                // Only the first launcher activity of each package is kept.
                if (found != null && !found.isEmpty() && found.get(0).activityInfo != null) {
                    apps.add(found.get(0));
                }
            } catch (Exception e) {
                // skip
            }
        }
        return apps;
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- radios and settings ----

    // Hidden API by reflection; every failure is swallowed.
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        // Throwable also catches the reflection failures: a missing method, denied access, or an
        // exception thrown inside the call.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
            // A successful first call ends the method, so the telephony call is only a fallback.
            return;
        } catch (Throwable e) {
            // gone since API 21, try the telephony one
        }
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.getClass().getMethod("setDataEnabled", boolean.class).invoke(tm, enabled);
        } catch (Throwable e) {
            // refused
        }
    }

    // false without an operator name or when the hidden getter fails.
    public static boolean isMobileDataEnabled(Context context) {
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getNetworkOperatorName() : null;
            // With no network operator name, mobile data counts as off without asking
            // ConnectivityManager.
            if (operator == null || operator.length() == 0) {
                return false;
            }
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Object result = cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
            // The reflected result is read through its string, so only "true" gives true.
            return result != null && Boolean.valueOf(result.toString()).booleanValue();
        } catch (Throwable e) {
            return false;
        }
    }

    private static WifiManager wifiManager(Context context) {
        // Taken from the application context, so no activity context is passed to the system
        // service.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        try {
            WifiManager wm = wifiManager(context);
            return wm != null && wm.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setWifiEnabled(Context context, boolean enabled) {
        try {
            WifiManager wm = wifiManager(context);
            if (wm != null) {
                // The returned boolean is ignored, so a refused change is not reported.
                wm.setWifiEnabled(enabled);
            }
        } catch (Exception e) {
            // refused
        }
    }

    public static void openWifiSettings(Context context) {
        start(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    // 0 silent, 1 normal, 2 vibrate.
    public static int getRingerIndex(Context context) {
        // Index order: 0 silent, 1 normal, 2 vibrate. A failure reads as normal.
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    return 0;
                case AudioManager.RINGER_MODE_VIBRATE:
                    return 2;
                default:
                    return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    public static int ringerIndexToMode(int index) {
        // Inverse of getRingerIndex. Any index other than 0 or 2 maps to normal, so 2 becomes
        // RINGER_MODE_VIBRATE and 7 becomes RINGER_MODE_NORMAL.
        switch (index) {
            case 0:
                return AudioManager.RINGER_MODE_SILENT;
            case 2:
                return AudioManager.RINGER_MODE_VIBRATE;
            default:
                return AudioManager.RINGER_MODE_NORMAL;
        }
    }

    /**
     * Expects an AudioManager mode constant, not an index. Convert indexes with ringerIndexToMode
     * first.
     */
    public static void setRingerMode(Context context, int mode) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(mode);
        } catch (Exception e) {
            // SecurityException without Do Not Disturb access
        }
    }

    // 0-255 in manual mode, -1 in automatic mode.
    public static int getBrightness(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            // A missing mode setting is read as manual, so only an explicit automatic mode returns
            // -1.
            if (Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                return -1;
            }
            // Falls back to 128 when the brightness value is missing, and the catch below returns
            // 128 when it cannot be read.
            return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
        } catch (Exception e) {
            return 128;
        }
    }

    // May throw (no WRITE_SETTINGS); callers catch.
    public static void setBrightness(ContentResolver cr, int value) {
        // Clamped to 0 to 255, so 300 is written as 255 and -5 as 0.
        int level = Math.max(0, Math.min(255, value));
        // Manual mode is set first so that the written level takes effect.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public static void setBrightness(ContentResolver cr, int value, boolean auto) {
        // In automatic mode the value is ignored and only the mode is written.
        if (auto) {
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            setBrightness(cr, value);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isAirplaneModeOn(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            // From API 17 the flag is read from Settings.Global. Older versions keep it in
            // Settings.System.
            if (Build.VERSION.SDK_INT >= 17) {
                return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            }
            return Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // Apps may write airplane mode only below API 17.
    @SuppressWarnings("deprecation")
    public static void setAirPlanMode(Context context, boolean on) {
        // Does nothing from API 17 on. Callers can send users to openAirplaneModeSettings instead.
        if (Build.VERSION.SDK_INT >= 17) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                    on ? 1 : 0);
            // The broadcast carries the new state in the "state" extra after the setting is
            // written.
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", on);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // refused
        }
    }

    public static void openAirplaneModeSettings(Context context) {
        start(context, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    @SuppressWarnings("deprecation")
    public static boolean isBluetoothEnabled() {
        try {
            // Null on a device without Bluetooth, which reads as disabled.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings({ "deprecation", "MissingPermission" })
    public static void setBluetoothEnabled(boolean enabled) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            // The result of enable or disable is ignored, so a refused change is not reported.
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (Exception e) {
            // refused
        }
    }

    // 1 when the screen rotates with the device.
    public static int getAutoRotation(Context context) {
        try {
            // Defaults to 0, fixed orientation, when the setting is missing or unreadable.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void switchAutoRotation(Context context, int current) {
        try {
            // Writes the opposite of the value passed in: 1 becomes 0, and any other value becomes
            // 1.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, current == 1 ? 0 : 1);
        } catch (Exception e) {
            // no WRITE_SETTINGS
        }
    }
}
