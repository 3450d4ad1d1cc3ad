/*
 * Returns the absolute path of the external storage directory as Environment reports it.
 */
package com.zalririx.launcher.util;

import android.os.Environment;

public final class StorageUtils {
    /** The shared storage root, without a trailing slash. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
