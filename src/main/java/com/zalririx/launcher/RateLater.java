/*
 * Dialog button listener for putting off a rating, which writes a fixed count into the default
 * shared preferences of the given activity.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class RateLater implements DialogInterface.OnClickListener {
    final LauncherSetting owner;
    /**
     * The preferences come from this activity, not from owner, although both are kept.
     */
    private final Activity activity;

    RateLater(final LauncherSetting owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Stores 5 under key_later_counts. commit writes synchronously, so the value is saved
        // before onClick returns.
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putInt(LauncherSetting.KEY_LATER_COUNTS, 5).commit();
    }
}
