/*
 * Handles the exit preference. It broadcasts an exit action, resets the default launcher when
 * isDefaultLauncher reports true, and closes the settings screen.
 */
package com.zalririx.launcher;

import android.content.Intent;
import android.preference.Preference;

final class ExitClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    ExitClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The exit broadcast goes out first. The default launcher is reset only when the owner
        // check passes, and then the screen finishes.
        final Intent intent = new Intent("com.zalririx.launcher.broadcast.action_exit_launcher");
        // The broadcast is sent through the owner with no extras, so receivers learn only that
        // exit was chosen.
        this.owner.sendBroadcast(intent);
        if (LauncherSetting.isDefaultLauncher(this.owner)) {
            LauncherSetting.resetDefaultLauncher(this.owner);
        }
        this.owner.finish();
        return false;
    }
}
