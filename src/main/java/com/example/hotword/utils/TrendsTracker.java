/*
 * Sets an activity's content view and times the trend load between start and stop.
 */
package com.example.hotword.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/** Shows the screen's layout and logs how long its trends took to load. */
public final class TrendsTracker {

    private static final String TAG = "TrendsTracker";

    private final Activity activity;
    private long startTime;

    public TrendsTracker(Activity activity, int layoutResId) {
        this.activity = activity;
        activity.setContentView(layoutResId);
    }

    public void start() {
        // Call this before stop: otherwise startTime stays 0 and stop would log the time since
        // boot.
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i(TAG, activity.getClass().getSimpleName() + " loaded trends in "
                + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
