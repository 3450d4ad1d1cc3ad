/*
 * Listens for changes to a level preference, records each change through
 * LauncherSetting.trackChange, and stores the new value as a whole-number level in the launcher
 * settings.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class LevelChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    LevelChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The change is recorded before parsing, so it is logged even if the value is not numeric
        // and parseFloat throws.
        LauncherSetting.trackChange(preference, newValue);
        // The value is parsed as a float and truncated to an int, so "2.7" is stored as level 2.
        // The change is always accepted.
        final float scale = Float.parseFloat((String)newValue);
        LauncherSettings.setLevel(this.owner, (int)scale);
        return true;
    }
}
