/*
 * Static helper with no instances that starts an activity for a result. It swallows the two
 * exceptions thrown when no activity handles the intent or when starting it is refused, so callers
 * need no try block.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

final class IntentHelper {
    private IntentHelper() {
    }

    /** Starts the activity; a missing or refused target starts nothing. A negative code asks for no result. */
    static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            // nothing to start
        }
    }
}
