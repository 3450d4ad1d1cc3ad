/*
 * Click handler for a check box preference. After recording the click, it clears the exclusive
 * option in LauncherSettings whenever the box ends up checked. It reads the box given at
 * construction rather than the preference argument, and it returns false so default handling still
 * runs.
 */
package com.zalririx.launcher;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class ExclusiveBoxClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;
    private final CheckBoxPreference checkBox;

    ExclusiveBoxClick(final LauncherSetting owner, final CheckBoxPreference checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The box already shows the state after the click. Turning it on clears the exclusive
        // option, and turning it off leaves that option alone.
        if (this.checkBox.isChecked()) {
            LauncherSettings.setExclusiveOption(this.owner, false);
        }
        return false;
    }
}
