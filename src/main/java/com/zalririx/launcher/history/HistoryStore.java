/*
 * Keeps launch history in several private SharedPreferences files. "history_0" maps each flattened
 * component to the time of its last launch, "history_count_0" to its total number of launches, and
 * "history_hourH_0" to its launches in hour H of the day. record updates all three files, the
 * getters read them back as package lists ordered by recency or by count, and the comparator sorts
 * launcher items by total count. Files are found by name prefix, so the names built in record and
 * in the readers must stay in step.
 */
package com.zalririx.launcher.history;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalririx.launcher.ItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The apps started from the launcher, with the time of each one's last start and their counts, in all and by hour of day. */
public class HistoryStore {
    /** The group of the launches from the launcher, the one group recorded. */
    public static final String GROUP_APPS = "0";

    private static HistoryStore instance;

    private final Context context;

    private HistoryStore(Context context) {
        this.context = context;
    }

    /**
     * Compared against the application context, so a different application context replaces the
     * instance; an Activity passed in is never the one stored.
     */
    public static synchronized HistoryStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new HistoryStore(appContext);
        }
        return instance;
    }

    private SharedPreferences prefs(String group) {
        return context.getSharedPreferences("history_" + group, Context.MODE_PRIVATE);
    }

    /** Stores a launch of the component now; a later launch always gets a later time. */
    public synchronized void record(ComponentName component) {
        SharedPreferences prefs = prefs(GROUP_APPS);
        long latest = 0;
        // Casts every value to Long, which holds while record is the only writer of this file.
        for (Object time : prefs.getAll().values()) {
            latest = Math.max(latest, (Long) time);
        }
        // Keeps stored times strictly increasing even if the clock goes back: a latest stored time
        // of 1000 with the clock at 900 gives 1001, so newest-first order follows launch order.
        long time = Math.max(System.currentTimeMillis(), latest + 1);
        prefs.edit().putLong(component.flattenToString(), time).apply();
        // The hour is taken from the stored time rather than a fresh clock reading, so the two
        // agree; a launch at 14:05 counts in history_hour14_0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        count(prefs("count_" + GROUP_APPS), component);
        count(prefs("hour" + calendar.get(Calendar.HOUR_OF_DAY) + "_" + GROUP_APPS), component);
    }

    private static void count(SharedPreferences counts, ComponentName component) {
        // Reads and then writes the count, one more than before; record's lock keeps the two steps
        // together for launches recorded through this instance.
        counts.edit().putInt(component.flattenToString(), counts.getInt(component.flattenToString(), 0) + 1).apply();
    }

    /** Time of the last recorded launch of the component, 0 if none. */
    public long getLaunchTime(ComponentName component) {
        return prefs(GROUP_APPS).getLong(component.flattenToString(), 0);
    }

    /** Package names of the recorded launches of the group, newest first, each once. */
    public List<String> getHistory(String group) {
        // Values are compared as Long, so the group's file must hold only times, as the apps group
        // does.
        ArrayList<Map.Entry<String, ?>> entries = new ArrayList<Map.Entry<String, ?>>(prefs(group).getAll().entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, ?>>() {
            @Override
            public int compare(Map.Entry<String, ?> a, Map.Entry<String, ?> b) {
                return ((Long) b.getValue()).compareTo((Long) a.getValue());
            }
        });
        return packages(entries);
    }

    /** Package names of the launches at the hour of day (0-23), most launched first, equal counts newest first. */
    public List<String> getAppsForHour(int hour) {
        final SharedPreferences times = prefs(GROUP_APPS);
        ArrayList<Map.Entry<String, ?>> entries = new ArrayList<Map.Entry<String, ?>>(
                prefs("hour" + hour + "_" + GROUP_APPS).getAll().entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, ?>>() {
            @Override
            public int compare(Map.Entry<String, ?> a, Map.Entry<String, ?> b) {
                int byCount = ((Integer) b.getValue()).compareTo((Integer) a.getValue());
                // Equal counts are ordered by last launch time from the main file, newest first; a
                // component with no stored time counts as 0 and goes last.
                return byCount != 0 ? byCount : Long.compare(times.getLong(b.getKey(), 0), times.getLong(a.getKey(), 0));
            }
        });
        return packages(entries);
    }

    /**
     * Keys that do not parse as a component are skipped. A package keeps the place of its first,
     * best-ranked component, so com.a/.X followed by com.a/.Y gives com.a once.
     */
    private static List<String> packages(List<Map.Entry<String, ?>> entries) {
        ArrayList<String> packages = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : entries) {
            ComponentName component = ComponentName.unflattenFromString(entry.getKey());
            if (component != null && !packages.contains(component.getPackageName())) {
                packages.add(component.getPackageName());
            }
        }
        return packages;
    }

    /** The stored launches, for the log. */
    public Object dump() {
        return prefs(GROUP_APPS).getAll();
    }

    /** Orders launcher items (ItemInfo) by their recorded launches, most first; unrecorded ones last. */
    public Comparator<ItemInfo> getComparator() {
        // The counts file is read at every compare, not copied, so the counts used are the ones
        // current when the sort runs.
        final SharedPreferences counts = prefs("count_" + GROUP_APPS);
        return new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                return Integer.compare(count(b), count(a));
            }

            private int count(ItemInfo item) {
                // Items without an intent or without an explicit component count as 0, so they
                // sort after every launched app.
                ComponentName component = item.getIntent() == null ? null : item.getIntent().getComponent();
                return component == null ? 0 : counts.getInt(component.flattenToString(), 0);
            }
        };
    }
}
