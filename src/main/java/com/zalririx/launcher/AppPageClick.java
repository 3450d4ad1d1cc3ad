/*
 * Listener for a settings preference whose click leads to this app's page. It returns false, so
 * the preference's own click handling still runs.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.util.AppUtils;

final class AppPageClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    AppPageClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then opens this app's page, using the settings activity itself as the
        // context.
        AppUtils.openAppPage(this.owner);
        return false;
    }
}
