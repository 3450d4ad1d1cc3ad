/*
 * Records the click and opens the help screen, started from the settings activity that owns this
 * listener. The intent carries two fixed integer extras. The click is left unconsumed.
 */
package com.zalririx.launcher;

import android.content.Intent;
import android.preference.Preference;

import com.zalririx.launcher.util.HelpActivity;

final class HelpClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    HelpClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        final Intent intent = new Intent(this.owner, HelpActivity.class);
        // The help activity receives 101 for its title option and 202 for its web view option. The
        // click is recorded before it starts.
        intent.putExtra("show_or_hide_title", 101);
        intent.putExtra("switch_webview_select", 202);
        this.owner.startActivity(intent);
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs after the help screen is started.
        return false;
    }
}
