/*
 * Keeps the desktop margin list's summary showing the label of the entry just chosen. The label is
 * looked up in the margin entries array on every change.
 */
package com.zalririx.launcher;

import android.preference.ListPreference;
import android.preference.Preference;

final class HorizontalMarginChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;
    private final ListPreference marginPreference;

    HorizontalMarginChange(final LauncherSetting owner, final ListPreference marginPreference) {
        this.owner = owner;
        this.marginPreference = marginPreference;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        LauncherSetting.trackChange(preference, newValue);
        final String[] marginsArray = this.owner.getResources().getStringArray(R.array.pref_desktop_margin_entries);
        // newValue is an index string into the margin entries, so "2" shows the third entry. Text
        // that is not a number, or an index out of range, throws.
        this.marginPreference.setSummary(marginsArray[Integer.parseInt((String)newValue)]);
        // Returning true lets the preference store the new value; the summary has already been
        // set.
        return true;
    }
}
