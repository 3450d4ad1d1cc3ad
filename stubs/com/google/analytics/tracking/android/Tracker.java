// Stand-in for Google Analytics v2's Tracker: records exceptions in memory, sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {

    // "<description>:<fatal>"; the description may be null
    private final List<String> events = new ArrayList<String>();

    Tracker() {
    }

    public void trackException(String description, boolean fatal) {
        synchronized (events) {
            events.add(description + ":" + fatal);
        }
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    public void clear() {
        synchronized (events) {
            events.clear();
        }
    }
}
