/*
 * Applies one of four fixed icon and label size presets chosen from a list preference. It writes
 * both scales into the launcher settings and puts the same values in the owner's icon size and
 * label size summaries. The size dialogs update these summaries too, so the settings list shows
 * whichever change came last.
 */
package com.zalririx.launcher;

import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class IconPresetChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    IconPresetChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        LauncherSetting.trackChange(preference, newValue);
        // List index picks one of four presets for icon and label scale. For example, index 0
        // stores 0.8 and 0.9, and the summaries show "80%" and "90%".
        switch (Integer.parseInt((String)newValue)) {
            case 0: {
                LauncherSettings.setIconSizeScale(owner, 0.8f);
                LauncherSettings.setLabelSizeScale(owner, 0.9f);
                this.owner.iconSizePreference.setSummary("80%");
                this.owner.labelSizePreference.setSummary("90%");
                break;
            }
            // Index 1 sets both scales back to 1.0.
            case 1: {
                LauncherSettings.setIconSizeScale(owner, 1.0f);
                LauncherSettings.setLabelSizeScale(owner, 1.0f);
                this.owner.iconSizePreference.setSummary("100%");
                this.owner.labelSizePreference.setSummary("100%");
                break;
            }
            // Presets 2 and 3 give icon and label the same scale; only preset 0 gives them
            // different values.
            case 2: {
                LauncherSettings.setIconSizeScale(owner, 1.1f);
                LauncherSettings.setLabelSizeScale(owner, 1.1f);
                this.owner.iconSizePreference.setSummary("110%");
                this.owner.labelSizePreference.setSummary("110%");
                break;
            }
            // The summary strings are literals, so they must be changed along with the scales
            // whenever a preset changes.
            case 3: {
                LauncherSettings.setIconSizeScale(owner, 1.4f);
                LauncherSettings.setLabelSizeScale(owner, 1.4f);
                this.owner.iconSizePreference.setSummary("140%");
                this.owner.labelSizePreference.setSummary("140%");
                break;
            }
        }
        // Indexes outside 0 to 3 change nothing but are still accepted. A value that is not a
        // number throws NumberFormatException before this point.
        return true;
    }
}
