/*
 * Uses GB from 1 GiB up, with one decimal, and otherwise whole MB or KB, truncated: 1610612736
 * gives "1.5 GB" and 1023 gives "0 KB".
 */
package com.zalririx.cleanupwidget;

import java.util.Locale;

/** Byte counts as text, 1024-based: "850 MB", "1.5 GB". */
public final class MemoryFormatter {
	private MemoryFormatter() {
	}

	public static String format(long bytes) {
		if (bytes >= 1L << 30) {
			return String.format(Locale.US, "%.1f GB", bytes / (double) (1L << 30));
		}
		if (bytes >= 1L << 20) {
			return (bytes >> 20) + " MB";
		}
		return (bytes >> 10) + " KB";
	}
}
