// Stand-in for the outside analytics SDK's session API: records calls in memory, sends nothing.
package com.analytics.agent;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsSession {

    // "init", "onResume:<activity class>", "onPause:<activity class>", "onEvent:<id>[:<label>]"
    private static final List<String> events = new ArrayList<String>();

    private AnalyticsSession() {
    }

    private static void record(String entry) {
        synchronized (events) {
            events.add(entry);
        }
    }

    private static String name(Object o) {
        return o != null ? o.getClass().getName() : "null";
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onResume(Activity activity) {
        record("onResume:" + name(activity));
    }

    public static void onPause(Activity activity) {
        record("onPause:" + name(activity));
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent:" + eventId + ":" + label);
    }

    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    public static void clear() {
        synchronized (events) {
            events.clear();
        }
    }
}
