/*
 * Writes debug-level log lines, turning a null message into the text "null".
 */
package com.zalririx.launcher.util;

import android.util.Log;

/**
 * Debug log lines.
 */
public final class Slog {

    private Slog() {
    }

    public static void log(String tag, String msg) {
        // Log.d refuses a null message
        Log.d(tag, String.valueOf(msg));
    }
}
