// Stand-in for Google Analytics v2's EasyTracker (not on Maven Central): hands out one in-memory
// Tracker, sends nothing.
package com.google.analytics.tracking.android;

public final class EasyTracker {

    private static final Tracker tracker = new Tracker();

    private EasyTracker() {
    }

    public static Tracker getTracker() {
        return tracker;
    }
}
