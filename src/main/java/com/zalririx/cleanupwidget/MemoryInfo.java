/*
 * Reads total and available memory and kills the background processes of other user apps.
 * getAvailableMemory also records the system's total, which getTotalMemory returns when
 * /proc/meminfo cannot be read. That fallback is therefore 0 until getAvailableMemory has run
 * once.
 */
package com.zalririx.cleanupwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.FileReader;

/** Memory figures in bytes, and the release of background processes. */
public final class MemoryInfo {
	private static long lastTotal;

	private MemoryInfo() {
	}

	/** Kills the background processes of every installed non-system app but this one. */
	public static void releaseMemory(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
				// System apps and this app are skipped. Any failure, from the lookup or from a
				// kill, ends the loop silently.
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(context.getPackageName())) {
					am.killBackgroundProcesses(app.packageName);
				}
			}
		} catch (Exception e) {
		}
	}

	/** Same job as releaseMemory (the sidebar's clean button). */
	public static void refresh(Context context) {
		releaseMemory(context);
	}

	/** MemTotal of /proc/meminfo; else the total of the last system reading; 0 if none. */
	public static long getTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("MemTotal:")) {
					// Strips every non-digit from a line such as "MemTotal: 3891240 kB" and turns
					// the kilobytes into bytes.
					return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
				}
			}
		} catch (Exception e) {
		}
		return lastTotal;
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		lastTotal = mi.totalMem;
		return mi.availMem;
	}
}
