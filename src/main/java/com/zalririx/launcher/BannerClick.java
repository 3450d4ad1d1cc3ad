/*
 * Preference listener for the banner entry. It shares AppUtils.handleBannerClick with
 * BannerViewClick, which differs only in not recording the click.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.util.AppUtils;

final class BannerClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    BannerClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Preference form of the banner action. It records the click first, then runs the same
        // handler.
        AppUtils.handleBannerClick(this.owner);
        return false;
    }
}
