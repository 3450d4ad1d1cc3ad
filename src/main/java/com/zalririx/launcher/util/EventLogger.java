/*
 * Forwards an event id and label to the analytics session and swallows any Throwable it raises,
 * errors included, so a failing call returns silently to the caller.
 */
package com.zalririx.launcher.util;

import android.content.Context;

import com.analytics.agent.AnalyticsSession;

/**
 * Logs an analytics event (id plus label) through the analytics session.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String eventId, String label) {
        try {
            AnalyticsSession.onEvent(context, eventId, label);
        } catch (Throwable t) {
            // analytics must never break the caller
        }
    }
}
