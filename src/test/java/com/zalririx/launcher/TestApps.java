/*
 * Registers a launchable activity for a package with the shadow package manager of Robolectric's
 * test application, so later package-manager queries in the test find it.
 */
package com.zalririx.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

/** Installs launchable apps through Robolectric's package manager. */
final class TestApps {
    private TestApps() {
    }

    /**
     * The activity class is the package name plus ".MainActivity": install("com.example.a", "A")
     * returns com.example.a/com.example.a.MainActivity.
     */
    static ComponentName install(String packageName, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".MainActivity";
        // loadLabel returns a non-localized label without any string resource; the application
        // gets the same label so both lookups agree.
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        activity.applicationInfo.nonLocalizedLabel = label;
        ComponentName component = new ComponentName(packageName, activity.name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }
}
