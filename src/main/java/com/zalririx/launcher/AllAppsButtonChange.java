/*
 * Guards the dock's icon count when the All apps switch changes. Turning it on is refused with a
 * toast when the dock is full. Otherwise the count moves by one and is saved, and the button is
 * updated to match.
 */
package com.zalririx.launcher;

import android.preference.Preference;
import android.widget.Toast;

import com.zalririx.launcher.setting.data.LauncherSettings;

import java.net.URISyntaxException;

final class AllAppsButtonChange implements Preference.OnPreferenceChangeListener {
    final LauncherSetting owner;

    AllAppsButtonChange(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The switch's new value arrives as a Boolean and is unboxed here; true means add.
        final boolean add = (boolean)newValue;
        final int canSet = LauncherSettings.getDockIconCount(this.owner.getApplicationContext());
        // The dock holds at most 9 icons; only adding the button needs a free slot
        if (add && canSet >= 9) {
            Toast.makeText(this.owner.getApplicationContext(), "Remove an icon before you add All apps button !", Toast.LENGTH_LONG).show();
            // Returning false rejects the change, so the switch keeps its old state.
            return false;
        }
        // Refused changes are never recorded as clicks; only accepted ones reach this line.
        LauncherSetting.trackClick(preference);
        // Adding takes a slot and removing frees one, so 8 icons become 9 on add.
        int val = add ? (canSet + 1) : (canSet - 1);
        LauncherSettings.setDockIconCount(this.owner.getApplicationContext(), val);
        try {
            // The new count is saved before the button is updated. A URI syntax error is only
            // logged, and the change still stands.
            LauncherSetting.updateAllAppsButton(this.owner.getApplicationContext(), add, val);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return true;
    }
}
