/*
 * Click listener that restarts the launcher by killing its own process after it stores the current
 * time as the restart time.
 */
package com.zalririx.launcher;

import android.os.Process;
import android.preference.Preference;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class RestartClick implements Preference.OnPreferenceClickListener {
    final LauncherSetting owner;

    RestartClick(final LauncherSetting owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LauncherSetting.trackClick(preference);
        // The restart time is saved before the process is killed, because nothing after
        // killProcess gets to run.
        LauncherSettings.setRestartTime(this.owner, System.currentTimeMillis());
        Process.killProcess(Process.myPid());
        // Once killProcess ends the process this line is not reached in practice, and it only
        // satisfies the return type.
        return false;
    }
}
