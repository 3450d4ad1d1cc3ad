/*
 * Records a settings link click and passes it to the owner's shared handler. That handler serves
 * other link preferences too, so it must tell them apart by the preference it receives.
 */
package com.zalririx.launcher;

import android.preference.Preference;

final class LanguageLinkClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    LanguageLinkClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // Records the click, then lets the owner's shared handler act on whichever preference was
        // clicked.
        this.owner.handlePreferenceClick(preference);
        return false;
    }
}
