/*
 * Click listener that records the click and opens the store activity on its theme tab, with the
 * owning settings activity as the starting context.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.theme.store.KKStoreTabHostActivity;

final class ThemeStoreClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ThemeStoreClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        KKStoreTabHostActivity.start(this.owner, R.id.theme_tab);
        // False keeps default handling running.
        return false;
    }
}
