/*
 * Tells whether one accessibility service appears in the system's list of enabled services.
 */
package com.zalririx.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/** Reads which accessibility services the user has switched on. */
public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    /** True when the service, given as "pkg/cls" or "pkg/.Cls", is among the enabled ones. */
    public static boolean isServiceEnabled(Context context, String flattened) {
        ComponentName wanted = ComponentName.unflattenFromString(flattened);
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // An unparsable name, or a missing or empty setting, gives false.
        if (wanted == null || TextUtils.isEmpty(enabled)) {
            return false;
        }
        // The setting holds colon-separated flattened names. Comparing parsed ComponentNames lets
        // the short and full forms match: "a.b/.S" equals "a.b/a.b.S".
        for (String service : enabled.split(":")) {
            if (wanted.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }
}
